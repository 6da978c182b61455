/*
 * Starts and controls the background music service from activity code by binding to it and calling
 * the instance its local binder returns. InitBgMusic must run first, because it stores the context
 * every other method uses. It binds only when the BG_SOUND preference is on and the service is not
 * already running. Binding is asynchronous: mBounded and backgroundMusic are set only when
 * onServiceConnected fires, and until then CallPause, CallPlay and CallStop do nothing.
 */
package com.dranevia.divyadesam.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.List;

public class AppBgServiceConnection {
    private boolean mBounded;
    private boolean bg_sound;
    private ServiceConnection mConnection;
    private Context mCtx;
    private AppBackgroundMusic backgroundMusic;
    private SharedPreferences pref;

    /**
     * Walks every running service the system reports and compares the fully qualified class name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public ServiceConnection BgServiceConnection() {

        // Kept in mConnection because unbindService needs the same instance that was passed to
        // bindService.
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mBounded = true;
                AppBackgroundMusic.LocalBinder mLocalBinder = (AppBackgroundMusic.LocalBinder) service;
                backgroundMusic = mLocalBinder.getServerInstance();

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBounded = false;
                backgroundMusic = null;
            }
        };

        return mConnection;
    }
    /**
     * Pauses only once the app has left the foreground; a call made while it is still in front
     * leaves the music playing.
     */
    public void CallPause(){
        if (mBounded) {
            if (!isAppOnForeground())
                backgroundMusic.PauseSound();
        }
    }
    /**
     * Plays only while the app is in the foreground.
     */
    public void CallPlay(){
        if (mBounded) {
            if (isAppOnForeground())
            backgroundMusic.PlaySound();
        }
    }
    public void CallStop (){
        if(mBounded){
            backgroundMusic.StopSound();
            // Clearing mBounded keeps later pause and play calls away from a service whose player
            // StopSound may have released.
            mBounded =false;
        }
    }
    public void InitBgMusic(Context context){
        mCtx = context;
        pref = PreferenceManager.getDefaultSharedPreferences(mCtx);
        bg_sound =pref.getBoolean("BG_SOUND",true);
        if (!isMyServiceRunning(AppBackgroundMusic.class) && bg_sound) {
            Intent intent = new Intent(mCtx, AppBackgroundMusic.class);
            // BIND_AUTO_CREATE creates the service when needed, and its onCreate starts playback.
            mCtx.bindService(intent, BgServiceConnection(), Context.BIND_AUTO_CREATE);
        }
    }

    public void UnBindServices() {

        // Needs both a running service and a binding, which CallStop leaves in place; the stop,
        // stopService and unbind order is kept so the player is released before the service goes.
        if (isMyServiceRunning(AppBackgroundMusic.class) && mConnection != null ) {
           CallStop();
            mBounded = false;

            Intent intent = new Intent(mCtx, AppBackgroundMusic.class);
            mCtx.stopService(intent);

            mCtx.unbindService(mConnection);
            mConnection = null;
        }
    }
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) mCtx.getSystemService(mCtx.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        final String packageName = mCtx.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


}
