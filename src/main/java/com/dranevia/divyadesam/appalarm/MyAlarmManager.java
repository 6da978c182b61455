/*
 * Keeps a single broadcast alarm aimed at OnAlarmReceiver with the start action, set for the next
 * 6:00 or 18:00 local time. CancelNotificationAlarm clears the pending alarm and then calls
 * setAlramForNotification, so callers use it to re-arm. Both methods build the same Intent with
 * request code 0, so they address the same PendingIntent.
 */
package com.dranevia.divyadesam.appalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class MyAlarmManager {
    private static final String ACTION_START_SERVICE = "com.dranevia.divyadesam.appalarm.ACTION_START_SERVICE";
    private AlarmManager mAlarmManager;
    private Context mContext;


    public MyAlarmManager(Context mContext) {
        this.mContext = mContext;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void CancelNotificationAlarm() {
        Intent intent = new Intent(mContext, OnAlarmReceiver.class).setAction(ACTION_START_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(alarmIntent);
        this.setAlramForNotification();
    }

    public void setAlramForNotification() {

        Calendar curcal = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        // The candidate starts at 6:00 today and the checks below move it forward. At 3:00 it
        // stays at 6:00 today; at 9:30 and 14:00 it becomes 18:00 today; at 20:00 it becomes 6:00
        // tomorrow.
        cal.set(Calendar.HOUR_OF_DAY, 6);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        int AM_PM = curcal.get(Calendar.AM_PM);

        // Exactly 6:00:00.000 is not after the candidate, so the alarm stays at that same instant.
        if(AM_PM == Calendar.AM && curcal.after(cal) == true){
            cal.set(Calendar.HOUR_OF_DAY, 18);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        else if(AM_PM == Calendar.PM && curcal.after(cal) == true){
            cal.set(Calendar.HOUR_OF_DAY, 18);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Past 18:00 the only slot left is tomorrow's 6:00, so the date is advanced by one
            // day.
            if(curcal.after(cal) == true){
                cal.set(Calendar.HOUR_OF_DAY, 6);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.add(Calendar.DATE, 1);
            }
        }


        Intent intent = new Intent(mContext, OnAlarmReceiver.class).setAction(ACTION_START_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                mContext, 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // API 23 and up uses an exact wake-up alarm that may fire in Doze. API 19 to 22 uses an
        // exact non-waking alarm. Older versions use plain set, which was exact on those releases.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Wakes up the device in Doze Mode
            mAlarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(),
                    alarmIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Exact alarm without waking the device
            mAlarmManager.setExact(
                    AlarmManager.RTC,
                    cal.getTimeInMillis(),
                    alarmIntent);
        } else {
            // Old APIs
            mAlarmManager.set(
                    AlarmManager.RTC,
                    cal.getTimeInMillis(),
                    alarmIntent);
        }
    }
}
