package com.garvevik.navy;

import android.os.Build;

public final class MarketLauncher {

    /** Amazon's Fire devices keep their own wallpaper: apps cannot set it there. */
    public static boolean isWallpaperBlocked() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
