package com.garvevik.navy;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

    /** Starts a screen of the app from another. */
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
