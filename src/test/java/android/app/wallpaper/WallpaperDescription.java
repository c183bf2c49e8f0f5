package android.app.wallpaper;

/**
 * Robolectric 4.18.1's shadow of WallpaperManager names this class of API 36, which SDK 35 lacks:
 * without it WallpaperManager cannot load under the test host.
 */
public final class WallpaperDescription {
}
