/*
 * Sets up app-wide services when the process starts and ties a background-music service connection
 * to the activity lifecycle. onCreate configures OneSignal push, registers this class as a
 * subscription observer, installs the lifecycle callbacks, creates the shared connection and
 * starts Flurry analytics. Stored ids at startup and new subscriptions both reach
 * passOneSignalValues, which saves the ids and sends tags. The callbacks use the static
 * appBgServiceConnection: music is initialised on activity create, played on resume, paused on
 * stop and unbound when MainActivity is destroyed. A static page counter and threshold are exposed
 * to callers.
 */
package com.dranevia.divyadesam;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.dranevia.divyadesam.fcm.OneSignalNotificationOpenedHandler;
import com.dranevia.divyadesam.utils.AppBgServiceConnection;
import com.dranevia.divyadesam.utils.AppDetails;
import com.flurry.android.FlurryAgent;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import java.util.Iterator;

import org.json.JSONObject;

public class App extends Application implements OSSubscriptionObserver {

    /**
     * Static so the static helpers and the lifecycle callbacks share one connection; it stays null
     * until onCreate assigns it.
     */
    public static AppBgServiceConnection appBgServiceConnection;

    /**
     * Threshold and counter are only stored and read here; any comparison between them is left to
     * callers, e.g. after six setPageNavigatedCount calls the count equals the default 6.
     */
    public static int MaximumPageCountForAd = 6;
    public static int PageVisitedCount = 0;

    public static int getMaximumPageCountForAd() {
        return MaximumPageCountForAd;
    }

    public static int getPageNavigatedCount() {
        return PageVisitedCount;
    }

    public static void resetPageNavigationCount() {
        PageVisitedCount = 0;
    }

    public static void setMaximumPageCountForAd(int maximumPageCountForAd) {
        MaximumPageCountForAd = maximumPageCountForAd;
    }

    /**
     * Takes no value: each call adds one, and only resetPageNavigationCount sets it back to zero.
     */
    public static void setPageNavigatedCount() {
        PageVisitedCount = PageVisitedCount + 1;
    }

    public static void setUnBindBgServices() {
        // Dereferences the static connection, so onCreate must have created it first.
        appBgServiceConnection.UnBindServices();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A single try wraps everything, so an exception at one step skips every later step in
        // this block.
        try{
            initOneSignal();
            OneSignal.addSubscriptionObserver(this);
            registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

            if(appBgServiceConnection == null) {
                // The connection is created only when the field is null and the service is not
                // already running; otherwise the field keeps its current value, which the
                // callbacks rely on being set.
                if (!isMyServiceRunning(AppBgServiceConnection.class)) {
                    appBgServiceConnection = new AppBgServiceConnection();
                }
            }

            // Captures uncaught exceptions and treats a return within 10000 ms (10 seconds) as the
            // same session.
            new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).withContinueSessionMillis(10000L).withLogLevel(Log.VERBOSE).build(this, "YOUR_FLURRY_API_KEY");

        }catch (Exception e){e.printStackTrace();}
    }

    private void initOneSignal(){
        try{
            // With consent required, the SDK holds back data until consent is granted.
            OneSignal.setRequiresUserPrivacyConsent(true);
            // Verbose logging.
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

            // OneSignal Initialization
            OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

            OneSignal.initWithContext(this);

            OneSignal.setLocationShared(false);

            OneSignal.setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler(this));

            OneSignal.unsubscribeWhenNotificationsAreDisabled(true);


            // Replays ids saved earlier so tags are sent on each start, even without a new
            // subscription event; an empty default means nothing was stored.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String playerId = sharedPreferences.getString("PLAYER_ID","");
            String regId = sharedPreferences.getString("ONESIGNAL_REGID","");
            passOneSignalValues(playerId,regId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges changes) {

        try{
            // Only the change from unsubscribed to subscribed is handled; other state changes are
            // ignored.
            if (changes != null && !changes.getFrom().isSubscribed() && changes.getTo().isSubscribed()){
                String playerId = changes.getTo().getUserId();
                String regId = changes.getTo().getPushToken();
                passOneSignalValues(playerId,regId);
            }
        }catch(Exception e){e.printStackTrace();}

    }

    /**
     * The player id is saved on its own, but tags are built and sent only when regId is non-empty.
     */
    public void passOneSignalValues(String playerId,String regId){
        try{
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            if(playerId != null && !playerId.isEmpty())
                sharedPreferences.edit().putString("PLAYER_ID",playerId).apply();

                if(regId != null && !regId.isEmpty()){
                sharedPreferences.edit().putString("ONESIGNAL_REGID",regId).apply();

                String ONESIGNAL_REGID = sharedPreferences.getString("ONESIGNAL_REGID","");
                if(ONESIGNAL_REGID != null && !ONESIGNAL_REGID.isEmpty()){

                  AppDetails appDetails = new AppDetails(getApplicationContext());
                  // regId must be at least 8 characters long; a shorter one throws
                  // StringIndexOutOfBoundsException, which the catch below absorbs, so no tags are
                  // sent.
                  JSONObject jsonObject = appDetails.getAppNotificationDetails(String.valueOf(regId.charAt(7)));

                  String LAST_VISITED_TEMPLE_DATA = sharedPreferences.getString("LAST_VISITED_TEMPLE_DATA","");
                  if(!LAST_VISITED_TEMPLE_DATA.isEmpty()){
                      // Each stored key is copied with getString, so a key also present in the
                      // AppDetails object overwrites that value.
                      JSONObject object = new JSONObject(LAST_VISITED_TEMPLE_DATA);
                      Iterator<String> keys = object.keys();
                      while(keys.hasNext()){
                          String key = keys.next();
                          String value = object.getString(key);
                          jsonObject.put(key,value);
                      }
                  }
                      OneSignal.sendTags(jsonObject.toString());
                }

            }
        }catch (Exception e){e.printStackTrace();}
    }


    private class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            // getLocalClassName is relative to the app package, so this matches the splash
            // activity and skips music for it.
            if(!activity.getLocalClassName().equalsIgnoreCase("SplashScreen"))
                appBgServiceConnection.InitBgMusic(App.this);

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

            appBgServiceConnection.CallPlay();
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

            appBgServiceConnection.CallPause();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

            // Compares simple class names case-insensitively, so any activity class with a
            // matching name triggers these actions.
            if(activity.getClass().getSimpleName().equalsIgnoreCase("MainActivity"))
              appBgServiceConnection.UnBindServices();

            if(activity.getClass().getSimpleName().equalsIgnoreCase("SettingsActivity"))
              appBgServiceConnection.InitBgMusic(App.this);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches by fully qualified class name against each running service.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
