package id.delta.linestickerstowhatsapp.activities

import android.app.Activity
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.utils.RequestPermissionsHelper

/**
 * First-run intro. HomeActivity starts it for result and marks it shown when it returns.
 */
class IntroActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        findViewById<Button>(R.id.mBtnStart).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        /**
         * Asks for storage read and write access unless both are granted. The answer reaches the
         * activity's onRequestPermissionsResult with request code 1.
         */
        fun verifyStoragePermissions(activity: Activity) {
            if (!RequestPermissionsHelper.verifyPermissions(activity)) {
                RequestPermissionsHelper.requestPermissions(activity)
            }
        }
    }
}
