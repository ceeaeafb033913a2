/*
 * Receives the package name of a notification swiped away in NotificationAdapter.
 */
package com.services.receivers;

public interface NotificationDismissListener {
    void onNotificationDismiss(String packageName);
}
