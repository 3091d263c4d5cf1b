/*
 * Test placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which
 * SDK 35 lacks; without it, touching WallpaperManager throws NoClassDefFoundError.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
