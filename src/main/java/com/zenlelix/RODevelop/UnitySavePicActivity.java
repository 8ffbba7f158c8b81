/*
 * The game's activity over the engine's UnityPlayerActivity. savePictureFileToDCIM copies an image
 * file into the public DCIM/RO folder and asks the media scanner to add it to the gallery.
 */
package com.zenlelix.RODevelop;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UnitySavePicActivity extends UnityPlayerActivity {

    public void savePictureFileToDCIM(String imagePath) throws IOException {
        File source = new File(imagePath);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "RO");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(dir, source.getName());
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, null, null);
    }
}
