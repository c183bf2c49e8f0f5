/*
 * Resolves the theme's colorPrimary attribute, following references because resolveRefs is true,
 * and returns the final colour as an int.
 */
package com.garvevik.navy;

import android.content.Context;
import android.util.TypedValue;

public final class ActivityHelper {

    /** The theme's primary colour. */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
