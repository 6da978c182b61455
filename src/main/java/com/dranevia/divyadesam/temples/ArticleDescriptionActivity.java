/*
 * Shows one article or temple description inside a DescriptionFrag tagged "CONTENT_FRAG", applying
 * the saved theme and font size first. onCreate takes the content's identity from saved state or
 * intent extras. When isLocalNotification is "N", the content is keyed by code, refId and
 * language: LoadDescription shows the local database copy and, if that copy is missing or stale,
 * getOnlineTempleDescription posts to the server, caches the reply and refreshes the fragment. Any
 * other mode shows a bundled asset file chosen by contentId. Every method that talks to the
 * fragment looks it up by tag and does nothing when it is absent.
 */
package com.dranevia.divyadesam.temples;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.fragments.DescriptionFrag;
import com.dranevia.divyadesam.model.ArticleDescription;
import com.dranevia.divyadesam.utils.AppDetails;
import com.dranevia.divyadesam.utils.AppUrlConfig;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.GoogleAnalyticsApp;
import com.dranevia.divyadesam.utils.NetworkUtil;
import com.dranevia.divyadesam.utils.OpenAssetFile;
import com.dranevia.divyadesam.utils.RateThisApp;
import com.dranevia.divyadesam.utils.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDescriptionActivity extends BaseActivity {
    /**
     * Menu code of the shown content; it is a database key, a server request parameter and part of
     * the analytics screen name, and the value "TIME" turns on the time note views.
     */
    private String code;
    private String title;
    private int refId;
    /**
     * Stays 0 unless local-notification mode supplies it; in that mode it is a 1-based index into
     * local_notify_title and also names the asset file.
     */
    private int contentId = 0;
    private SharedPreferences pref;
    private String appLang;
    /**
     * Content version sent to the server as dataVersion; LoadDescription fills it from the
     * database and Reset can overwrite it.
     */
    int dataVersion;
    /**
     * Created only in LoadDescription, and reused by the response callback of
     * getOnlineTempleDescription to write the cache, so that callback needs LoadDescription to
     * have run first.
     */
    DBOperation dbOperation;
    DBController dbController;
    /**
     * "N" (compared case-insensitively) selects the database/server path; any other value selects
     * the bundled asset path.
     */
    private String isLocalNotification = "N";
    private View bannerholder;
    private Fragment fragment;
    private LinearLayout content_container;


    /**
     * Always reports RESULT_OK to the caller; the toolbar navigation click routes here too, so
     * both exits give the same result.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Scales by the system display density and truncates toward zero. For example, 75 dp at
     * density 2.75 gives 206.25, returned as 206.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density));
    }

    /**
     * The saved theme is applied before setContentView so the inflated layout picks it up. Content
     * identity is restored before the toolbar and the analytics calls read title and code.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme index defaults to 1 when the user has never chosen one.
        int themeIndex = pref.getInt("THEME_INDEX",CommonUtilities.DEFAULT_THEME_INDEX);
        ChangeAppTheme.ChangeTheme(themeIndex,this);
        // Status bar colour and the recent-tasks colour are set only on Lollipop and later, the
        // first level with these Window and TaskDescription calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ChangeAppTheme.getThemeColor(this,R.attr.colorPrimaryDark));
            String appName = getResources().getString(R.string.app_name);
            ActivityManager.TaskDescription taskDesc = new     ActivityManager.TaskDescription(appName,null,ChangeAppTheme.getThemeColor(this,R.attr.colorPrimaryDark));
            setTaskDescription(taskDesc);
        }
        setContentView(R.layout.content_layout);
        content_container = findViewById(R.id.content_container);
        setRateUsSettings();
        // The stored font index 0..3 becomes an offset of 0..6; in this method the offset is used
        // only for the analytics event label.
        int textSize = getTextSize(pref.getInt("FONT_SIZE", 0));
        dbController = new DBController();
        bannerholder = findViewById(R.id.bannerholder);
        // Saved state wins over the intent so that recreation restores the same content; the keys
        // match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            isLocalNotification = savedInstanceState.getString("isLocalNotification");
            if (isLocalNotification.equalsIgnoreCase("N")) {
                refId = savedInstanceState.getInt("refId");
                title = savedInstanceState.getString("title");
                code = savedInstanceState.getString("code");
            } else {
                contentId = savedInstanceState.getInt("contentId");
            }
        } else {
            Bundle extras = getIntent().getExtras();
            isLocalNotification = extras.getString("isLocalNotification");
            if (isLocalNotification.equalsIgnoreCase("N")) {
                code = extras.getString("code");
                refId = extras.getInt("refId");
                title = extras.getString("title");
            } else {
                contentId = extras.getInt("contentId");
            }
        }
        // The time note and its border are visible only for code "TIME", compared
        // case-insensitively; every other code hides both.
        findViewById(R.id.time_note).setVisibility("TIME".equalsIgnoreCase(code) ? View.VISIBLE : View.GONE);
        findViewById(R.id.info_border).setVisibility("TIME".equalsIgnoreCase(code) ? View.VISIBLE : View.GONE);
        // Language defaults to "en" and is passed with code and refId to every database read.
        appLang = pref.getString("APP_LANG", "en");

        final Toolbar toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        GoogleAnalyticsApp objGoogleAnalyticsApp = new GoogleAnalyticsApp(ArticleDescriptionActivity.this);
        objGoogleAnalyticsApp.TrackGoogleAnalyticsEvent("Font_Size", "button_press", "SIZE_" +textSize, 0L);
        objGoogleAnalyticsApp.TrackGoogleAnalytics("SCREEN_"+code);
        // A DescriptionFrag is added only when none with this tag exists, so recreation reuses the
        // fragment the system restored instead of stacking a second one.
        FragmentManager fm = getSupportFragmentManager();
        fragment = fm.findFragmentByTag("CONTENT_FRAG");
        if (fragment == null) {
            fm.beginTransaction().add(R.id.content_container, DescriptionFrag.newInstance(), "CONTENT_FRAG").commit();
        }
    }

    /**
     * The bookmark item is always hidden by updateFavStatus, so only the font and report actions
     * remain visible from this menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.font_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_select_bookmark);
        updateFavStatus(menuItem);
        return true;
    }

    /**
     * Returns true for the two handled actions; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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

    /**
     * diff is measured against the stored value read before any rewrite. On the very first run
     * that value is 0, so diff equals the current epoch time, the launch counts at once, and the
     * time is stored again. Failures while reading the app version are caught, so the rate-dialog
     * calls at the end still run.
     */
    public void setRateUsSettings() {

        long rateLastUpdatedTime = pref.getLong("RATE_LAST_UPDATED_TIME", 0);
        int appCurrentVersion = pref.getInt("VERSION_CODE", 1);
        if (rateLastUpdatedTime == 0L) {
            pref.edit().putLong("RATE_LAST_UPDATED_TIME", System.currentTimeMillis()).apply();
        }
        long diff = System.currentTimeMillis() - rateLastUpdatedTime;
        try {
            AppDetails objAppDetails = new AppDetails(this);
            int versionCode = objAppDetails.getAppVersionCode();
            // When the stored VERSION_CODE is 0 or differs from the installed version code (the
            // app was updated), VERSION_CODE is written, rta_opt_out is set back to false and
            // APP_LAUNCH_COUNT is zeroed.
            if (appCurrentVersion == 0 || appCurrentVersion != versionCode) {
                pref.edit().putInt("VERSION_CODE", versionCode).apply();
                pref.edit().putBoolean("rta_opt_out", false).apply();
                pref.edit().putInt("APP_LAUNCH_COUNT", 0).apply();

            }
            // Count a launch for the rate dialog at most once every five minutes
            if (diff >= 300000L) {
                RateThisApp.incrementRateUsCount(this);
                pref.edit().putLong("RATE_LAST_UPDATED_TIME", System.currentTimeMillis()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onStart runs before showRateDialogIfNeeded, so the check sees this launch's counters.
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    /**
     * All five values are saved whatever the mode, so onCreate can read whichever subset the mode
     * needs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("contentId", contentId);
        outState.putInt("refId", refId);
        outState.putString("title", title);
        outState.putString("code", code);
        outState.putString("isLocalNotification", isLocalNotification);
    }

    /**
     * Public title setter; nothing in this class calls it.
     */
    public void SetActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void updateFavStatus(MenuItem item) {
        item.setVisible(false);

    }

    /**
     * The seek bar range 0..3 matches the cases of getTextSize. Every change is applied to the
     * fragment and saved at once, so the Close button only dismisses. If the fragment is missing,
     * moves are neither applied nor saved.
     */
    public void OpenFontDialog() {
        int cFontSize = pref.getInt("FONT_SIZE", 0);
        final SeekBar seek = new SeekBar(this);
        seek.setMax(3);
        seek.setPadding(dpToPx(75), dpToPx(35), dpToPx(75), 0);
        seek.setProgress(cFontSize);
        // The fragment is looked up once when the dialog opens, and the listener keeps that
        // reference.
        final DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (descriptionFrag != null) {
                    descriptionFrag.ChangeTextSize(getTextSize(progress));
                    pref.edit().putInt("FONT_SIZE", progress).apply();
                }
            }
        });

        // The close button's listener is empty; the dialog's own button handling dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.font_size)).setView(seek).setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        dialog.show();
        // getButton is called after show because AlertDialog creates its buttons only when shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));

    }

    /**
     * Maps the stored index to a text-size offset of twice the index. For example, progress 2
     * gives 4. Any index outside 0..3 falls back to 0.
     */
    public int getTextSize(int index) {
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 6;
            default:
                return 0;
        }
    }

    /**
     * Shows the database copy with no freshness check and no network request.
     */
    public void ReadLocalData() {
        DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
        if (descriptionFrag != null) {
            String data = dbController.getLocalTempleDescription(this, code, refId, appLang);
            descriptionFrag.buildList(data);
        }
    }

    /**
     * Marks the temple visited with "R" and reads the cache timestamp and version while the
     * database is open. It shows any local copy at once, and returns without a request only when
     * that copy is fresh.
     */
    public void LoadDescription() {
        DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
        if (descriptionFrag != null) {
            dbOperation = new DBOperation(this);
            dbController.deleteTempleJunkDataByCode(this,refId,appLang);
            dbOperation.openSqliteDB();
            HashMap<String, String> timeStamp = dbOperation.ArticleDescDataTimeStamp(code, refId, appLang);
            dbOperation.setVisitedTemple(refId,"R");
            dbOperation.closeSqliteDB();

            // Both parses need the map to hold numeric strings under localTimeStamp and version;
            // otherwise an unchecked exception leaves this method.
            long templeTimeStamp = Long.parseLong(timeStamp.get("localTimeStamp"));
            String data = dbController.getLocalTempleDescription(this, code, refId, appLang);
            // dataVersion is set before the request is queued, so getParams sends this database
            // version.
            dataVersion = Integer.parseInt(timeStamp.get("version"));
            if (data != null && !data.isEmpty()) {
                long serverCurrentTime = pref.getLong("SERVER_CURRENT_TIME", 0);
                // Expiry defaults to 600 when no value has been stored.
                long dataExpireDuration = pref.getLong("DATA_EXPIRE_DURATION", 600);
                descriptionFrag.buildList(data);
                // Cached copy is still fresh, no need to fetch it again
                if ((serverCurrentTime - templeTimeStamp <= dataExpireDuration) && (templeTimeStamp != 0)) {
                     return;
                }
            }
            // Reached when there is no local text or the local text is stale.
            getOnlineTempleDescription();
        }
    }

    /**
     * Every failure path of getOnlineTempleDescription calls this: an empty response, a JSON error
     * or a Volley error. It re-reads the local copy for the current code, refId and language.
     */
    public void ErrorStatus() {
        String data = dbController.getLocalTempleDescription(this,code,refId,appLang);
        if (data == null || data.isEmpty()) {
            DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
            if (descriptionFrag != null) {
                descriptionFrag.buildList(data);
            }
        }
    }

    /**
     * Passes the server's saveDataInCache flag through to the fragment.
     */
    public void UpdateDescription(String updStatus) {
        DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
        if (descriptionFrag != null) {
            descriptionFrag.UpdatePage(updStatus);
        }
    }

    /**
     * Posts to the configured base URL. If the reply's saveDataInCache is "Y", the rows in "data"
     * and the "mdyOn" times are written to the database. Otherwise the first "data" item's tData
     * is shown without being stored. Any JSONException, such as a missing key, is caught and ends
     * in ErrorStatus.
     */
    public void getOnlineTempleDescription() {
        AppUrlConfig appConfigUrlUtil = new AppUrlConfig(this);
        String URL_TYPE = "BASE";
        String URL_NAME = appConfigUrlUtil.getConfigUrl(URL_TYPE) + CommonUtilities.TEMPLE_ARTICLE_URL;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_NAME, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                try {
                    if (responseStr != null && !responseStr.isEmpty()) {
                        JSONObject rowObject;
                        JSONObject properties = new JSONObject(responseStr);
                        final String updateStatus = properties.getString("saveDataInCache");

                        if (updateStatus.equalsIgnoreCase("Y")) {
                            JSONArray templeDescDataArray = properties.getJSONArray("data");
                            JSONArray templeDescTimeArray = properties.getJSONArray("mdyOn");
                            int dataCount = templeDescDataArray.length();
                            int timeCount = templeDescTimeArray.length();
                            // One open/close pair covers both insert loops.
                            dbOperation.openSqliteDB();
                            // Each data row carries lang, menuCode, tData, refId and vCode; the
                            // set calls must all succeed before the row is inserted.
                            for (int i = 0; i < dataCount; i++) {
                                ArticleDescription articleDescData = new ArticleDescription();
                                rowObject = templeDescDataArray.getJSONObject(i);
                                articleDescData.setArticleDescLang(rowObject.getString("lang"));
                                articleDescData.setArticleDescMenuCode(rowObject.getString("menuCode"));
                                articleDescData.setArticleDescData(rowObject.getString("tData"));
                                articleDescData.setArticleDescRefId(rowObject.getInt("refId"));
                                articleDescData.setArticleDescVersionCode(rowObject.getInt("vCode"));
                                dbOperation.InsertArticleDescriptionData(articleDescData);
                            }
                            // Time rows carry the same keys plus dTime and are written by a
                            // separate insert from the text rows.
                            for (int i = 0; i < timeCount; i++) {
                                ArticleDescription articleDescriptionDataTime = new ArticleDescription();
                                rowObject = templeDescTimeArray.getJSONObject(i);
                                articleDescriptionDataTime.setArticleDescLang(rowObject.getString("lang"));
                                articleDescriptionDataTime.setArticleDescMenuCode(rowObject.getString("menuCode"));
                                articleDescriptionDataTime.setArticleDescRefId(rowObject.getInt("refId"));
                                articleDescriptionDataTime.setArticleDescTime(rowObject.getLong("dTime"));
                                dbOperation.InsertArticleDescriptionDataTime(articleDescriptionDataTime);
                            }
                            dbOperation.closeSqliteDB();
                            // The fragment is told to update only when at least one text row
                            // arrived.
                            if(dataCount > 0) {
                                UpdateDescription(updateStatus);
                            }
                        } else {
                            // Non-cache reply: the text goes straight to the fragment and nothing
                            // is written to the database.
                            JSONArray templeData = properties.getJSONArray("data");
                            rowObject = templeData.getJSONObject(0);
                            if(templeData.length() >0) {
                                UpdateDescription(updateStatus);
                                DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
                                if (descriptionFrag != null) {
                                    descriptionFrag.buildList(rowObject.getString("tData"));
                                }
                            }
                        }
                    } else {
                        ErrorStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorStatus();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorStatus();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                AppDetails objAppDetails = new AppDetails(ArticleDescriptionActivity.this);
                params.put("appDetails", objAppDetails.getAppDetails());
                params.put("refId", String.valueOf(refId));
                params.put("code",code);
                params.put("dataVersion",String.valueOf(dataVersion));
                return params;
            }
        };

        // Queued on the shared queue under the tag "TEMPLE_DATA".
        VolleyNetworkRequest.getInstance(this).addToRequestQueue(stringRequest, "TEMPLE_DATA");

    }

    /**
     * Uses the application context, so the toast outlives this activity if it finishes.
     */
    public void ShowToast(String string){
        Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();

    }

    /**
     * Builds the report dialog. The comment box shows only while "others" is checked. Both buttons
     * get null listeners and the positive button's click handler is replaced after show, so a
     * failed check shows a toast and leaves the dialog open; the dialog dismisses only after a
     * report is sent.
     */
    public void FlagAlertBox() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.artical_report_layout, null);
        builder.setView(alertView);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setCancelable(true);
        builder.setTitle(R.string.app_name_title);
        final CheckBox wrong_info_btn = alertView.findViewById(R.id.wrong_info_btn);
        wrong_info_btn.setText(getResources().getString(R.string.wrong_information_tm));
        final CheckBox text_issue_btn = alertView.findViewById(R.id.text_issue_btn);
        text_issue_btn.setText(getResources().getString(R.string.text_issue_tm));
        final CheckBox wrong_img_btn = alertView.findViewById(R.id.wrong_img_btn);
        wrong_img_btn.setText(getResources().getString(R.string.image_problem_tm));
        final CheckBox others_btn = alertView.findViewById(R.id.others_btn);
        others_btn.setText(getResources().getString(R.string.others_text_tm));
        final EditText commentText = alertView.findViewById(R.id.comment_text);
        commentText.setHint(getResources().getString(R.string.report_title_text_tm));
        final EditText emailText = alertView.findViewById(R.id.email_text);
        emailText.setHint(getResources().getString(R.string.email_hint_text_tm));
        final EditText phoneNumber = alertView.findViewById(R.id.phone_number);
        phoneNumber.setHint(getResources().getString(R.string.phone_num_hint_tm));
        commentText.setMaxLines(4);
        emailText.setMaxLines(2);
        TextView note_text = alertView.findViewById(R.id.text_note);
        note_text.setText(getResources().getString(R.string.note_desc_tm));
        TextView note = alertView.findViewById(R.id.note);
        note.setText(getResources().getString(R.string.text_note_tm));

        others_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                commentText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // A null listener makes Cancel simply dismiss the dialog.
        builder.setNegativeButton(getResources().getString(R.string.report_cancel_btn_tm),null);
        builder.setPositiveButton(getResources().getString(R.string.report_ok_btn_tm), null);

        final AlertDialog mAlertDialog = builder.create();
        // The resize mode lets the dialog shrink above the soft keyboard so the input fields stay
        // reachable.
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAlertDialog.show();
        // Checks run in order and stop at the first failure: a category is chosen, a comment
        // exists when "others" is checked, the email is present and matches
        // Patterns.EMAIL_ADDRESS, and then the phone number.
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentVal = commentText.getText().toString();
                String emailVak = emailText.getText().toString();
                String phoneNumberVal = phoneNumber.getText().toString();
                if (!wrong_info_btn.isChecked() && !text_issue_btn.isChecked() && !wrong_img_btn.isChecked() &&  !others_btn.isChecked()) {
                    ShowToast(getResources().getString(R.string.select_reports_tm));
                } else if (commentVal.isEmpty() && others_btn.isChecked()) {
                    ShowToast(getResources().getString(R.string.fill_comments_tm));
                } else if (emailVak.isEmpty()) {
                    ShowToast(getResources().getString(R.string.fill_email_tm));
                } else if (!isEmailValid(emailText.getText())) {
                    ShowToast(getResources().getString(R.string. email_not_valid_tm));
                } else if (!phoneNumberVal.isEmpty() && (!isNumberValid(phoneNumberVal) || phoneNumberVal.length() < 8 || phoneNumberVal.length() > 25)) {
                    ShowToast(getResources().getString(R.string.num_not_valid_tm));
                } else {
                    JSONObject jsonReport = ReportIdJson(wrong_info_btn,text_issue_btn,wrong_img_btn,others_btn,commentVal,emailVak,phoneNumberVal);
                    SendReport(jsonReport.toString());
                    mAlertDialog.dismiss();
                }
            }
        });
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));
        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));

    }

    /**
     * Category ids 1 to 4 are collected in a fixed order. The comment is cleared unless "others"
     * is checked, so an unsent comment box never leaks text. All values, including refId and
     * contentId, are stored as strings.
     */
    public JSONObject ReportIdJson(CheckBox wrong_info_btn,CheckBox text_issue_btn,CheckBox wrong_img_btn,CheckBox others_btn,String commentVal,String emailVak,String phoneNumberVal) {
        JSONObject reportJson = null;
        try {
            List<String> options = new ArrayList<>();
            reportJson = new JSONObject();
            if (wrong_info_btn.isChecked()) {
                options.add("1");
            }
            if (text_issue_btn.isChecked()) {
                options.add("2");
            }
            if (wrong_img_btn.isChecked()) {
                options.add("3");
            }
            if (others_btn.isChecked()) {
                options.add("4");
            }
            else {
                commentVal = "";
            }
            // List.toString gives text such as "[1, 3]". Stripping the brackets and spaces turns
            // it into "1,3".
            String reportId = options.toString().replace("[", "").replace("]", "").replace(" ", "");
            reportJson.put("options", reportId);
            reportJson.put("comment", commentVal);
            reportJson.put("emailId", emailVak);
            reportJson.put("contact", phoneNumberVal);
            reportJson.put("refId", String.valueOf(refId));
            reportJson.put("menuCode", String.valueOf(code));
            reportJson.put("contentId",String.valueOf(contentId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportJson;
    }

    /**
     * Posts the report JSON as a single feedBack form field under the queue tag "FEEDBACK". A
     * result of "S" shows report_success_text_tm, "F" report_failure_text_tm, and any other result
     * or parse error shows nothing.
     */
    public void SendReport(final String feedBack) {
        AppUrlConfig appConfigUrlUtil = new AppUrlConfig(this);
        String URL_TYPE = "BASE";
        String URL_NAME = appConfigUrlUtil.getConfigUrl(URL_TYPE) + CommonUtilities.ARTICLE_FEEDBACK;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_NAME, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseStr) {
                try {
                    if (responseStr != null) {
                        JSONObject reply = new JSONObject(responseStr);
                        if (reply.getString("result").equalsIgnoreCase("S")) {
                            ShowToast(getResources().getString(R.string.report_success_text_tm));
                        } else if (reply.getString("result").equalsIgnoreCase("F")) {
                            ShowToast(getResources().getString(R.string.report_failure_text_tm));

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a Volley error, an "ONLINE" connectivity status shows network_problem, and
                // any other status shows no_internet.
                String networkStatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
                if (networkStatus.equalsIgnoreCase("ONLINE")){
                    ShowToast(getResources().getString(R.string.network_problem));
                } else {
                    ShowToast(getResources().getString(R.string.no_internet));
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("feedBack", feedBack);
                return params;
            }
        };
        VolleyNetworkRequest.getInstance(this).addToRequestQueue(stringRequest, "FEEDBACK");
    }

    /**
     * Chooses the content source by mode. In asset mode contentId is 1-based: contentId 3 reads
     * title index 2 and the asset "3.json". When contentId is 0 the title is left alone and
     * "0.json" is requested. The fragment is fed only when the asset read returns non-null.
     */
    public void SetTempleData() {
        if (isLocalNotification.equalsIgnoreCase("N")) {
            LoadDescription();
        } else {
            if (contentId != 0) {
                title = getResources().getStringArray(R.array.local_notify_title)[contentId - 1];
                getSupportActionBar().setTitle(title);
            }
            String content = OpenAssetFile.readJsonData(this,String.valueOf(contentId) + ".json");
            if(content != null){
                DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
                if (descriptionFrag != null) {
                    descriptionFrag.buildList(content);
                }
            }
        }
    }

    private boolean isNumberValid(String phoneNumber) {
        // matches() needs the whole string to fit the phone pattern, not just a part of it.
        return Patterns.PHONE.matcher(phoneNumber).matches();
    }

    /**
     * The whole sequence must match Patterns.EMAIL_ADDRESS; it is given the Editable directly,
     * with no trimming.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

   /**
    * Replaces the content identity and version without reloading anything. A later LoadDescription
    * overwrites dataVersion from the database, so the version given here reaches the server only
    * through a direct call to getOnlineTempleDescription.
    */
   public void Reset(int tagDataVersion,String code,int refId){
        dataVersion = tagDataVersion;
        this.code = code;
        this.refId = refId;
    }


}
