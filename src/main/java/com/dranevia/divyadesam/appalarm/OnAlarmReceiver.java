/*
 * Receives clock changes, boot broadcasts and the alarm itself. Clock and boot events re-arm the
 * notification alarm through MyAlarmManager; the alarm's own start action queues AlarmService when
 * notifications are enabled.
 */
package com.dranevia.divyadesam.appalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.preference.PreferenceManager;

public class OnAlarmReceiver extends BroadcastReceiver {
    private static final String ACTION_START_SERVICE = "com.dranevia.divyadesam.appalarm.ACTION_START_SERVICE";
    private static final String TAG = ComponentInfo.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {

        final SharedPreferences globalPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if( Intent.ACTION_TIME_CHANGED.equalsIgnoreCase(intent.getAction())
            || Intent.ACTION_DATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
            // A missing timestamp reads as 0, so the first clock change always passes the check.
            long lastCallTime = globalPreferences.getLong("LAST_TIME_SET_CALL", 0);
            // Re-arms at most once per hour of wall-clock difference; abs keeps the check working
            // when the clock was moved backwards.
            if (Math.abs(System.currentTimeMillis()-lastCallTime)>(60*60*1000)) { // 1 hour
                MyAlarmManager myAlarmManager = new MyAlarmManager(context);
                myAlarmManager.CancelNotificationAlarm();
                globalPreferences.edit().putLong("LAST_TIME_SET_CALL", System.currentTimeMillis()).apply();
            }
        }
        else if(Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())
                || "android.intent.action.QUICKBOOT_POWERON".equalsIgnoreCase(intent.getAction())
                || "android.intent.action.REBOOT".equalsIgnoreCase(intent.getAction())){

            // AlarmManager alarms do not survive a reboot, so they are set again here.
            MyAlarmManager myAlarmManager = new MyAlarmManager(context);
            myAlarmManager.CancelNotificationAlarm();
        }
        else if (ACTION_START_SERVICE.equalsIgnoreCase(intent.getAction())) {
            // NOTIFY defaults to on; when it is off, no work is queued, and nothing on this path
            // re-arms the alarm.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NOTIFY", true)) {
                AlarmService.ShowNotification(context, new Intent().setAction(ACTION_START_SERVICE));
            }
        }
    }
}
