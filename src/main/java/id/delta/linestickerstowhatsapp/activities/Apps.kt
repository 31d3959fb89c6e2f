/*
 * Application subclass that points Konteks.context at the application context and starts the ads
 * SDK, Fresco and a Play billing object. The Billing instance is built when the Application object
 * is constructed, before onCreate runs, and gets its public key from CipherClient.idPub().
 * onCreate then adds a listener that shows a long toast whenever the Play Store reports changed
 * purchases.
 */
package id.delta.linestickerstowhatsapp.activities

import android.app.Activity
import android.widget.Toast
import androidx.multidex.MultiDexApplication
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.gms.ads.MobileAds
import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.utils.Konteks
import net.idik.lib.cipher.so.CipherClient
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.PlayStoreListener

open class Apps : MultiDexApplication() {

    val billing = Billing(this, object : Billing.DefaultConfiguration() {

        override fun getPublicKey(): String {
            return CipherClient.idPub()
        }
    })

    override fun onCreate() {
        super.onCreate()
        // Assigned before the other initializers in onCreate run.
        Konteks.context = applicationContext
        MobileAds.initialize(this)
        Fresco.initialize(this)

        billing.addPlayStoreListener(object : PlayStoreListener {
            override fun onPurchasesChanged() {
                Toast.makeText(this@Apps, R.string.purchases_changed, Toast.LENGTH_LONG).show()
            }
        })
    }

    companion object {
        fun get(activity: Activity): Apps {
            // Throws ClassCastException if the running application is not an Apps instance.
            return activity.application as Apps
        }
    }
}
