/*
 * Handles the queued work that runs when the notification alarm fires. For the start action it
 * reads the sound, theme and language preferences. It then asks DBOperation for rows matching the
 * language, the current AM/PM half and today's date. It posts one notification per row, and
 * tapping one opens MainActivity with that row's contentId. Afterwards it always hands over to
 * MyAlarmManager, which cancels and re-arms the broadcast alarm for the next slot. soundEnabled
 * and soundPlayCount are instance fields shared by onHandleWork and both sound helpers, so only
 * the first notification handled by this instance gets the tone set.
 */
package com.dranevia.divyadesam.appalarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.MainActivity;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.model.NotificationItem;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the scheduled offline notifications and then schedules the next alarm.
 */
public class AlarmService extends JobIntentService {
    /**
     * Must equal the action used by MyAlarmManager and OnAlarmReceiver; any other action skips
     * posting and only reschedules.
     */
    private static final String ACTION_START_SERVICE = "com.dranevia.divyadesam.appalarm.ACTION_START_SERVICE";
    boolean soundEnabled ;
    /**
     * Becomes 1 after the tone is set once, so later notifications from the same instance skip
     * setting it.
     */
    int soundPlayCount = 0;
    CharSequence channelName = "Offline Notification";
    String channelId = "com.dranevia.divyadesam";

    /**
     * Job id 20 identifies this service's work queue; JobIntentService expects the same id on
     * every enqueue for one class.
     */
    public static void ShowNotification(Context context, Intent intent) {
        enqueueWork(context, AlarmService.class, 20, intent);
    }

    private int getNotificationIcon() {
        return R.drawable.notify_icon;
    }

    private void notificationSoundControl(Notification notification){
        // Pre-O notifications carry their own sound, read from the raw tone resource through an
        // android.resource URI.
        if(soundPlayCount == 0 && soundEnabled == true) {
            notification.sound   = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.notify_tone);
            soundPlayCount ++;
        }
    }

    /**
     * On O and above the sound belongs to the channel, so it is set on the channel object before
     * createNotificationChannel; with the sound off the channel is made silent.
     */
    private void notificationSoundControlForChannel(NotificationChannel notificationChannel){
        if(soundPlayCount == 0 && soundEnabled == true) {
            Uri soundUri   = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.notify_tone);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                notificationChannel.setSound(soundUri,audioAttributes);
            }
            soundPlayCount ++;
        } else if (!soundEnabled) {
            notificationChannel.setSound(null, null);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {


        // Exceptions outside the per-row handler land in the outer catch, which also skips the
        // rescheduling at the end.
        try {
            if (ACTION_START_SERVICE.equals(intent.getAction())) {

                Calendar calendar = Calendar.getInstance();
                // Calendar.AM is 0 and Calendar.PM is 1; this value goes to the query together
                // with the language and the date.
                int amPmValue = calendar.get(Calendar.AM_PM);

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = new Bundle();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Sound defaults to on when the preference was never saved.
                soundEnabled = preferences.getBoolean("NOTIFY_SOUND", true);
                int themeIndex = preferences.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX);
                ChangeAppTheme.ChangeTheme(themeIndex, this);

                String language = preferences.getString("APP_LANG", "en");

                Calendar c = Calendar.getInstance();
                // MONTH is zero-based, hence the +1. The fields are not zero-padded, so day 7 of
                // MONTH 0 gives "7-1-" followed by the year.
                String todayDate = c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.YEAR);

                DBOperation databaseqlite= new DBOperation(this);
                databaseqlite.openSqliteDB();
                ArrayList<NotificationItem> notificationItemList = databaseqlite.getNotificationData(language,amPmValue,todayDate);
                // The database is closed before any notification is built, so the loop below works
                // only on the in-memory list.
                databaseqlite.closeSqliteDB();

                String[] notifyColorArray = this.getResources().getStringArray(R.array.notify_color);
                // themeIndex is treated as 1-based, so index 1 takes the first colour; 0, or a
                // value past the array end, throws and ends the run in the outer catch.
                String   notifyColor      = notifyColorArray[themeIndex-1];


                int length = notificationItemList.size();

                String notificationTitle="";

                if (notificationItemList.size() != 0) {

                    for (int i = 0; i < length; i++) {

                        // A row whose details are not valid JSON, or lack nDesc or contentId, is
                        // skipped and the loop goes on with the next row.
                        try {
                            JSONObject jo    = new JSONObject(notificationItemList.get(i).getNotificationDetails());
                            String notificationDesc = jo.getString("nDesc");

                            // The same Bundle and Intent are reused, so each pass overwrites
                            // contentId before the PendingIntent is built from the current extras.
                            bundle.putInt("contentId", jo.getInt("contentId"));
                            notificationIntent.putExtras(bundle);
                            // Request code i keeps one PendingIntent per row position;
                            // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent
                            // left from an earlier run.
                            PendingIntent pi = PendingIntent.getActivity(getBaseContext(), i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                                // With sound on, the base id is used; with sound off, the id gets
                                // a ".silent" suffix, giving "com.dranevia.divyadesam.silent".
                                String NOTIFICATION_CHANNEL_ID = soundEnabled ? channelId : channelId + ".silent";
                                // Recreating a channel with an existing id keeps the user's
                                // settings. The sound set below only takes effect the first time
                                // the channel is created, so each sound setting has its own id.
                                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                                Notification notification = new NotificationCompat.Builder(this.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                                        .setContentTitle(getResources().getString(R.string.app_name_title))
                                        .setContentIntent(pi)
                                        .setAutoCancel(true)
                                        .setChannelId(NOTIFICATION_CHANNEL_ID)
                                        .setSmallIcon(getNotificationIcon())
                                        .setContentText(notificationDesc)
                                        .setColor(Color.parseColor(notifyColor))
                                        .build();

                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                notificationSoundControlForChannel(notificationChannel);

                                // The description doubles as the notification tag; the tag
                                // together with id i decides which posted notification a new one
                                // replaces.
                                notificationTitle=notificationDesc;
                                try {
                                    mNotificationManager.createNotificationChannel(notificationChannel);
                                    mNotificationManager.notify(notificationTitle,i, notification);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                // On the pre-O path there is no channel, and the sound is set on
                                // the notification itself.
                                Notification notification = new NotificationCompat.Builder(this)
                                        .setContentTitle(getResources().getString(R.string.app_name_title))
                                        .setContentIntent(pi)
                                        .setSmallIcon(getNotificationIcon())
                                        .setContentText(notificationDesc)
                                        .setColor(Color.parseColor(notifyColor))
                                        .build();

                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                notificationSoundControl(notification);
                                try {
                                    mNotificationManager.notify(notificationDesc,i, notification);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            // Runs whatever the action, so every handled intent re-arms the alarm for the next
            // 6:00 or 18:00 slot.
            MyAlarmManager myAlarmManager = new MyAlarmManager(getApplicationContext());
            myAlarmManager.CancelNotificationAlarm();
            stopSelf();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
