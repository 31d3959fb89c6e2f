/*
 * Splash screen that shows a layout and colors the status and navigation bars on Lollipop and
 * later. A background thread sleeps about one second and then starts HomeActivity. onPause
 * finishes this activity, so it leaves the back stack once the next screen covers it.
 */
package id.delta.linestickerstowhatsapp.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import id.delta.linestickerstowhatsapp.R

class StartupActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        Thread(Runnable {
            try {
                Thread.sleep(1000)
            } finally {
                startActivity(Intent(this@StartupActivity, HomeActivity::class.java))
            }
        }).start()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.intro_zoom_background_color)
            window.navigationBarColor = resources.getColor(R.color.intro_zoom_background_color)
        }

    }

    override fun onPause() {
        finish()
        super.onPause()
    }
}
