/*
 * Plain pair of URLs. ThemesActivity shows thumbUrl in its grid and downloads imageUrl when that
 * cell is tapped.
 */
package com.services.receivers;

/** One wallpaper of the list: the full image and its thumbnail. */
public class WallpaperItem {
    public String imageUrl;
    public String thumbUrl;

    public WallpaperItem(String imageUrl, String thumbUrl) {
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
    }
}
