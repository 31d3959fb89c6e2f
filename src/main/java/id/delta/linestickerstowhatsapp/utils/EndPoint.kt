/*
 * Query strings appended to the base URL; each brace placeholder is filled per request.
 */
package id.delta.linestickerstowhatsapp.utils

object EndPoint {
    var GET_DATA = "?action=readAllData&sheetname={sheetname}"
    var GET_POSISI = "?action=readData&sheetname={sheetname}&awal={awal}&akhir={akhir}"
}
