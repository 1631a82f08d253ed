package com.sample.fatiguedrivingdetection;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Permissions, asset copying, sounds and bitmap encoding shared by the activity and the tracker.
 */
public class AppUtils {

    private static final String[] APP_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Asks for the camera and storage permissions with request code 273 when either is missing;
     * returns true when it asked, false when both are already granted.
     */
    public static boolean requestAppPermissions(Activity activity) {
        for (String permission : APP_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, APP_PERMISSIONS, 273);
                return true;
            }
        }
        return false;
    }

    /**
     * Copies an asset folder and its subfolders to destFolder, creating folders as needed.
     */
    public static void copyAssets(Context context, String assetFolder, String destFolder) throws IOException {
        AssetManager assets = context.getAssets();
        String[] names = assets.list(assetFolder);
        if (names == null || names.length == 0) {
            // A plain file: an asset folder always lists at least one entry.
            File dest = new File(destFolder);
            dest.getParentFile().mkdirs();
            try (InputStream in = assets.open(assetFolder); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return;
        }
        new File(destFolder).mkdirs();
        for (String name : names) {
            copyAssets(context, assetFolder + File.separator + name, destFolder + File.separator + name);
        }
    }

    public static void playCollideSound(Context context) {
        playSound(context, R.raw.collide);
    }

    /**
     * Plays a raw sound once and releases the player when it ends.
     */
    static void playSound(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    public static byte[] compressToPng(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
