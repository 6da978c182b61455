/*
 * Shows a splash screen that applies the saved theme, records the app language and starts the
 * remote-config service, then opens MainActivity after a two-second delay. The delay is posted in
 * onResume and cleared in onPause, so leaving and returning restarts the full two seconds. On
 * first launch AboutActivity is also opened. onDestroy cancels queued Volley requests tagged
 * "REMOTE_CONFIG".
 */
package com.dranevia.divyadesam;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.dranevia.divyadesam.activity.AboutActivity;
import com.dranevia.divyadesam.activity.MainActivity;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.RemoteConfigService;
import com.dranevia.divyadesam.utils.VolleyNetworkRequest;

public class SplashScreen extends Activity {

    private SharedPreferences pref;
    private Handler handler;
    private static final String ACTION_CALL_REMOTE_CONFIG = "com.dranevia.divyadesam.ACTION_CALL_REMOTE_CONFIG";
    private String appLang;

    public SplashScreen() {
        // Empty Constructor.
    }

    public void OpenAboutApplicationActivity(){
        // MainActivity starts first and AboutActivity is stacked above it, so backing out of About
        // lands in Main; the flag is cleared first, so About opens only once.
        startActivity(new Intent(SplashScreen.this, MainActivity.class));
        if(pref.getBoolean("IS_FIRST_VISIT",true)) {
            pref.edit().putBoolean("IS_FIRST_VISIT",false).apply();
            startActivity(new Intent(SplashScreen.this, AboutActivity.class));
        }
        finish();
    }

    public void offlineDelay(){
        if(handler != null){
            // Dropping the reference does not cancel an already posted runnable; onPause removes
            // those before onResume posts a new one.
            handler = null;
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OpenAboutApplicationActivity();
            }
        },2000);
    }

    @Override
    public void onBackPressed(){
        // Back key is ignored while the splash screen is shown.
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle){
        super.onCreate(savedInstanceBundle);

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // The theme is applied before setContentView so the layout inflates with it.
        ChangeAppTheme.ChangeTheme(pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX),this);

        // The status bar colour and task description calls exist only from API 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));

            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), null, ChangeAppTheme.getThemeColor(this,R.attr.colorPrimaryDark));
            setTaskDescription(taskDescription);
        }

        setContentView(R.layout.splash);
        // appLang keeps the previously saved value, while the stored value is overwritten with
        // "tm" on every launch.
        appLang = pref.getString("APP_LANG","en");

        pref.edit().putString("APP_LANG","tm").apply();

        Intent intent = new Intent(this, RemoteConfigService.class);
        intent.setAction(ACTION_CALL_REMOTE_CONFIG);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only requests tagged "REMOTE_CONFIG" in the shared queue.
        VolleyNetworkRequest.getInstance(this).getRequestQueue().cancelAll("REMOTE_CONFIG");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is non-null here because onResume, which always precedes onPause, creates
        // it.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume(){
        super.onResume();
        offlineDelay();
    }
}
