/*
 * Forwards each posted notification as an in-process local broadcast with action "Msg" and the
 * extras package, title and text. Only receivers registered with LocalBroadcastManager in this app
 * get it. Title and text come from the notification extras as plain Strings, or null when absent.
 */
package com.services.receivers;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

public class NotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        Intent msg = new Intent("Msg");
        msg.putExtra("package", sbn.getPackageName());
        msg.putExtra("title", asString(extras, Notification.EXTRA_TITLE));
        msg.putExtra("text", asString(extras, Notification.EXTRA_TEXT));
        LocalBroadcastManager.getInstance(this).sendBroadcast(msg);
    }

    private static String asString(Bundle extras, String key) {
        // The extras Bundle may be missing. The values may be styled CharSequences, so
        // String.valueOf turns them into plain Strings before they go into the Intent.
        CharSequence value = extras == null ? null : extras.getCharSequence(key);
        return value == null ? null : String.valueOf(value);
    }
}
