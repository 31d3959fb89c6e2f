/*
 * Compresses a source path into a named file under a destination path on a background thread. The
 * work is handed to this package's ZipUtils.zip while a dialog that cannot be cancelled shows the
 * file name.
 */
package id.delta.linestickerstowhatsapp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class Zip extends AsyncTask<String, Void, Boolean> {
    ProgressDialog dialog;
    Context context;

    String sourcePath;
    String destinationPath;
    String destinationFileName;

    public Zip(Context context, String sourcePath, String destinationPath, String destinationFileName) {

        this.context = context;
        this.sourcePath = sourcePath;
        this.destinationPath = destinationPath;
        this.destinationFileName = destinationFileName;

        // The dialog is built here, but it is only shown in onPreExecute and dismissed in
        // onPostExecute.
        this.dialog = new ProgressDialog(context);
        this.dialog.setTitle("Please wait!");
        this.dialog.setCancelable(false);
        this.dialog.setMessage("Compressing " + destinationFileName);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.dialog.show();
    }

    @Override
    protected Boolean doInBackground(String... strings) {

        // Execute arguments are ignored, because all inputs come from the constructor fields. The
        // value stays null if zip throws.
        Boolean output = null;
        try {
            output = ZipUtils.zip(sourcePath, destinationPath, destinationFileName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    @Override
    protected void onPostExecute(Boolean s) {
        super.onPostExecute(s);
        dialog.dismiss();
    }


}
