/*
 * Gathers app, device and user-setting values into JSON payloads from default shared preferences,
 * the package manager, display metrics, the clock and the local database. The calendar is captured
 * once in the constructor, so both formatted date strings give construction time, while
 * getTimeStamp reads the clock on each call. getAppDetails returns one payload as a string.
 * getAppNotificationDetails returns another as a JSON object and, through getLiveUpdateStatus,
 * turns OneSignal push on or off as a side effect.
 */
package com.dranevia.divyadesam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dranevia.divyadesam.database.DBOperation;
import com.onesignal.OneSignal;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppDetails implements Serializable {

    Context context;
    SharedPreferences preferences;
    Calendar calendar;

    public AppDetails(Context context) {

        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.calendar = Calendar.getInstance();
    }

    //Returns App Details
    public String getAppDetails() {
        JSONObject appDetails = null;
        try {
            // The object exists before any put, so if a put throws, the keys added so far are
            // still returned as a string.
            appDetails = new JSONObject();

            appDetails.put("appVersion", getAppVersionCode());
            appDetails.put("lang", getAppLanguage());
            appDetails.put("timeZone", getTimeZoneID());
            appDetails.put("networkType", getNetworkType());
            appDetails.put("timeStamp", getTimeStamp());
            appDetails.put("dateTime", getCurrentDateAndTime());
            appDetails.put("deviceWidth", getDeviceScreenWidth());
            appDetails.put("deviceHeight", getDeviceScrrenHeight());
            appDetails.put("deviceDensity", getDeviceDensity());
            appDetails.put("appInstallId", getAppInstallId());
            appDetails.put("isPremium", getIsPremium());
            appDetails.put("apiLevel", Build.VERSION.SDK_INT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return appDetails.toString();

    }

    public String getAppInstallId() {

        // Returns "0" when no install id has been stored.
        return preferences.getString("app_InstallId", "0");

    }

    public String getAppLanguage() {

        return preferences.getString("APP_LANG", "en");

    }

    // Gets App Notification details
    public JSONObject getAppNotificationDetails(String group) {
        JSONObject appDetails = null;
        String gpCode = group;
        // Any character other than a letter, digit or space turns the group code into "SP"; for
        // example "temple-news" becomes "SP", while "news" becomes "NEWS" after upper-casing.
        Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(group);
        boolean b = m.find();
        if (b == true)
            gpCode = "SP";

        try {
            appDetails = new JSONObject();
            appDetails.put("group", gpCode.toUpperCase());

            appDetails.put("lang", getAppLanguage());
            appDetails.put("lastActiveDate", getCurrentShortDateAndTime());
            appDetails.put("isPremium", getIsPremium());
            appDetails.put("totalVisitCounts", getVisitedCount());

            // Called for its effect of turning OneSignal push on or off from the NOTIFY
            // preference.
            getLiveUpdateStatus();
            getNotificationSound();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return appDetails;

    }

    // Returns the application version code
    public int getAppVersionCode() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo = null;
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;

    }

    public String getAppVersionName() {
        String versionCode = "";
        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            versionCode = version;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    // Returns Date and Time of the stored calendar
    public String getCurrentDateAndTime() {
        // Formats with the default time zone and locale on a 24-hour clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(calendar.getTime());

    }

    public String getCurrentShortDateAndTime() {
        // The same stored instant as getCurrentDateAndTime, as eight digits: year, month, day.
        SimpleDateFormat shortDate = new SimpleDateFormat("yyyyMMdd");
        return shortDate.format(calendar.getTime());
    }

    // Returns Device Density
    public float getDeviceDensity() {

        return context.getResources().getDisplayMetrics().density;

    }

    // Return Device Name
    public String getDeviceName() {
        String manufacturer = Build.BRAND;
        String model = Build.MODEL;
        String deviceName = manufacturer + " " + model;
        // The space keeps the string at least one character long, so substring(0, 1) cannot fail
        // even for an empty brand; only the first character is upper-cased, so brand "abc" and
        // model "Z1" give "Abc Z1".
        return deviceName.substring(0, 1).toUpperCase() + deviceName.substring(1);

    }

    // Returns Device OS Version
    public String getDeviceOsVersion() {
        String osVersion = Build.VERSION.RELEASE;

        return osVersion;
    }

    // Returns Device Screen Width
    public int getDeviceScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // Returns Device Screen Height
    public int getDeviceScrrenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;

    }

    // Returns Premium App Status
    public String getIsPremium() {
        return preferences.getString("IS_PREMIUM", "N");
    }

    // Returns Live Notification Update Status
    public String getLiveUpdateStatus() {
        String isLiveUpdate = "Y";
        // NOTIFY defaults to true, so push stays on until the preference is turned off; "Y" then
        // calls disablePush(false) and "N" calls disablePush(true).
        if (preferences.getBoolean("NOTIFY", true)) {
            isLiveUpdate = "Y";
        } else {
            isLiveUpdate = "N";
        }

        if (isLiveUpdate.equalsIgnoreCase("Y")) {
            OneSignal.disablePush(false);
        } else {
            OneSignal.disablePush(true);
        }

        return isLiveUpdate;
    }

    // Returns Network Type
    public String getNetworkType() {
        NetworkUtil networkUtil = new NetworkUtil();
        String networkType = networkUtil.getNetworkType(context);

        return networkType;

    }

    // Returns Notification Sound Status
    public String getNotificationSound() {

        String isNotiSound = "Y";
        // NOTIFY_SOUND defaults to true, giving "Y" when unset.
        if (preferences.getBoolean("NOTIFY_SOUND", true)) {
            isNotiSound = "Y";
        } else {
            isNotiSound = "N";
        }

        return isNotiSound;
    }

    // Returns TimeStamp
    public String getTimeStamp() {

        // Epoch milliseconds as a decimal string, read at call time rather than from the stored
        // calendar.
        String timeStamp = String.valueOf(System.currentTimeMillis());

        return timeStamp;

    }

    // Returns TimeZone Id
    public String getTimeZoneID() {

        String timeZoneID = null;

        TimeZone tz = TimeZone.getDefault();

        timeZoneID = tz.getID();

        return timeZoneID;

    }

    // Returns Visit Temple Count
    public int getVisitedCount() {

        // Each call opens its own database connection and closes it after the count query, so no
        // earlier setup is needed.
        DBOperation dbOperation = new DBOperation(context);
        dbOperation.openSqliteDB();
        int ttlVisited = dbOperation.getVisitedTempleCount();
        dbOperation.closeSqliteDB();
        return ttlVisited;

    }
}
