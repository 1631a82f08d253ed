package com.sample.fatiguedrivingdetection;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: a new user's first launch of FaceTrackerActivity, with the host's part done as a
 * phone would. Prints what the screen shows and saves it as target/screens/start.png.
 * Run by the README's start command; surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.prepare(true, true);
        FaceTrackerActivity activity = Host.launch().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        print("Main screen", root.getChildAt(0));
        // later fragments lie above earlier ones
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            print("Above it: " + fragment.getClass().getSimpleName(), fragment.getView());
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/screens/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getPath());
    }

    private static void print(String title, View view) {
        System.out.println(title);
        for (String text : Host.shownTexts(view)) {
            System.out.println("  | " + text.replace("\n", "\n  | "));
        }
    }
}
