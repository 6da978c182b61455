/*
 * Builds the options screen, where a user picks one of fifteen color themes, toggles notification
 * and notification-sound flags, and configures background music in a popup. It also has buttons
 * that open feedback, sharing, store, privacy and social-page screens. Settings live in the
 * default SharedPreferences under the keys THEME_INDEX, NOTIFY, NOTIFY_SOUND, BG_SOUND and
 * BG_MUSIC_COUNT. The toggle handlers flip or write a key and then resync their widgets, and a
 * theme change relaunches the activity so onCreate applies the new theme. The background-music
 * widgets exist only after BgSoundPopup has inflated its dialog, so the handlers that touch them
 * depend on that popup having been opened.
 */
package com.dranevia.divyadesam.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.dranevia.divyadesam.App;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.donate.CheckPurchase;
import com.dranevia.divyadesam.utils.AppBackgroundMusic;
import com.dranevia.divyadesam.utils.AppDetails;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.GoogleAnalyticsApp;
import com.dranevia.divyadesam.utils.VolleyNetworkRequest;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Together with the three count boxes below, this switch is bound in BgSoundPopup each time
     * the popup opens. All four stay null until the first opening.
     */
    private SwitchCompat chk_bgsound ;
    private CheckBox chk_notify,chk_sound ;
    private CheckBox chk_intro_count1,chk_intro_count2,chk_intro_count3 ;
    /**
     * Written by fbAsync on its worker thread and read in onPostExecute on the main thread, which
     * runs only after doInBackground has finished.
     */
    private Intent facebookIntent = null;
    private ImageView color_1,color_2,color_3,color_4,color_5,color_6,color_7,color_8,color_9,color_10,color_11,color_12,color_13,color_14,color_15 ;
    private String appLang ;
    private SharedPreferences preferences ;
    private AlertDialog alertDialog ;
    /**
     * Selected intro count, 1 to 3 as set by the popup's boxes. It is loaded from BG_MUSIC_COUNT
     * with default 1, and UpdateIntroMusicPref keeps it equal to the stored value.
     */
    private int introMusicCountId = 0 ;
    private GoogleAnalyticsApp analyticsApp;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored theme index goes to ChangeAppTheme before setContentView, so the layout is
        // inflated after the theme step. setAppTheme relies on this when it relaunches the
        // activity.
        ChangeAppTheme.ChangeTheme(preferences.getInt("THEME_INDEX",CommonUtilities.DEFAULT_THEME_INDEX),this);
        // Status-bar color and setTaskDescription are API 21 calls, so older devices keep their
        // defaults. Both take colorPrimaryDark from the theme set just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            setTaskDescription(new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), null, ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark)));
        }
		setContentView(R.layout.settings_dashboard);
        analyticsApp = new GoogleAnalyticsApp(this);
        appLang = preferences.getString("APP_LANG", "en");
        introMusicCountId =  preferences.getInt("BG_MUSIC_COUNT",1) ;
        // The label carries the stored count: a stored 2 gives "BG_COUNT_2", and with nothing
        // stored the default 1 gives "BG_COUNT_1".
        analyticsApp.TrackGoogleAnalyticsEvent("Settings", "button_press","BG_COUNT_"+String.valueOf(introMusicCountId), 0L);
        Toolbar toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.options));
        toolbar.setNavigationIcon(R.mipmap.menu_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        color_1 = findViewById(R.id.color_1) ;
        color_2 = findViewById(R.id.color_2) ;
        color_3 = findViewById(R.id.color_3) ;
        color_4 = findViewById(R.id.color_4) ;
        color_5 = findViewById(R.id.color_5) ;
        color_6 = findViewById(R.id.color_6) ;
        color_7 = findViewById(R.id.color_7) ;
        color_8 = findViewById(R.id.color_8) ;
        color_9 = findViewById(R.id.color_9) ;
        color_10 = findViewById(R.id.color_10) ;
        color_11 = findViewById(R.id.color_11) ;
        color_12 = findViewById(R.id.color_12) ;
        color_13 = findViewById(R.id.color_13) ;
        color_14 = findViewById(R.id.color_14) ;
        color_15 = findViewById(R.id.color_15) ;
        // setColorState reads all fifteen swatch fields, so it must run after these lookups.
        setColorState();
        chk_notify = findViewById(R.id.chk_notify);
        chk_sound = findViewById(R.id.chk_sound);
        // setNotificationState needs both boxes found first, for the same reason.
        setNotificationState();
        RelativeLayout notification_container = findViewById(R.id.notification_container);
        RelativeLayout notification_sound_container = findViewById(R.id.notification_sound_container);
        RelativeLayout app_bg_sound = findViewById(R.id.app_bg_sound);
        // Tapping the whole row toggles the setting. The label and the stored value are both
        // computed from the box as it was before the tap, so a checked box logs "NOTIFY_OFF" and
        // stores false, and setNotificationState then redraws the box from the stored value.
        notification_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsApp.TrackGoogleAnalyticsEvent("Settings", "button_press","NOTIFY_"+(chk_notify.isChecked()?"OFF":"ON"), 0L);
                preferences.edit().putBoolean("NOTIFY", !chk_notify.isChecked()).apply();
                // Push is disabled exactly when the stored NOTIFY value is now false, that is when
                // the box, not yet refreshed, is still checked.
                OneSignal.disablePush(chk_notify.isChecked());
                setNotificationState();
            }
        });
        // Same pattern for sound: a checked box logs "NOTIFY_SOUND_OFF", stores NOTIFY_SOUND false
        // and is redrawn unchecked. No push call is made for this flag.
        notification_sound_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyticsApp.TrackGoogleAnalyticsEvent("Settings", "button_press","NOTIFY_SOUND_"+(chk_sound.isChecked()?"OFF":"ON"), 0L);
                preferences.edit().putBoolean("NOTIFY_SOUND", !chk_sound.isChecked()).apply();
                setNotificationState();
            }
        });
        // This row opens a dialog instead of toggling in place, and the dialog's controls report
        // back to this activity's onClick.
        app_bg_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BgSoundPopup();
            }
        });
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.app_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged "TEMPLE_DATA" in the queue from
		// VolleyNetworkRequest.getInstance, so cancelled requests deliver no responses after this
		// screen is gone.
		VolleyNetworkRequest.getInstance(this).getRequestQueue().cancelAll("TEMPLE_DATA");

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		(menu.findItem(R.id.action_settings)).setVisible(false);
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * Logs the tap and starts fbAsync, which picks the app or web link off the main thread and
     * opens it once ready.
     */
    public void OpenFb(View view) {
        analyticsApp.TrackGoogleAnalyticsEvent("Settings", "button_press","FB", 0L);
        new fbAsync().execute();
    }

    /**
     * Collects device and app details from AppDetails into the message body, so they arrive
     * prefilled above the user's text.
     */
    public void OpenFeedback(View view) {
        AppDetails appDetails = new AppDetails(this) ;
        String appversionName = appDetails.getAppVersionName();
        String deviceName = appDetails.getDeviceName();
		String deviceOs = appDetails.getDeviceOsVersion() ;
        String appVersionCode = String.valueOf(appDetails.getAppVersionCode()) ;
        String deviceDensity = String.valueOf(appDetails.getDeviceDensity());
        String deviceScreenWdth = String.valueOf(appDetails.getDeviceScreenWidth());
        String deviceScreenHeight = String.valueOf(appDetails.getDeviceScrrenHeight());
        String bodyText  = "Device Name: "+deviceName+"\nAndroid Version: "+deviceOs+"\nApp Version: "+appversionName+"\nApp Version Code: "+appVersionCode+"\nDevice Width: "+deviceScreenWdth+"\nDevice Height: "+deviceScreenHeight+"\nDevice Density: "+deviceDensity+"\n-- Above details will help us to serve you better --"+"\n\nType your feedback here...";
        Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
        feedbackIntent.setType("text/email");
        feedbackIntent.putExtra(Intent.EXTRA_EMAIL,  new String[]{"feedback@mail.example"});
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT,  "Feedback on " + getString(R.string.app_name) + " - v" + appversionName);
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, bodyText );
        // The chooser lets the user pick any app that handles ACTION_SEND with this type, with
        // recipient, subject and body already set.
        startActivity(Intent.createChooser(feedbackIntent, "Send Feedback:"));
    }

    public void OpenMoreApps(View view) {
        analyticsApp.TrackGoogleAnalyticsEvent("Settings", "button_press","MORE_APPS", 0L);
        // Opens a store search through a market: URI.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pub:Example+Studio&c=apps"));
        startActivity(intent);
    }

    public void OpenPrivacyPolicy(View view) {
        analyticsApp.TrackGoogleAnalyticsEvent("Settings", "button_press","PRIVACY_POLICY", 0L);
        Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
        startActivity(intent);
    }

    public void OpenRateUs(View view) {
        analyticsApp.TrackGoogleAnalyticsEvent("Settings", "button_press","RATE_US", 0L);
        // Builds the store page URI from this app's own package name, so it always points at the
        // running package.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
        startActivity(intent);
    }

    public void RestorePurchase(View view) {
        analyticsApp.TrackGoogleAnalyticsEvent("Settings", "button_press","RESTORE", 0L);
        CheckPurchase checkPurchase = new CheckPurchase(this);
        checkPurchase.InitPurchaseRestore();
        // The toast appears as soon as InitPurchaseRestore returns.
        Toast.makeText(this,"Restored",Toast.LENGTH_SHORT).show();
    }

    public void ShareApp(View view) {
        analyticsApp.TrackGoogleAnalyticsEvent("Settings", "button_press","SHARE", 0L);
        String[] textArr = getResources().getStringArray(R.array.share_text_array) ;
        // Random.nextInt(n) yields 0 to n-1, so with three share texts index 0, 1 or 2 is picked.
        // An empty array would make nextInt throw IllegalArgumentException.
        String linkText = textArr[new Random().nextInt(textArr.length)] ;
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND).setType("text/plain").putExtra(android.content.Intent.EXTRA_TEXT, linkText);
        // Unlike OpenFeedback, this intent is started directly without a chooser.
        startActivity(sharingIntent);
    }

    /**
     * Handles a tap on count box 1, 2 or 3. A new value is stored, reread into introMusicCountId
     * and shown, and a running music service is unbound through App.setUnBindBgServices. Tapping
     * the already selected box only redraws: the CheckBox has just toggled itself off, and
     * UpdateIntroMusicCount checks it again so one box stays selected.
     */
    public void UpdateIntroMusicPref(int position){
        if(introMusicCountId != position){
            preferences.edit().putInt("BG_MUSIC_COUNT",position).apply();
            introMusicCountId =  preferences.getInt("BG_MUSIC_COUNT",1) ;
            UpdateIntroMusicCount(position);
            if(isMyServiceRunning(AppBackgroundMusic.class)){
                App.setUnBindBgServices();
            }
        }else{
            UpdateIntroMusicCount(position);
        }
    }

    /**
     * Scans every running service, with Integer.MAX_VALUE as the limit, and matches by fully
     * qualified class name. It returns true at the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates the music dialog and rebinds the four widget fields to its new views, so each
     * opening works on fresh views. The boxes are set from introMusicCountId and the switch from
     * BG_SOUND before the dialog is shown.
     */
    public void BgSoundPopup(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View alertDialogView = layoutInflater.inflate(R.layout.dialog_app_bg_music,null);
        alertDialogBuilder.setView(alertDialogView);
        alertDialogBuilder.setCancelable(true);
        chk_intro_count1 = alertDialogView.findViewById(R.id.chk_intro_count1) ;
        chk_intro_count2 = alertDialogView.findViewById(R.id.chk_intro_count2) ;
        chk_intro_count3 = alertDialogView.findViewById(R.id.chk_intro_count3) ;
        chk_bgsound = alertDialogView.findViewById(R.id.chk_intro_sound) ;
        RelativeLayout intro_music_container = alertDialogView.findViewById(R.id.intro_music_container);
        intro_music_container.setOnClickListener(this);
        chk_intro_count1.setOnClickListener(this);
        chk_intro_count2.setOnClickListener(this);
        chk_intro_count3.setOnClickListener(this);
        UpdateIntroMusicCount(introMusicCountId);
        setBgSoundState() ;
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton is called after show(), since the dialog's button views exist only once it has
        // been shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));

    }

    /**
     * Receives clicks from the popup's music row and its three count boxes, all registered in
     * BgSoundPopup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.intro_music_container:{
                // The label is taken from the switch before the flip, so a checked switch logs
                // "BG_SOUND_OFF". The stored value is then inverted from BG_SOUND itself, default
                // true, and setBgSoundState redraws from it.
                analyticsApp.TrackGoogleAnalyticsEvent("Settings", "button_press","BG_SOUND_"+(chk_bgsound.isChecked()?"OFF":"ON"), 0L);
                boolean checkstate = preferences.getBoolean("BG_SOUND",true) ;
                preferences.edit().putBoolean("BG_SOUND", !checkstate).apply();
                setBgSoundState() ;
                break;
            }
            case R.id.chk_intro_count1:{
                UpdateIntroMusicPref(1);
                break;
            }
            case R.id.chk_intro_count2:{
                UpdateIntroMusicPref(2);
                break;
            }
            case R.id.chk_intro_count3:{
                UpdateIntroMusicPref(3);
                break;
            }
        }
    }

    /**
     * Syncs the switch with BG_SOUND and enables the count boxes only while music is on. When it
     * is off and the music service is running, the service is unbound through
     * App.setUnBindBgServices.
     */
    public void setBgSoundState(){
        boolean iSplay = preferences.getBoolean("BG_SOUND",true) ;
        chk_bgsound.setChecked(iSplay);
        setBgCountState(iSplay);
        if(!iSplay && isMyServiceRunning(AppBackgroundMusic.class)){
            App.setUnBindBgServices();
        }
    }

    /**
     * Enables or disables all three count boxes together and leaves their checked states as they
     * are.
     */
    public void setBgCountState(boolean state){
        chk_intro_count1.setEnabled(state?true:false);
        chk_intro_count2.setEnabled(state?true:false);
        chk_intro_count3.setEnabled(state?true:false);

    }

    /**
     * Checks exactly the box matching position and clears the other two, so position 2 gives off,
     * on, off. Any value other than 1, 2 or 3 leaves all three unchanged.
     */
    private void UpdateIntroMusicCount(int position){
        if(position == 1){
            chk_intro_count1.setChecked(true);
            chk_intro_count2.setChecked(false);
            chk_intro_count3.setChecked(false);
        }else if(position == 2){
            chk_intro_count1.setChecked(false);
            chk_intro_count2.setChecked(true);
            chk_intro_count3.setChecked(false);
        }else if(position == 3){
            chk_intro_count1.setChecked(false);
            chk_intro_count2.setChecked(false);
            chk_intro_count3.setChecked(true);
        }
    }

	// Resolves the Facebook page intent in the background while a progress dialog is shown
	private class fbAsync extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
		 */
		ProgressDialog progressDialog = null;

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
            // Runs on a worker thread, and only the outer facebookIntent field carries the result.
            // The returned list is always null and unused.
            facebookIntent = getOpenFacebookIntent(SettingsActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> data) {
			// Dismisses before starting the intent. setCancelable(false) in onPreExecute keeps the
			// user from closing the dialog in between.
			progressDialog.dismiss();
			startActivity(facebookIntent);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SettingsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

    /**
     * Returns an app deep link when getPackageInfo finds the package, and otherwise the web page
     * link. getPackageInfo throws when the package is absent, and the second catch turns any such
     * exception into the web link.
     */
    public static Intent getOpenFacebookIntent(Context context) {
        try {
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/0000000000000000"));
        } catch (final ActivityNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
        } catch (final Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
        }
    }

    public void setNotificationState(){
        // Reassigns preferences to the default instance before reading both flags. A missing key
        // counts as on.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isNotifyOn = preferences.getBoolean("NOTIFY",true) ;
        boolean isSoundOn = preferences.getBoolean("NOTIFY_SOUND",true) ;
        chk_notify.setChecked(isNotifyOn);
        chk_sound.setChecked(isSoundOn);
    }

    /**
     * Called from a swatch whose tag holds its theme number as text, for example "4"; a
     * non-numeric tag makes parseInt throw NumberFormatException. After storing it, the activity
     * relaunches itself with FLAG_ACTIVITY_CLEAR_TOP, which for a standard launch mode finishes
     * the running instance and creates a new one, so onCreate reapplies THEME_INDEX.
     */
    public void setAppTheme(View view){
        int themeIndex = Integer.parseInt(view.getTag().toString()) ;
        preferences.edit().putInt("THEME_INDEX",themeIndex).apply();
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Marks only the swatch whose number equals THEME_INDEX with the selection drawable and clears
     * the rest. With THEME_INDEX 4, color_4 is marked and the other fourteen are transparent; an
     * index outside 1 to 15 marks none.
     */
    public void setColorState(){
        int theme  = preferences.getInt("THEME_INDEX",CommonUtilities.DEFAULT_THEME_INDEX) ;
        if(theme == 1){
            color_1.setImageResource(R.drawable.color_selection);
        }else {
            color_1.setImageResource(android.R.color.transparent);
        }
        if(theme == 2){
            color_2.setImageResource(R.drawable.color_selection);
        }else {
            color_2.setImageResource(android.R.color.transparent);
        }
        if(theme == 3){
            color_3.setImageResource(R.drawable.color_selection);
        }else {
            color_3.setImageResource(android.R.color.transparent);
        }
        if(theme == 4){
            color_4.setImageResource(R.drawable.color_selection);
        }else {
            color_4.setImageResource(android.R.color.transparent);
        }
        if(theme == 5){
            color_5.setImageResource(R.drawable.color_selection);
        }else {
            color_5.setImageResource(android.R.color.transparent);
        }
        if(theme == 6){
            color_6.setImageResource(R.drawable.color_selection);
        }else {
            color_6.setImageResource(android.R.color.transparent);
        }
        if(theme == 7){
            color_7.setImageResource(R.drawable.color_selection);
        }else {
            color_7.setImageResource(android.R.color.transparent);
        }
        if(theme == 8){
            color_8.setImageResource(R.drawable.color_selection);
        }else {
            color_8.setImageResource(android.R.color.transparent);
        }
        if(theme == 9){
            color_9.setImageResource(R.drawable.color_selection);
        }else {
            color_9.setImageResource(android.R.color.transparent);
        }
        if(theme == 10){
            color_10.setImageResource(R.drawable.color_selection);
        }else {
            color_10.setImageResource(android.R.color.transparent);
        }
        if(theme == 11){
            color_11.setImageResource(R.drawable.color_selection);
        }else {
            color_11.setImageResource(android.R.color.transparent);
        }
        if(theme == 12){
            color_12.setImageResource(R.drawable.color_selection);
        }else {
            color_12.setImageResource(android.R.color.transparent);
        }
        if(theme == 13){
            color_13.setImageResource(R.drawable.color_selection);
        }else {
            color_13.setImageResource(android.R.color.transparent);
        }
        if(theme == 14){
            color_14.setImageResource(R.drawable.color_selection);
        }else {
            color_14.setImageResource(android.R.color.transparent);
        }
        if(theme == 15){
            color_15.setImageResource(R.drawable.color_selection);
        }else {
            color_15.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Both the back key and the toolbar icon land here, returning RESULT_OK with no data to a
     * caller that started this screen for a result.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

}
