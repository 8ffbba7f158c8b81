/*
 * Adds two Unity-callable helpers to the activity: saving an image file into the device gallery,
 * and showing a native exit confirmation. The activity also stores itself in the static mContext
 * when it is created. Picture saving branches on API level: on 29 and above it writes through
 * MediaStore itself, and below that it falls back to the inherited savePictureFileToDCIM.
 */
package com.jallatec.oversea;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;
import com.zenlelix.RODevelop.UnitySavePicActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;

public class TDSGActivity extends UnitySavePicActivity {
    static Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * On API 29+ a MediaStore row is inserted first and its Uri opened for writing, then the
     * decoded bitmap is compressed into that stream as a JPEG at quality 100. Any IOException
     * from opening, decoding or writing propagates to the caller, and the row is deleted again.
     */
    public void savePicToDcim(final String imagePath) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getApplicationContext().getContentResolver();
            // The display name is "RO-" followed by the current epoch milliseconds, so repeated
            // saves within the same millisecond get the same name.
            String displayName = "RO-" + System.currentTimeMillis();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // Paths.get joins the parts with the platform separator, producing "DCIM/RO" as the
            // relative path, so the picture is saved as DCIM/RO/RO-<millis>.jpg.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, String.valueOf(Paths.get("DCIM","RO")));
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            try (OutputStream fos = resolver.openOutputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    throw new IOException("cannot decode " + imagePath);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
                fos.flush();
            } catch (IOException e) {
                resolver.delete(uri, null, null);
                throw e;
            }
        } else {
            savePictureFileToDCIM(imagePath);
        }
    }

    public void AndroidNativeKill()
    {
        // Posting to the main looper lets this be called from any thread, since Android dialogs
        // must be built and shown on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run(){
                // The dialog is owned by UnityPlayer.currentActivity rather than this instance,
                // while OK finishes this activity.
                AlertDialog exitDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).create();
                exitDialog.setTitle("Tips");
                exitDialog.setMessage("Exit Game?");
                exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TDSGActivity.this.finish();
                    }
                });
                exitDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                exitDialog.show();
            }
        });

    }
}
