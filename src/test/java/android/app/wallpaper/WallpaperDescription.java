// Host fix for the tests: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in
// a method signature, and Android 15's jar lacks it, so WallpaperManager cannot load without it.
package android.app.wallpaper;

/**
 * Left empty: only the name needs to resolve for the shadow's signature to load.
 */
public final class WallpaperDescription {
}
