/*
 * Receives the NotificationItem whose row was tapped in NotificationAdapter.
 */
package com.services.receivers;

public interface NotificationClickListener {
    void onNotificationClick(NotificationItem notification);
}
