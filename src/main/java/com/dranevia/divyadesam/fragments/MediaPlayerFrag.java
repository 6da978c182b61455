/*
 * Plays one audio track, named by the "audioUrl" argument, with a play/pause button, a spinner, a
 * seek bar and a time label. A tap calls getInit, which builds and prepares one MediaPlayer
 * asynchronously; when it is ready, Play runs at once if the fragment is resumed, or later from
 * onResume. Play stops the app's background-music service, takes audio focus, keeps the screen on
 * and starts a one-second loop between seekBarUpdation and progressRunnable. Pause, loss of audio
 * focus and the end of the track stop that loop. The flags song and ALREADY_PREPARED carry the
 * playing and prepared state between taps and lifecycle calls.
 */
package com.dranevia.divyadesam.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.utils.AppBackgroundMusic;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.NetworkUtil;

import java.io.IOException;

public class MediaPlayerFrag extends Fragment implements View.OnClickListener {

    private SharedPreferences pref;
    private MediaPlayer mPlayer;
    private View view;
    SeekBar seekBar;
    private TextView time_text;
    private ImageView audio_btn;
    private ProgressBar audio_progress;
    private LinearLayout mediaplayer_container;
    private Activity mActivity;
    private String audioUrl;
    private String isLocal;
    private boolean song = false;
    private boolean USER_PAUSE_MANUALLY = false;
    private boolean ALREADY_PREPARED = false;
    private Handler handler = new Handler();

    /**
     * Builds "h:mm:ss", or "mm:ss" when under an hour; hours are never zero-padded. For example,
     * 3725000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60 = 5, so the result is
     * "1:02:05". 65000 ms gives "01:05".
     */
    public static String getDuration(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        long hours = (milliseconds / (1000 * 60 * 60));
        long minutes = (milliseconds / (1000 * 60)) % 60;
        long seconds = (milliseconds / 1000) % 60;
        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + (minutes < 10 ? "0" + minutes : minutes + "") + ":" + secondsString;


        // return timer string
        return finalTimerString;
    }

