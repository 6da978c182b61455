/*
 * Shows one song's text in a DescriptionFrag that this screen hosts, and lets the user change its
 * font size or send a problem report. onCreate applies the saved theme, reads fName, type, title
 * and code from the restored state or the launching extras, and adds the fragment under the tag
 * "CONTENT_FRAG" only once. LoadDescription starts LoadArticles, which builds objName from type
 * and code, queries DBController off the main thread and passes the resulting string to the
 * fragment's buildList. The options menu opens one of two dialogs. The font dialog stores
 * FONT_SIZE in the default SharedPreferences and sends the mapped size to the same fragment. The
 * report dialog validates its input and passes it through ReportIdJson into a Volley POST in
 * SendReport.
 */
package com.dranevia.divyadesam.songs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.BaseActivity;
import com.dranevia.divyadesam.database.DBController;
import com.dranevia.divyadesam.fragments.DescriptionFrag;
import com.dranevia.divyadesam.utils.AppDetails;
import com.dranevia.divyadesam.utils.AppUrlConfig;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.GoogleAnalyticsApp;
import com.dranevia.divyadesam.utils.NetworkUtil;
import com.dranevia.divyadesam.utils.RateThisApp;
import com.dranevia.divyadesam.utils.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SongDescriptionActivity extends BaseActivity {

    /**
     * Default SharedPreferences, set first in onCreate; it holds THEME_INDEX, FONT_SIZE and the
     * rate-us counters that the methods below read and write.
     */
    private SharedPreferences pref;

    /**
     * Created in onCreate and used only by LoadArticles to fetch the song text.
     */
    private DBController dbController;

    /**
     * fName, type, title and code come from the launch bundle and are written back in
     * onSaveInstanceState; objName is filled only by LoadArticles and is then sent with any
     * report, so a report sent before loading carries an empty objName.
     */
    private  String fName, type, title, code, isLocalNotification="N",objName="";

    /**
     * Copy of fName taken in onCreate, sent by reports as the file name.
     */
    String fileKey = "";

    /**
     * Converts dp to pixels with the system display density, e.g. 75 dp at density 2.0 gives 150
     * px; the int cast drops any fraction.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * True only when the whole string matches the platform phone pattern; the caller checks the
     * length limits separately.
     */
    private boolean isNumberValid(String cell) {
        if (Patterns.PHONE.matcher(cell).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The positive button gets its click listener only after show(), because getButton returns the
     * button only then. Setting it this way replaces the default auto-dismiss, so invalid input
     * keeps the dialog open with a toast.
     */
    public void FlagAlertBox() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.artical_report_layout, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setIcon(R.drawable.ic_launcher);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(R.string.app_name_title);

        final CheckBox wrongInfoBox = dialogView.findViewById(R.id.wrong_info_btn);
        wrongInfoBox.setText(getResources().getString(R.string.wrong_information_tm));

        final CheckBox textIssueBox = dialogView.findViewById(R.id.text_issue_btn);
        textIssueBox.setText(getResources().getString(R.string.text_issue_tm));

        final CheckBox wrongImgBox = dialogView.findViewById(R.id.wrong_img_btn);
        wrongImgBox.setText(getResources().getString(R.string.image_problem_tm));

        final CheckBox othersBox = dialogView.findViewById(R.id.others_btn);
        othersBox.setText(getResources().getString(R.string.others_text_tm));

        final EditText commentText = dialogView.findViewById(R.id.comment_text);
        commentText.setHint(getResources().getString(R.string.report_title_text_tm));

        final EditText emailText = dialogView.findViewById(R.id.email_text);
        emailText.setHint(getResources().getString(R.string.email_hint_text_tm));

        final EditText phoneNumber = dialogView.findViewById(R.id.phone_number);
        phoneNumber.setHint(getResources().getString(R.string.phone_num_hint_tm));

        commentText.setMaxLines(4);
        emailText.setMaxLines(2);

        TextView mobNote = dialogView.findViewById(R.id.text_note);
        mobNote.setText(getResources().getString(R.string.note_desc_tm));

        TextView NoteTxt = dialogView.findViewById(R.id.note);
        NoteTxt.setText(getResources().getString(R.string.text_note_tm));


        // The comment box is shown only while "others" is checked, and ReportIdJson also drops the
        // comment text when that box is unchecked.
        othersBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    commentText.setVisibility(View.VISIBLE);
                } else {
                    commentText.setVisibility(View.GONE);
                }
            }
        });

        // Setting Negative "CANCEL" Button
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.report_cancel_btn_tm),
                null);

        // Setting Positive "SUBMIT" Button
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.report_ok_btn_tm), null);

        final AlertDialog dialog = alertDialogBuilder.create();
        // Resize mode lets the soft keyboard shrink the dialog instead of covering the input
        // fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String comment = commentText.getText().toString();
                String emialId = emailText.getText().toString();
                String number = phoneNumber.getText().toString();

                // Checks run in order and only the first failure shows a toast. The order is: at
                // least one category, a comment when "others" is checked, a non-empty email, a
                // valid email, then the phone number.
                if (!wrongInfoBox.isChecked() && !textIssueBox.isChecked()
                        && !wrongImgBox.isChecked() && !othersBox.isChecked()) {
                    ShowToast(getResources().getString(R.string.select_reports_tm));
                } else if (comment.isEmpty() && othersBox.isChecked()) {
                    ShowToast(getResources().getString(R.string.fill_comments_tm));
                } else if (emialId.isEmpty()) {
                    ShowToast(getResources().getString(R.string.fill_email_tm));
                } else if (!isEmailValid(emailText.getText())) {
                    ShowToast(getResources().getString(R.string.email_not_valid_tm));
                } else if (number.isEmpty()
                        || (isNumberValid(number) && number.length() >= 8 && number.length() <= 25)) {

                    // Reached when the phone field is empty, or when it matches the pattern and is
                    // 8 to 25 characters long. For example, "12345" has 5 characters and falls to
                    // the invalid-number toast.
                    JSONObject feedBack = ReportIdJson(wrongInfoBox, textIssueBox,
                            wrongImgBox, othersBox, comment, emialId, number);
                    SendReport(feedBack.toString());
                    // Dismissed as soon as the request is queued; the server's answer arrives
                    // later as a toast from SendReport.
                    dialog.dismiss();

                } else {
                    ShowToast(getResources().getString(R.string.num_not_valid_tm));
                }

            }
        });
        // Button colours can be set only after show(), once the buttons exist.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));
    }

    public void LoadDescription() {
        new LoadArticles().execute();
    }

    /**
     * Shows a SeekBar with steps 0 to 3 that starts at the saved FONT_SIZE. Each move applies at
     * once, so the Close button only dismisses the dialog.
     */
    public void OpenFontDialog() {

        int fontSize = pref.getInt("FONT_SIZE", 0);
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(3);
        seekBar.setPadding(dpToPx(75), dpToPx(35), dpToPx(75), 0);
        seekBar.setProgress(fontSize);

        // Looked up once when the dialog opens; if no fragment has that tag, moving the bar
        // neither resizes the text nor saves the step.
        final DescriptionFrag contentFrag =
                (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (contentFrag != null) {
                    contentFrag.ChangeTextSize(getTextSize(progress));
                    // Stores the step, not the size; both this dialog and onCreate map it through
                    // getTextSize.
                    pref.edit().putInt("FONT_SIZE", progress).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.font_size))
                .setView(seekBar)
                .setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));
    }

    /**
     * Whole-string match against the platform email pattern.
     */
    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Builds the JSON body sent by SendReport. Each checked box adds its code from "1" to "4" in
     * fixed order, and the codes are joined into one comma string.
     */
    public JSONObject ReportIdJson(CheckBox wrongInfoBox, CheckBox textIssueBox,
                                   CheckBox wrongImgBox, CheckBox othersBox,
                                   String commentTxt, String email, String phone) {
        JSONObject feedBack = null;
        ArrayList<String> optionList = new ArrayList<>();
        try {
            feedBack = new JSONObject();

            if (wrongInfoBox.isChecked()) {
                optionList.add("1");
            }
            if (textIssueBox.isChecked()) {
                optionList.add("2");
            }
            if (wrongImgBox.isChecked()) {
                optionList.add("3");
            }
            if (othersBox.isChecked()) {
                optionList.add("4");
            } else {
                commentTxt = "";
            }

            // ArrayList.toString gives "[1, 4]" when the first and fourth boxes are checked;
            // removing the brackets and spaces leaves "1,4", and no checked box gives an empty
            // string.
            feedBack.put("options", optionList.toString().replace("[", "").replace("]", "").replace(" ", ""));
            feedBack.put("comment", commentTxt);
            feedBack.put("emailId", email);
            feedBack.put("contact", phone);
            feedBack.put("fName", fileKey);
            feedBack.put("objName", objName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedBack;
    }

    /**
     * Posts the report as one form field, "feedBack", to the BASE config URL plus a fixed path,
     * through the shared Volley queue under the tag "FEEDBACK".
     */
    public void SendReport(final String feedJson) {
        String configUrl = new AppUrlConfig(SongDescriptionActivity.this).getConfigUrl("BASE") + CommonUtilities.ARTICLE_FEEDBACK;

        StringRequest postRequest = new StringRequest(Request.Method.POST, configUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // response
                        if (response != null) {
                            try {

                                JSONObject result = new JSONObject(response);

                                // getString throws if "result" is missing, and the catch below
                                // then shows nothing; a value other than "S" or "F" also shows no
                                // toast.
                                if (result.getString("result").equalsIgnoreCase("S")) {
                                    ShowToast(getResources().getString(R.string.report_success_text_tm));
                                } else if (result.getString("result").equalsIgnoreCase("F")) {
                                    ShowToast(getResources().getString(R.string.report_failure_text_tm));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // error
                        if (NetworkUtil.getConnectivityStatusString(getApplicationContext())
                                .equalsIgnoreCase("ONLINE")) {
                            ShowToast(getResources().getString(R.string.network_problem));
                        } else {
                            ShowToast(getResources().getString(R.string.no_internet));
                        }

                    }
                }
        ) {
            // Supplies the POST body; Volley sends these pairs form-encoded.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("feedBack", feedJson);
                return params;
            }
        };

        // Adding request to volley request queue
        VolleyNetworkRequest.getInstance(SongDescriptionActivity.this).addToRequestQueue(postRequest, "FEEDBACK");

    }

    public void SetActionBarTitle(String name) {
        getSupportActionBar().setTitle(name);
    }


    public void ShowToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Maps a font step to the size value passed to the fragment, which is twice the step: 0 gives
     * 0, 1 gives 2, 2 gives 4 and 3 gives 6. Any other input leaves the default 0.
     */
    public int getTextSize(int progress) {

        int textSize = 0;

        switch (progress) {

            case 0:
                textSize = 0;
                break;

            case 1:
                textSize = 2;
                break;

            case 2:
                textSize = 4;
                break;
            case 3:
                textSize = 6;
                break;
        }
        return textSize;
    }

    /**
     * Always sets RESULT_OK before closing, whether the user pressed the back key or the toolbar
     * arrow, which calls this method.
     */
    @Override
    public void onBackPressed() {
//If the activity needs to supply a result
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the theme is applied and before setRateUsSettings runs, since both
        // read it.
        pref = PreferenceManager.getDefaultSharedPreferences(this);

        int themeIndex = pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX);
        // The theme is applied before setContentView so that the inflated layout picks up its
        // colours.
        ChangeAppTheme.ChangeTheme(themeIndex, this);
        // The status bar colour and task description calls need Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ChangeAppTheme.getThemeColor(SongDescriptionActivity.this, R.attr.colorPrimaryDark));
            ActivityManager.TaskDescription tDesc = new ActivityManager.TaskDescription
                    (getResources().getString(R.string.app_name), null,
                            ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            setTaskDescription(tDesc);
        }

        setContentView(R.layout.content_layout);

        setRateUsSettings();

        dbController = new DBController();

        findViewById(R.id.bannerholder);

        // Restored state takes precedence over the launching intent's extras
        Bundle extras;
        if (savedInstanceState != null) {
            // On recreation, the bundle from onSaveInstanceState carries the same keys as the
            // launch extras.
            extras = savedInstanceState;
        } else {
            extras = getIntent().getExtras();
        }
        isLocalNotification = extras.getString("isLocalNotification");

        // The other launch values are read only when the flag is "N"; for any other value, fName,
        // type, title and code stay null.
        if (isLocalNotification.equalsIgnoreCase("N")) {
            fName = extras.getString("fName");
            type = extras.getString("type");
            title = extras.getString("title");
            code = extras.getString("code");
        }
        fileKey = fName;
        Toolbar toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.app_name_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the app title set just above, so the toolbar shows the song title.
        getSupportActionBar().setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Sends the mapped size, not the step, to analytics; for example, saved step 2 is logged
        // as "SIZE_4".
        int textSize = getTextSize(pref.getInt("FONT_SIZE", 0));
        new GoogleAnalyticsApp(SongDescriptionActivity.this).TrackGoogleAnalyticsEvent("Font_Size",
                "button_press", "SIZE_" + textSize, 0L);

        FragmentManager fm = getSupportFragmentManager();
        Fragment contentFragment = fm.findFragmentByTag("CONTENT_FRAG");
        // After recreation the fragment manager restores the fragment under its tag, so it is
        // added only on first creation and never twice.
        if (contentFragment == null) {
            fm.beginTransaction().add(R.id.content_container,
                    DescriptionFrag.newInstance(), "CONTENT_FRAG").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.font_menu, menu);

        MenuItem item= menu.findItem(R.id.action_select_bookmark);
        // updateFavStatus always hides this item on this screen.
        updateFavStatus(item);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_select_font:
                OpenFontDialog();
                return true;

            case R.id.action_select_report:
                FlagAlertBox();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fName", fName);
        outState.putString("type", type);
        outState.putString("title", title);
        outState.putString("code", code);
        outState.putString("isLocalNotification", isLocalNotification);

    }

    /**
     * Updates the rate-us bookkeeping in preferences, then lets RateThisApp count the start and
     * decide whether to show its dialog.
     */
    public void setRateUsSettings() {

        /*Rate Us Setting*/
        long rateUsLastUpdatedTime = pref.getLong("RATE_LAST_UPDATED_TIME", 0);
        int LastAppVersion = pref.getInt("VERSION_CODE", 1);

        // On the first run the current time is stored, but difference below still uses the old
        // value 0, so it equals the current time and passes the five-minute check at once.
        if (rateUsLastUpdatedTime == 0) {
            pref.edit().putLong("RATE_LAST_UPDATED_TIME", System.currentTimeMillis()).apply();
        }

        long difference = System.currentTimeMillis() - rateUsLastUpdatedTime;

        try {
            AppDetails appdet = new AppDetails(SongDescriptionActivity.this);
            int versionCode = appdet.getAppVersionCode();

            // When the stored VERSION_CODE is 0 or differs from the installed version code (the
            // app was updated), the opt-out flag and launch count are reset and the version code
            // is written.
            if (LastAppVersion == 0 || LastAppVersion != versionCode) {
                pref.edit().putInt("VERSION_CODE", versionCode).apply();
                pref.edit().putBoolean("rta_opt_out", false).apply();
                pref.edit().putInt("APP_LAUNCH_COUNT", 0).apply();
            }

            // at most one increment every five minutes
            if (difference >= 300000L) {
                // 300000 ms is five minutes since the last stored increment time.
                RateThisApp.incrementRateUsCount(SongDescriptionActivity.this);
                pref.edit().putLong("RATE_LAST_UPDATED_TIME", System.currentTimeMillis()).apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Monitor launch times and interval from installation
        RateThisApp.onStart(SongDescriptionActivity.this);
        // If the condition is satisfied, "Rate this app" dialog will be shown
        RateThisApp.showRateDialogIfNeeded(SongDescriptionActivity.this);

    }

    public void updateFavStatus(MenuItem item) {
        item.setVisible(false);
    }

    /**
     * Runs the database read on a background thread and hands the text to the fragment on the main
     * thread in onPostExecute.
     */
    private class LoadArticles extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The object name prefix depends on type. With code "12", "MANGALASANAM" gives
            // "mang_12" and either song-list type gives "dp_12"; any other type keeps the current
            // objName, which starts as an empty string.
            if (type.equalsIgnoreCase("MANGALASANAM")) {
              objName = "mang_"+code;

            } else if (type.equalsIgnoreCase("SONG_LIST_DP")||type.equalsIgnoreCase("SONG_LIST_DASH")) {
               objName = "dp_"+code;
            }
            // The lookup path puts the file under "dpsongs/"; fName itself stays unprefixed.
            return dbController.getSongData(SongDescriptionActivity.this, "dpsongs/"+fName, objName);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment is looked up when the result arrives, so the text is dropped if no
            // fragment has that tag at that moment.
            DescriptionFrag contentFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
            if (contentFrag != null) {
                contentFrag.buildList(result);
            }
        }
    }
}
