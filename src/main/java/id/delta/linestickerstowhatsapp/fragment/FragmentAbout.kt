/*
 * Fills the about page with the app's label and the versionName of its own package, read from the
 * package manager, and sends the remove-ads button to HomeActivity.purchaseRemoveAds.
 */
package id.delta.linestickerstowhatsapp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import id.delta.linestickerstowhatsapp.R
import id.delta.linestickerstowhatsapp.activities.HomeActivity

/**
 * The about page: app name and version, and the remove-ads purchase.
 */
class FragmentAbout : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        val context = requireContext()
        view.findViewById<TextView>(R.id.mAppName).text = context.applicationInfo.loadLabel(context.packageManager)
        view.findViewById<TextView>(R.id.mVersion).text =
            "Version " + context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // The cast requires the host activity to be HomeActivity; any other host throws
        // ClassCastException on click.
        view.findViewById<Button>(R.id.mBtnRemoveAds).setOnClickListener {
            (activity as HomeActivity).purchaseRemoveAds()
        }
        return view
    }
}
