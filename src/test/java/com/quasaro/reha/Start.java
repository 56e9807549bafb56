/*
 * Runs the app under Robolectric with native graphics on a fixed 360x640dp xhdpi screen, then
 * draws the decor view of the window that Phone.start returns into a bitmap and writes it out as a
 * PNG.
 */
package com.quasaro.reha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quasaro.reha.helper.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (see README): runs the app as a phone does, on a reha.sqlite made from
 * stubs/reha.sql, and saves the main window as target/reha.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void run() throws Exception {
        // Called before Phone.start, so whatever it installs is in place when the window is
        // created.
        Phone.install();
        View root = Phone.start().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; if either side were zero, createBitmap
        // would throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/reha.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DB.close();
        System.out.println("Saved the main window as target/reha.png");
    }
}
