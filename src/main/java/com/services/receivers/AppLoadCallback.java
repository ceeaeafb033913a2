/*
 * Callback pair for the wallpaper list: the loaded list, flagged when it came from a cache, or a
 * failure.
 */
package com.services.receivers;

import java.util.ArrayList;

/** Told by WallpaperListTask how the wallpaper list loaded. */
public interface AppLoadCallback {
    void onWallpapersLoaded(ArrayList<WallpaperItem> wallpapers, boolean fromCache);

    void onLoadFailed();
}
