package android.app.wallpaper;

/**
 * Stand-in for the platform's wallpaper description (added in Android 16, absent from the SDK 35
 * android-all jar the tests run on): Robolectric's ShadowWallpaperManager names it in its method
 * signatures, so WallpaperManager cannot initialise under the host without it. Nothing reads it.
 */
public final class WallpaperDescription {
}
