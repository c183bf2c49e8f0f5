/*
 * Renders the launcher screen for a look by eye and asserts nothing. It resolves the launch intent
 * from the manifest and builds whichever activity that names. It then lets queued work settle,
 * draws the decor view into a bitmap and saves it as a PNG. NATIVE graphics mode makes the drawing
 * produce real pixels.
 */
package com.garvevik.navy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does and writes its window to target/launch.png.
 * Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garvevik.navy");
        // The class is loaded by name from the intent, so the render follows whatever activity the
        // manifest marks as launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        View window = activity.getWindow().getDecorView();
        // 100 passes of a 20 ms sleep and a main-looper idle, about two seconds, let background
        // thumbnail loads post their results before the drawing.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idle();
        }
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/launch.png");
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 is passed, but PNG is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Window written to " + file.getAbsolutePath());
    }
}
