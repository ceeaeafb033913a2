/*
 * Plain holder with public, mutable fields. NotificationAdapter shows icon, title and text in a
 * row and passes packageName on dismissal.
 */
package com.services.receivers;

import android.graphics.drawable.Drawable;

/** One notification shown on the lock screen. */
public class NotificationItem {
    public String title;
    public String text;
    public String packageName;
    public Drawable icon;

    public NotificationItem(String title, String text, String packageName, Drawable icon) {
        this.title = title;
        this.text = text;
        this.packageName = packageName;
        this.icon = icon;
    }
}
