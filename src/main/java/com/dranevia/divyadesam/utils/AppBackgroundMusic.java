/*
 * Plays a bundled background track in a service that clients bind to in-process and control
 * through the instance its binder hands out. On creation it reads a replay choice from
 * preferences, builds the player and starts it only if audio focus is granted. A completion
 * listener replays the track until the count is used up, then releases the player and stops the
 * service. The player field is shared by that listener, the focus listener, the public sound
 * methods and onDestroy, so each checks it for null.
 */
package com.dranevia.divyadesam.utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.dranevia.divyadesam.R;

import java.util.List;

public class AppBackgroundMusic extends Service {
    MediaPlayer mediaPlayer;
    private SharedPreferences preferences;
    /**
     * Holds the BG_MUSIC_COUNT preference, which getCount turns into a replay count; onCreate
     * overwrites it before any use.
     */
    private int introMusicCountId = 00;

    @Override
    public void onLowMemory() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Hands a client in the same process this service object, which is how the public sound
     * methods are reached.
     */
    public class LocalBinder extends Binder {
        public AppBackgroundMusic getServerInstance() {
            return AppBackgroundMusic.this;
        }
    }
    IBinder binder = new LocalBinder();
    @Override
    public IBinder onBind (Intent intent){
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        introMusicCountId =preferences.getInt("BG_MUSIC_COUNT",1);
        mediaPlayer =MediaPlayer.create(this, R.raw.app_bg_music);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            int playCount = 0;
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // playCount starts at 0 for each player made in onCreate. With getCount() 2, the
                // first completion restarts and sets it to 1, the second sets it to 2, and the
                // third fails 2 < 2 and ends the service, giving three plays in all.
                if((getCount() !=0) && (playCount < getCount()) ){
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    playCount++;
                }else{
                    // Released and nulled here before stopSelf, so onDestroy finds null.
                    mediaPlayer.release();
                    AppBackgroundMusic.this.mediaPlayer = null;
                    stopSelf();
                }
            }
        });
        // A count of 0 means play forever, so the player loops.
        if(getCount() ==0){
            mediaPlayer.setLooping(true); //To Play Forever
        }
        // Without focus the player stays idle until PlaySound, or a focus gain while the app is in
        // front, starts it.
        if(requestAudioFocusForMyApp(this)){
            mediaPlayer.start();
        }

    }

    /**
     * Matches a running process named after this package with foreground importance; a null
     * process list counts as background.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        final String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private boolean requestAudioFocusForMyApp(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        // Asks for lasting focus on the music stream and registers audioFocusListener for later
        // changes; only AUDIOFOCUS_REQUEST_GRANTED counts as success.
        int requestFocusResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return (requestFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }
     public int getCount(){

        // Maps the stored choice to the number of plays after the first: 1 gives 2, 2 gives 107, 3
        // gives 0 (loop forever), and any other value falls back to 2.
        int count = 2;
        if(this.introMusicCountId == 1){
            count = 2;
        }else if(this.introMusicCountId == 2){
            count = 107;
        }else if(this.introMusicCountId == 3){
            count = 0;
        }

        return count;
     }

    AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN: {

                            // A focus gain resumes playback only while the app is in the
                            // foreground.
                            if (mediaPlayer != null && isAppOnForeground())
                                mediaPlayer.start();
                            break;
                        }
                        // A lasting loss pauses without checking isPlaying; the transient case
                        // below pauses only a playing player.
                        case AudioManager.AUDIOFOCUS_LOSS: {
                            if (mediaPlayer != null)
                                mediaPlayer.pause();
                            break;
                        }
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                            if (mediaPlayer != null && mediaPlayer.isPlaying())

                                mediaPlayer.pause();
                            break;
                        }
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT: {
                            if (mediaPlayer != null && isAppOnForeground())
                                mediaPlayer.start();
                            break;
                        }
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: {
                            if (mediaPlayer != null && isAppOnForeground())
                                mediaPlayer.start();
                            break;
                        }

                    }
                }
            };

    public void PauseSound(){
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }
    public void PlaySound(){
        // Focus is requested again on each call, and start is skipped once the player has been
        // released.
        if(requestAudioFocusForMyApp(this)){
            if (mediaPlayer != null )
                mediaPlayer.start();
        }
    }
    public void StopSound(){
        // Only a playing player is stopped and released; a paused one stays allocated until
        // onDestroy.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        // Abandoning focus unregisters audioFocusListener, so no later focus change reaches the
        // player.
        abandonAudioFocus(this);

    }


    void abandonAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
    }
}