    /**
     * Compares the class name of each running service that ActivityManager reports against the
     * given class. It returns on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static MediaPlayerFrag newInstance(Bundle b) {
        MediaPlayerFrag mf = new MediaPlayerFrag();
        mf.setArguments(b);
        return mf;
    }

    /**
     * Pauses on both permanent and transient focus loss. Gain and duck events are ignored, so
     * playback does not resume by itself when focus comes back.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {

                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (mPlayer != null) Pause();
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (mPlayer != null) Pause();
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                        default:
                            break;
                    }
                }
            };

    private boolean requestAudioFocusForMyApp(Context c) {
        AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        // Play starts the player only when this returns true, that is, only when the result is
        // AUDIOFOCUS_REQUEST_GRANTED.
        int result = am.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void BackLightOn() {
        this.mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void BackLightOnClear() {
        this.mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Resets the icon and the song flag even when the player has already stopped. progressRunnable
     * relies on this after the track ends. Removing the callback ends the one-second update loop.
     */
    public void Pause() {

        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            audio_btn.setImageResource(R.drawable.play_icon);
            song = false;
            handler.removeCallbacks(progressRunnable);
        }
    }

    public void Play() {
        if (mActivity != null) {
            BackLightOn();
            // The background-music service is stopped before focus is requested, so the two
            // sources do not play together.
            if (isMyServiceRunning(AppBackgroundMusic.class)) {
                Intent intent = new Intent(this.mActivity, AppBackgroundMusic.class);
                mActivity.stopService(intent);
            }

            if (requestAudioFocusForMyApp(mActivity) && mPlayer != null) {
                audio_progress.setVisibility(View.GONE);
                mPlayer.start();
                view.findViewById(R.id.audio_progress).setVisibility(View.GONE);
                audio_btn.setVisibility(View.VISIBLE);
                audio_btn.setImageResource(R.drawable.pause_icon);
                // Starts the self-reposting update loop. Pause removes it again.
                seekBarUpdation();
                song = true;
            }
        }

    }

    public void getInit(String aud_file) {

        // The drag handlers stop the update loop so it does not move the thumb while the user
        // drags it. On release, the percent is turned into milliseconds and the loop restarts. The
        // new position is applied only while the player is playing.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Remove handler when the user interacts the seekbar
                if (mPlayer == null) return;
                if (mPlayer.isPlaying()) {
                    handler.removeCallbacks(progressRunnable);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer == null) return;
                if (mPlayer.isPlaying()) {
                    int totalDuration = mPlayer.getDuration();
                    int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
                    mPlayer.seekTo(currentPosition);
                    seekBarUpdation();
                }
            }
        });


        // A player is built only once. Later taps reuse it while mPlayer is non-null, until
        // onDestroyView or the IOException path sets it back to null.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mPlayer.setDataSource(this.mActivity, Uri.parse(aud_file));
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // While the screen is paused the start waits for onResume.
                        if (isResumed()) Play();
                        ALREADY_PREPARED = true;
                    }
                });
                // The completion handler does nothing. When the track ends, progressRunnable sees
                // the player not playing and calls Pause, which restores the play icon.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // The broken player is dropped and the button shown again, so a retry starts afresh.
                mPlayer.release();
                mPlayer = null;
                audio_progress.setVisibility(View.GONE);
                audio_btn.setVisibility(View.VISIBLE);
                Toast.makeText(mActivity, getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
            }
        }

    }

    void releaseAudioFocus(Context c) {
        if (focusChangeListener != null) {
            AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(focusChangeListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.audio_btn) {

            // When not playing, a remote track ("isLocal" is "N") that is not yet prepared is
            // refused while offline. A local or already prepared track goes on, and an already
            // prepared one starts at once through Play, which also hides the spinner.
            if (!song) {
                if (NetworkUtil.getConnectivityStatusString(mActivity).equalsIgnoreCase("OFFLINE") && isLocal.equalsIgnoreCase("N") && !ALREADY_PREPARED) {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    audio_btn.setVisibility(View.GONE);
                    audio_progress.setVisibility(View.VISIBLE);
                    getInit(this.audioUrl);
                    USER_PAUSE_MANUALLY = false;

                }
                if (ALREADY_PREPARED) Play();
            } else {
                USER_PAUSE_MANUALLY = true;
                Pause();
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments must contain "isLocal", because onClick calls a method on it.
        pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        view = inflater.inflate(R.layout.media_player, container, false);
        mediaplayer_container = view.findViewById(R.id.mediaplayer_container);
        mediaplayer_container.setBackgroundColor(ChangeAppTheme.getThemeColor(mActivity, R.attr.colorPrimary));
        audio_btn = view.findViewById(R.id.audio_btn);
        seekBar = view.findViewById(R.id.seek_bar);
        audio_progress = view.findViewById(R.id.audio_progress);
        audioUrl = getArguments().getString("audioUrl");
        isLocal = getArguments().getString("isLocal");
        time_text = view.findViewById(R.id.time_text);
        audio_btn.setOnClickListener(this);
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the update callback before releasing the player keeps progressRunnable from
        // touching a released player.
        BackLightOnClear();
        super.onDestroyView();
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }

        // Null after release so later calls, for example onPause to Pause, skip the released
        // player; a new view's first tap prepares a new one.
        if (mPlayer != null) mPlayer = null;
        // Reset so that the first tap on a new view prepares afresh and does not call Play on a
        // null player.
        ALREADY_PREPARED = false;
        if (view != null) view = null;
        releaseAudioFocus(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback. onResume restarts only a track still waiting on its
        // spinner, so a track that was playing stays paused until it is tapped again.
        if (mPlayer != null) Pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A track that became ready while paused, with its spinner still up, starts now.
        if (ALREADY_PREPARED && audio_progress.getVisibility() == View.VISIBLE) Play();
    }


    /**
     * Function to convert progress to timer
     *
     * @param progress      seekbar progress in percent
     * @param totalDuration total duration in milliseconds
     * returns current duration in milliseconds
     */
    public int progressToTimer(int progress, int totalDuration) {
        // Whole seconds are used, so any part of a second is dropped. For example, progress 50 and
        // 245500 ms give 245 s, then 122.5, truncated to 122, so the result is 122000 ms.
        totalDuration = totalDuration / 1000;
        int currentDuration = 0;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Update timer on seekbar
     */
    public void seekBarUpdation() {
        // The position is turned into a percent with integer division. For example, 30000 ms of
        // 120000 ms gives 25. Each call posts progressRunnable again, which calls back here while
        // the track plays.
        int progress = mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration();
        time_text.setText(getDuration(mPlayer.getCurrentPosition()));
        seekBar.setProgress(progress);
        // Running this thread again after one second
        handler.postDelayed(progressRunnable, 1000);
    }

    /**
     * Keeps the loop going only while the player is playing. Once it stops, Pause ends the loop
     * and resets the button.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayer.isPlaying()) {
                seekBarUpdation();
            } else {
                Pause();
            }
        }
    };
}
