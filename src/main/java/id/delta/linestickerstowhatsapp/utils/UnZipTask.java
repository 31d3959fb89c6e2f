/*
 * Extracts a zip archive on a background thread and shows a spinner dialog that cannot be
 * cancelled while it works, then reports success through a callback. The archive and target paths
 * come from the execute arguments. The constructor's filename is passed back to the callback only
 * when extraction finishes without an exception.
 */
package id.delta.linestickerstowhatsapp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

public class UnZipTask extends AsyncTask<String, Void, Boolean> {
    private static ProgressDialog mProgressDialog;
    Context context;
    String zipSrcLocation;
    String targetLocation;
    onSucces onSucces;

    String filename;

    public UnZipTask(Context context, String filename, String zipSrcLocation, String targetLocation, onSucces onSucces) {
        this.filename = filename;

        this.context = context;
        this.zipSrcLocation = zipSrcLocation;
        this.targetLocation = targetLocation;
        this.onSucces = onSucces;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        // Starts true and becomes false only if unzip throws, because any exception is caught here
        // and turned into false.
        boolean result = true;

        // Expects execute(zipPath, destinationPath), so the first argument is the archive and the
        // second is the folder to extract into.
        String filePath = arg0[0];
        String destinationPath = arg0[1];

        try {
            // Fully qualified: this package has its own ZipUtils
            com.commonsware.cwac.security.ZipUtils.unzip(new File(filePath), new File(destinationPath));
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // The dialog is dismissed on both outcomes, but the callback runs only when the result is
        // true.
        mProgressDialog.dismiss();
        if (result) {
            onSucces.onSuksesUnzip(filename);
        }


    }

    public interface onSucces {
        void onSuksesUnzip(String packageId);
    }


}
