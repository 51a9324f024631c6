package android.app.wallpaper;

/**
 * Stand-in for an SDK 36 class that SDK 35 lacks: Robolectric 4.18.1's WallpaperManager shadow
 * names it, and without it WallpaperManager can't load under the host. It does nothing.
 */
public final class WallpaperDescription {
}
