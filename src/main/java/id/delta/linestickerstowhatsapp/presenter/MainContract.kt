/*
 * Presenter that fetches update info, home rows and banners over HTTP with AndroidNetworking and
 * passes each parsed object on to its MainView. Every request targets CipherClient.baseUrl() plus
 * an EndPoint template, runs at high priority, and is mapped into the model class given to
 * getAsObject. Results arrive later through ParsedRequestListener, so the view methods run from
 * the library's callback and not during the get call itself.
 */
package id.delta.linestickerstowhatsapp.presenter

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import id.delta.linestickerstowhatsapp.model.Banner
import id.delta.linestickerstowhatsapp.model.DataBanner
import id.delta.linestickerstowhatsapp.model.Home
import id.delta.linestickerstowhatsapp.model.Updater
import id.delta.linestickerstowhatsapp.utils.EndPoint
import net.idik.lib.cipher.so.CipherClient

class MainContract(internal var baseView: MainView) : MainPresenter {

    /**
     * Banner entries build up here across getPromo calls, because this class never clears the
     * list. The view receives this same list instance.
     */
    internal var dataList: MutableList<DataBanner> = mutableListOf()

    override fun getNewVersion() {
        AndroidNetworking.get(CipherClient.baseUrl() + EndPoint.GET_DATA)
                .addPathParameter("sheetname", "updater")
                .setPriority(Priority.HIGH)
                .build()
                .getAsObject(Updater::class.java, object : ParsedRequestListener<Updater> {
                    override fun onResponse(response: Updater) {
                        baseView.onNewVersion(response)
                    }

                    override fun onError(anError: ANError) {

                    }
                })

    }


    override fun getHome(mParameter: HashMap<String,String>) {
        // mParameter must supply sheetname, awal and akhir to fill the three placeholders in
        // GET_POSISI.
        AndroidNetworking.get(CipherClient.baseUrl() + EndPoint.GET_POSISI)
                .addPathParameter(mParameter)
                .setPriority(Priority.HIGH)
                .build()
                .getAsObject(Home::class.java, object : ParsedRequestListener<Home> {
                    override fun onResponse(response: Home) {
                        baseView.onHomeLoaded(response)
                    }

                    override fun onError(anError: ANError) {

                    }
                })

    }


    override fun getPromo() {
        AndroidNetworking.get(CipherClient.baseUrl() + EndPoint.GET_DATA)
                .addPathParameter("sheetname", "banner")
                .setPriority(Priority.HIGH)
                .build()
                .getAsObject(Banner::class.java, object : ParsedRequestListener<Banner> {
                    override fun onResponse(response: Banner) {
                        try {

                            // A response without data leaves the list unchanged and skips
                            // onPromoLoaded.
                            response.data?.let {
                                dataList.addAll(it)
                                baseView.onPromoLoaded(dataList)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(anError: ANError) {

                    }
                })

    }
}
