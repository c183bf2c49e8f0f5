package com.garvevik.navy;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Device differences in setting the wallpaper.
 */
public final class WallpaperCompat {

    /** No device before API 9 is known to need the "set as" chooser. */
    public static boolean useChooser() {
        return false;
    }

    /**
     * From KitKat the system's wallpaper picker can set a photo from the device's pictures, where
     * no app takes the "set as" chooser.
     */
    public static boolean hasWorkaround() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Opens the system's wallpaper picker, where the saved photo can be chosen. */
    public static void startWorkaround(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
