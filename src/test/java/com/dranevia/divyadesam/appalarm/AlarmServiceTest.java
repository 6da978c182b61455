/*
 * Robolectric tests follow the daily local notification from a database row for today to the
 * screen its tap opens. A boot broadcast makes OnAlarmReceiver schedule an alarm, and replaying
 * that alarm's intent schedules job 20 only while NOTIFY is on. AlarmService then posts the
 * notification with the theme's colour and the sound chosen in preferences. The notification's tap
 * goes through MainActivity to a NativeActivity showing a bundled asset page. A second test checks
 * that each bundled page's title matches its content.
 */
package com.dranevia.divyadesam.appalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.MainActivity;
import com.dranevia.divyadesam.activity.NativeActivity;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.utils.OpenAssetFile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AlarmServiceTest extends AppTest {

    @Test
    public void anAlarmPostsTodaysNotificationWhenNotifyIsOnWithTheChosenSoundAndItsTapOpensTheLocalContent() throws Exception {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        // Theme 2 should give the second notify colour, and NOTIFY starts off so the first fired
        // alarm must not schedule work.
        pref.edit().putInt("THEME_INDEX", 2).putBoolean("NOTIFY", false).apply();
        Calendar now = Calendar.getInstance();
        DBOperation db = new DBOperation(app);
        db.openSqliteDB();
        // The row's date is written as day-month-year without zero padding, and its AM or PM half
        // comes from Calendar.AM_PM, where 0 is AM, so it matches the current time.
        db.database.execSQL("INSERT INTO notification(refId,nDetails,nDate,ampm,lang) VALUES(?,?,?,?,?)",
                new Object[]{90, "{\"nDesc\":\"Today at Temple 3\",\"contentId\":3}",
                        now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR),
                        now.get(Calendar.AM_PM) == 0 ? "AM" : "PM", "tm"});
        db.closeSqliteDB();

        // A boot schedules the next 06:00 or 18:00 alarm.
        new OnAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger must be later than now and on the hour; the next line requires 06 or 18.
        assertTrue(at.after(now) && at.get(Calendar.MINUTE) == 0);
        assertTrue(at.get(Calendar.HOUR_OF_DAY) == 6 || at.get(Calendar.HOUR_OF_DAY) == 18);

        // The saved intent of the alarm's PendingIntent is what the system would deliver when the
        // alarm fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        new OnAlarmReceiver().onReceive(app, fired);
        // Job 20 stays unscheduled while NOTIFY is false; the same intent schedules it once NOTIFY
        // is true.
        assertNull(jobs.getPendingJob(20));
        pref.edit().putBoolean("NOTIFY", true).apply();
        new OnAlarmReceiver().onReceive(app, fired);
        assertNotNull(jobs.getPendingJob(20));

        // onHandleWork is called directly, so the notification is posted before the next line
        // runs.
        Robolectric.setupService(AlarmService.class).onHandleWork(fired);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.app_name_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today at Temple 3", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Color.parseColor(app.getResources().getStringArray(R.array.notify_color)[1]), notification.color);
        // A raw-resource sound URI ends in the resource id, so the channel must use notify_tone.
        assertTrue(manager.getNotificationChannel(notification.getChannelId()).getSound().toString().endsWith("/" + R.raw.notify_tone));
        // With the sound turned off, the next alarm posts on a silent channel.
        pref.edit().putBoolean("NOTIFY_SOUND", false).apply();
        Robolectric.setupService(AlarmService.class).onHandleWork(fired);
        // After NOTIFY_SOUND is set to false, the notification at index 0 of the posted list is
        // expected to be on a channel with no sound.
        assertNull(manager.getNotificationChannel(shadowOf(manager).getAllNotifications().get(0).getChannelId()).getSound());

        // The tap intent starts MainActivity, which in turn starts the NativeActivity for content
        // 3.
        MainActivity main = start(shadowOf(notification.contentIntent).getSavedIntent());
        NativeActivity content = startNext(main);
        // Content 3 is expected to use the third local title, at index 2.
        assertEquals(app.getResources().getStringArray(R.array.local_notify_title)[2], content.getSupportActionBar().getTitle());
        // The page must show the first heading of the bundled 3.json asset.
        String head = new JSONObject(OpenAssetFile.readJsonData(app, "3.json")).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("title");
        assertTrue(texts(content.findViewById(android.R.id.content)).contains(head));
    }

    @Test
    public void eachDailyNotificationsPageTitleNamesWhatItsPageHolds() throws Exception {
        // Content ids 1 to 5 each have a bundled page named after the id.
        for (int contentId = 1; contentId <= 5; contentId++) {
            MainActivity main = start(new Intent(app, MainActivity.class).putExtra("contentId", contentId));
            NativeActivity content = startNext(main);
            String head = new JSONObject(OpenAssetFile.readJsonData(app, contentId + ".json")).getJSONObject("data").getJSONArray("list")
                    .getJSONObject(0).getString("title").toLowerCase();
            String title = content.getSupportActionBar().getTitle().toString();
            // Passes when any word of the title longer than three letters appears in the
            // lower-cased first heading; the failure message shows both.
            assertTrue(title + " / " + head, Arrays.stream(title.toLowerCase().split(" ")).anyMatch(word -> word.length() > 3 && head.contains(word)));
        }
    }
}
