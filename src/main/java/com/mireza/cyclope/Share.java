/*
 * Writes a picture as a full-quality JPEG, then either saves it to the public Pictures folder or
 * sends it with a text through an ACTION_SEND intent. shareButtons chooses the route. save and
 * send only go on when writePicture succeeds, and a target app that is not installed falls back to
 * the system chooser.
 */
package com.mireza.cyclope;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Share {

    private static String TAG = "Share";

    private final int REQUEST_VK = 10;
    private final int NO_RESULT = -1;

    private Activity activity;

    public Share(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keys other than save, vk and in open the chooser with no target app, and a null key throws
     * NullPointerException.
     */
    public void shareButtons(Bitmap picture, String where, String text) {
        if (where.equals("save")) {
            save(picture);
        } else if (where.equals("vk")) {
            send(picture, text, "com.vkontakte.android", REQUEST_VK);
        } else if (where.equals("in")) {
            send(picture, text, "com.instagram.android", NO_RESULT);
        } else {
            send(picture, text, null, NO_RESULT);
        }
    }

    /**
     * Returns 0 when the result answers the VK share request and 1 for any other request code.
     */
    public int activityResultVK(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VK) {
            Log.d(TAG, "VK result: " + resultCode);
            return 0;
        }
        return 1;
    }

    private void save(Bitmap picture) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "cyclope_" + System.currentTimeMillis() + ".jpg");
        if (writePicture(picture, file)) {
            MediaScannerConnection.scanFile(activity, new String[] {file.getAbsolutePath()}, null, null);
            Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
        }
    }

    private void send(Bitmap picture, String text, String app, int requestCode) {
        // Every send reuses one cache file, so each share overwrites the previous picture.
        File file = new File(activity.getCacheDir(), "cyclope.jpg");
        if (!writePicture(picture, file)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (app != null) {
            intent.setPackage(app);
            try {
                activity.startActivityForResult(intent, requestCode);
                return;
            } catch (ActivityNotFoundException anfe) {
                Log.d(TAG, app + " is not installed");
                // A missing app ends up here, and clearing the package lets the same intent go to
                // the chooser.
                intent.setPackage(null);
            }
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }

    private boolean writePicture(Bitmap picture, File file) {
        try {
            // An IOException from opening or closing the stream is logged and reported as false,
            // so callers skip the scan, the toast or the send.
            file.getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(file);
            picture.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Error writing picture", e);
            return false;
        }
    }
}
