/*
 * Reacts to three screen broadcasts to drive MyLockService. On screen-on it calls
 * createLegacySoundPool on the effect view. On unlock (user present) it stops the service. On
 * screen-off it refreshes the view's dots and starts the service again, unless a call is in
 * progress.
 */
package com.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            if (MyLockService.effectView != null) {
                MyLockService.effectView.createLegacySoundPool();
            }
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            context.stopService(new Intent(context, MyLockService.class));
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (MyLockService.effectView != null) {
                MyLockService.effectView.refreshDots();
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int callMode = telephonyManager.getCallState();
            // Off-hook means a call is active, so the lock service is not started over the call
            // screen.
            if (callMode != TelephonyManager.CALL_STATE_OFFHOOK) {
                context.startService(new Intent(context, MyLockService.class));
            }
        }
    }
}
