/*
 * Empty marker interface with no members to implement.
 */
package id.delta.linestickerstowhatsapp.presenter

interface LocalCallBack {

}
