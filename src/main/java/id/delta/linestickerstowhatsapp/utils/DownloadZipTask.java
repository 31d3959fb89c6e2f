/*
 * An AsyncTask that downloads one url into zipPath while a non-cancelable progress dialog is
 * shown. doInBackground streams the body in 8 KB chunks and publishes a percentage whenever the
 * length is known. onPostExecute dismisses the dialog. It then calls the listener with zipPath and
 * targetPath, or shows the saved error text in a toast. The dialog and listener work runs on the
 * main thread, and the download runs on the worker.
 */
package id.delta.linestickerstowhatsapp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the url given to execute() into zipPath, then hands zipPath and targetPath to the
 * listener (which usually unzips). A failure shows a toast and calls nothing.
 */
public class DownloadZipTask extends AsyncTask<String, Integer, Boolean> {
    private ProgressDialog mProgressDialog;
    Context context;
    String zipPath;
    String targetPath;
    onDownloadSucess onDownloadSucess;
    private String error;

    public DownloadZipTask(Context context, String zipPath, String targetPath, onDownloadSucess onDownloadSucess) {
        this.context = context;
        this.zipPath = zipPath;
        this.targetPath = targetPath;
        this.onDownloadSucess = onDownloadSucess;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built in onPreExecute on the main thread; showing a dialog needs a context that can hold
        // a window, such as an activity.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Downloading...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Stays indeterminate until the length is known (see onProgressUpdate).
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            int code = connection.getResponseCode();
            // Any status outside 200–299 stops before a file is opened, and the status becomes the
            // toast text, e.g. "HTTP 404".
            if (code < 200 || code >= 300) {
                error = "HTTP " + code;
                return false;
            }
            // -1 when the server sends no length; progress then stays indeterminate.
            int length = connection.getContentLength();
            File zipFile = new File(zipPath);
            // Missing parent folders are made so that FileOutputStream can create the file.
            File parent = zipFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(zipFile)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                    if (length > 0) {
                        // total is a long so total * 100 cannot overflow; for example 4,096 of
                        // 8,192 bytes gives 50.
                        publishProgress((int) (total * 100 / length));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // Kept for the toast in onPostExecute, which runs after doInBackground returns.
            error = e.toString();
            return false;
        } finally {
            if (connection != null) {
                // Runs on success, on a bad status and on exceptions alike.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mProgressDialog.dismiss();
        if (result) {
            // Reached only after the whole body was written and the streams closed.
            onDownloadSucess.onDownloaded(zipPath, targetPath);
        } else {
            Toast.makeText(context, "Download failed: " + error, Toast.LENGTH_SHORT).show();
        }
    }

    public interface onDownloadSucess {
        void onDownloaded(String zipPath, String targetPath);
    }
}
