/*
 * Drives TDSGActivity under Robolectric and checks four things. Start-up records the activity as
 * UnityPlayer.currentActivity and as TDSGActivity.mContext. savePicToDcim stores a picture in
 * MediaStore as a JPEG under DCIM/RO. savePictureFileToDCIM copies a file byte for byte into
 * DCIM/RO. The exit dialog from AndroidNativeKill finishes the activity only on OK. Each test
 * builds a fresh activity through start(), and the picture tests use a small one-colour PNG from
 * picture() as their input.
 */
package com.jallatec.oversea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * NATIVE graphics mode makes Bitmap creation, compression and decoding do real pixel work, which
 * the colour checks below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TDSGActivityTest {

    /**
     * setup() runs create, start and resume, so the activity is fully up when a test gets it.
     */
    private TDSGActivity start() {
        return Robolectric.buildActivity(TDSGActivity.class).setup().get();
    }

    @Test
    public void startSetsTheGameActivity() {
        TDSGActivity activity = start();
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, TDSGActivity.mContext);
    }

    /**
     * Writes a 4x4 PNG of one colour to the app cache as shot.png, and each call overwrites that
     * same file.
     */
    private File picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void savePicToDcimInsertsTheDecodedPictureIntoMediaStore() throws Exception {
        // The method is handed a PNG path, yet the test expects a JPEG row, so savePicToDcim has
        // to decode the picture and encode it again.
        start().savePicToDcim(picture(Color.RED).getPath());

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The query has no selection, so moveToFirst only proves that at least one image row
        // exists, and the checks read the first row.
        try (Cursor row = resolver.query(images, new String[]{"_id", "_display_name", "relative_path", "mime_type"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The display name must be RO-, then digits, then .jpg, such as RO-12345.jpg.
            assertTrue(row.getString(1).matches("RO-\\d+\\.jpg"));
            assertEquals("DCIM/RO image/jpeg", row.getString(2) + " " + row.getString(3));
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, row.getLong(0)))) {
                byte[] jpeg = in.readAllBytes();
                // FF D8 are the JPEG start-of-image bytes.
                assertTrue((jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);
                // The pixel is checked within a margin because JPEG is lossy, so pure red may come
                // back as, say, 254, 1, 0 and still pass.
                int pixel = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(1, 1);
                assertTrue(Color.red(pixel) > 250 && Color.green(pixel) < 5 && Color.blue(pixel) < 5);
            }
        }
    }

    @Test
    public void savePictureFileToDcimCopiesIntoDcimRo() throws Exception {
        File source = picture(Color.BLUE);
        start().savePictureFileToDCIM(source.getPath());
        // The copy keeps the source's file name, so shot.png is expected at DCIM/RO/shot.png.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "RO/shot.png");
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
    }

    private AlertDialog exitDialog(TDSGActivity activity) {
        activity.AndroidNativeKill();
        // Idling the main looper runs whatever AndroidNativeKill posted, so the dialog exists
        // before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Exit Game?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void exitConfirmationOkFinishesAndCancelOnlyCloses() {
        TDSGActivity activity = start();
        AlertDialog dialog = exitDialog(activity);
        // Cancel must close the dialog and nothing more, so the activity is still not finishing
        // afterwards.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A second dialog is opened because the first is already closed, and this time OK must
        // start finishing the activity.
        exitDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
