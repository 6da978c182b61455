/*
 * Shows one temple or alwar description inside a DescriptionFrag, either from the local database,
 * from the server, or from a bundled asset file when the screen is opened as a local notification.
 * onCreate reads the launch extras or saved state, adds the fragment tagged "CONTENT_FRAG", and
 * SetTempleData then starts loading. LoadDescription shows the cached text and calls
 * getOnlineTempleDescription when the cache is missing or stale. Server rows are written to the
 * database, and UpdateDescription tells the fragment; on failure, ErrorStatus falls back to the
 * database. The toolbar menu opens a font-size dialog, a feedback dialog that posts a JSON report,
 * and a bookmark toggle whose state goes back to the caller on exit.
 */
package com.dranevia.divyadesam.activity;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.database.DBController;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.fragments.DescriptionFrag;
import com.dranevia.divyadesam.model.ArticleDescription;
import com.dranevia.divyadesam.model.NotificationListItem;
import com.dranevia.divyadesam.utils.AppDetails;
import com.dranevia.divyadesam.utils.AppUrlConfig;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.GoogleAnalyticsApp;
import com.dranevia.divyadesam.utils.NetworkUtil;
import com.dranevia.divyadesam.utils.OpenAssetFile;
import com.dranevia.divyadesam.utils.VolleyNetworkRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeActivity extends BaseActivity {
    /**
     * Section key compared against ALWAR_SECTION and TEMPLE_SECTION to pick the database tables,
     * the server endpoint and the JSON field holding the description; any other value loads
     * nothing.
     */
    private String type = "";
    private String title;
    private String code;
    private String appLang;
    private Menu optionsMenu;
    private boolean showBookmark;
    private SharedPreferences pref;
    private DBController dbController;
    private DBOperation dbOperation;
    /**
     * "N" means normal database-backed content keyed by code and refId; any other value switches
     * to the asset-file path keyed by contentId.
     */
    private String isLocalNotification = "N";
    private String isNotificationListing;
    private int refId;
    /**
     * One-based index into the local_notify_title array and the base name of the asset file; stays
     * 0 outside local-notification mode.
     */
    private int contentId = 0;
    /**
     * Cached data version read in LoadDescription and sent as "dataVersion" so the server can
     * compare it with its own copy.
     */
    private int version;
    /**
     * Raw JSON of the notification that opened this screen; empty unless the caller passed it
     * while listing notifications, and it is the only source of notificationListItem.
     */
    private String notificationFavData = "";
    private NotificationListItem notificationListItem = null;
    private boolean isBookmarked;
    /**
     * Comes from the notification JSON: "N" lets the timestamp check decide, "Y" forces a refetch,
     * and any other value, including an empty string, blocks the refetch when a cache exists.
     */
    private String canUpdateData = "N";
    private String ALWAR_SECTION = "ALWAR";
    private String TEMPLE_SECTION = "TEMPLE";

    /**
     * Uses the system display density, so 75 dp at density 2.0 becomes 150 px; the cast truncates
     * any fraction.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Checks only the general phone pattern; the length limits are applied separately in the
     * report dialog.
     */
    private boolean isNumberValid(String target) {
        return Patterns.PHONE.matcher(target).matches();
    }

    /**
     * Fallback for every failed or unreadable server response: it repeats the local lookup for the
     * current section, and the fragment's buildList is called only when that lookup returns null
     * or an empty string.
     */
    public void ErrorStatus() {
        String localDesc = "";

        if (type.equalsIgnoreCase(ALWAR_SECTION)) {
            localDesc = dbController.getLocalAlwarDescription(this, code, refId, appLang);
        } else if (type.equalsIgnoreCase(TEMPLE_SECTION)) {
            localDesc = dbController.getLocalTempleDescription(this, code, refId, appLang);
        }
        if (localDesc == null || localDesc.isEmpty()) {

            DescriptionFrag contentFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
            if (contentFrag != null) {
                contentFrag.buildList(localDesc);
            }
        }
    }

    /**
     * Builds the feedback dialog with four issue checkboxes plus comment, email and optional phone
     * fields, and checks the input before anything is sent.
     */
    public void FlagAlertBox() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.artical_report_layout, null);
        builder.setView(dialog_layout);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setCancelable(true);
        builder.setTitle(R.string.app_name_title);

        final CheckBox wrong_information_btn = dialog_layout.findViewById(R.id.wrong_info_btn);
        wrong_information_btn.setText(getResources().getString(R.string.wrong_information_tm));
        final CheckBox text_issue_btn = dialog_layout.findViewById(R.id.text_issue_btn);
        text_issue_btn.setText(getResources().getString(R.string.text_issue_tm));
        final CheckBox wrong_img_btn = dialog_layout.findViewById(R.id.wrong_img_btn);
        wrong_img_btn.setText(getResources().getString(R.string.image_problem_tm));
        final CheckBox others_btn = dialog_layout.findViewById(R.id.others_btn);
        others_btn.setText(getResources().getString(R.string.others_text_tm));
        final EditText comment = dialog_layout.findViewById(R.id.comment_text);
        comment.setHint(getResources().getString(R.string.report_title_text_tm));
        final EditText email = dialog_layout.findViewById(R.id.email_text);
        email.setHint(getResources().getString(R.string.email_hint_text_tm));
        final EditText phone_number = dialog_layout.findViewById(R.id.phone_number);
        phone_number.setHint(getResources().getString(R.string.phone_num_hint_tm));
        comment.setMaxLines(4);
        email.setMaxLines(2);
        TextView textNote = dialog_layout.findViewById(R.id.text_note);
        textNote.setText(getResources().getString(R.string.note_desc_tm));
        TextView note = dialog_layout.findViewById(R.id.note);
        note.setText(getResources().getString(R.string.text_note_tm));

        // The comment box is shown only while "others" is ticked, which matches ReportIdJson
        // clearing the comment otherwise.
        others_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                comment.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Both buttons get null listeners here; the positive button's real handler is attached
        // after show so it can keep the dialog open when input is rejected.
        builder.setNegativeButton(getResources().getString(R.string.report_cancel_btn_tm), null);
        builder.setPositiveButton(getResources().getString(R.string.report_ok_btn_tm), null);
        final AlertDialog dialog = builder.create();
        // Resize mode keeps the text fields and buttons above the soft keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        // getButton returns a button only after show(), and replacing its listener stops the
        // default auto-dismiss, so the dialog closes only through the explicit dismiss below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentText = comment.getText().toString();
                String emailText = email.getText().toString();
                String phone_number_text = phone_number.getText().toString();
                boolean isPhoneInvalid = false; //reset each time
                // Checks run in order and the first failure shows its toast and stops: at least
                // one issue, a comment when "others" is ticked, a non-empty and valid email, then
                // the phone number.
                if (!wrong_information_btn.isChecked() && !text_issue_btn.isChecked() && !wrong_img_btn.isChecked() && !others_btn.isChecked()) {
                    ShowToast(getResources().getString(R.string.select_reports_tm));
                } else if (commentText.isEmpty() && others_btn.isChecked()) {
                    ShowToast(getResources().getString(R.string.fill_comments_tm));
                } else if (emailText.isEmpty()) {
                    ShowToast(getResources().getString(R.string.fill_email_tm));
                } else if (!isEmailValid(email.getText())) {
                    ShowToast(getResources().getString(R.string.email_not_valid_tm));
                } else {
                    // Phone is optional; a non-empty value must match the phone pattern and be 8
                    // to 25 characters long, so "12345" is rejected for length.
                    if (!phone_number_text.isEmpty()) {
                        if (!isNumberValid(phone_number_text) || phone_number_text.length() < 8 || phone_number_text.length() > 25) {
                            isPhoneInvalid = true;
                        }
                    }

                    if (isPhoneInvalid) {
                        ShowToast(getResources().getString(R.string.num_not_valid_tm));
                    } else {
                        final JSONObject ReportId = ReportIdJson(wrong_information_btn, text_issue_btn,
                                wrong_img_btn, others_btn, commentText, emailText, phone_number_text);
                        SendReport(ReportId.toString());
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));
    }

    /**
     * Clears junk rows, reads the stored timestamp and version, shows any cached description, and
     * decides whether to ask the server for a newer copy.
     */
    public void LoadDescription() {
        DescriptionFrag contentFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
        if (contentFrag != null) {
            HashMap<String, String> articleDescDataTimeStamp = null;

            /* Fetch data from db */
            dbOperation.openSqliteDB();
            if (type.equalsIgnoreCase(TEMPLE_SECTION)) {
                dbController.deleteTempleJunkDataByCode(NativeActivity.this, refId, appLang);
                articleDescDataTimeStamp = dbOperation.ArticleDescDataTimeStamp(code, refId, appLang);
                // Temple pages also mark the temple as visited with the flag "R"; alwar pages do
                // nothing similar.
                dbOperation.setVisitedTemple(refId, "R");
            } else if (type.equalsIgnoreCase(ALWAR_SECTION)) {
                dbController.deleteAlwarJunkDataByCode(NativeActivity.this, refId, appLang, "ALWAR_INDEX");
                articleDescDataTimeStamp = dbOperation.AlwarDescDataTimeStamp(code, refId, appLang);
            }
            dbOperation.closeSqliteDB();

            // Both map values are parsed directly, so the helpers must return numeric strings for
            // these keys.
            long localTimeStamp = Long.parseLong(articleDescDataTimeStamp.get("localTimeStamp"));
            version = Integer.parseInt(articleDescDataTimeStamp.get("version"));
            String localDesc = "";
            if (type.equalsIgnoreCase(ALWAR_SECTION)) {
                localDesc = dbController.getLocalAlwarDescription(this, code, refId, appLang);
            } else if (type.equalsIgnoreCase(TEMPLE_SECTION)) {
                localDesc = dbController.getLocalTempleDescription(this, code, refId, appLang);
            }

            // show the cached description; fetch online only when it is stale or missing
            if (localDesc != null && !localDesc.isEmpty()) {
                contentFrag.buildList(localDesc);
                // Falls back to an expiry of 600 when no duration is stored; the server time
                // defaults to 0.
                long serverCurrentTime = pref.getLong("SERVER_CURRENT_TIME", 0);
                long dataExpDuration = pref.getLong("DATA_EXPIRE_DURATION", 600);
                boolean canUpdate;

                if (canUpdateData.equals("N")) {
                    // With server time 10000, stored timestamp 9000 and expiry 600, the gap of
                    // 1000 exceeds 600, so a refetch follows; a stored timestamp of 0 always
                    // refetches.
                    canUpdate = (serverCurrentTime - localTimeStamp) > dataExpDuration || localTimeStamp == 0;
                } else {
                    canUpdate = canUpdateData.equals("Y");
                }

                if (!canUpdate) {
                    return;
                }
            }
            // Reached when there is no cached text at all, in which case nothing is shown until
            // the server answers, or when the cache is stale or the notification forces an update.
            getOnlineTempleDescription();
        }
    }

    /**
     * The slider goes from 0 to 3, the same steps getTextSize handles, and starts at the saved
     * FONT_SIZE.
     */
    public void OpenFontDialog() {
        final int size = pref.getInt("FONT_SIZE", 0);
        final SeekBar sk = new SeekBar(this);
        sk.setMax(3);
        sk.setPadding(dpToPx(75), dpToPx(35), dpToPx(75), 0);
        sk.setProgress(size);

        final DescriptionFrag contentFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
        sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every slider move resizes the text at once and saves the step, so the Close
                // button only closes the dialog; nothing changes or is saved when the fragment is
                // missing.
                if (contentFrag != null) {
                    contentFrag.ChangeTextSize(getTextSize(progress));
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

        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.font_size)).setView(sk).setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));
    }

    /**
     * Shows whatever the database holds for the current section without any staleness check or
     * network call.
     */
    public void ReadLocalData() {
        String localDesc = "";
        DescriptionFrag contentFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");

        if (contentFrag != null) {
            if (type.equalsIgnoreCase(ALWAR_SECTION)) {
                localDesc = dbController.getLocalAlwarDescription(this, code, refId, appLang);
            } else if (type.equalsIgnoreCase(TEMPLE_SECTION)) {
                localDesc = dbController.getLocalTempleDescription(this, code, refId, appLang);
            }
            contentFrag.buildList(localDesc);
        }
    }

    /**
     * Builds the report body from the dialog values, adding the current refId, code and contentId
     * to identify the page.
     */
    public JSONObject ReportIdJson(CheckBox wrong_information_btn, CheckBox text_issue_btn, CheckBox wrong_img_btn, CheckBox others_btn, String comment, String email, String phone_number) {
        JSONObject itm = null;
        ArrayList<String> arr = new ArrayList<>();
        try {
            itm = new JSONObject();
            // Checkbox numbers are fixed: 1 wrong information, 2 text issue, 3 image problem, 4
            // others.
            if (wrong_information_btn.isChecked()) {
                arr.add("1");
            }
            if (text_issue_btn.isChecked()) {
                arr.add("2");
            }
            if (wrong_img_btn.isChecked()) {
                arr.add("3");
            }
            if (others_btn.isChecked()) {
                arr.add("4");
            } else {
                // The comment is sent only when "others" is ticked; otherwise an empty string goes
                // out.
                comment = "";
            }

            // ArrayList.toString gives "[1, 3]", and removing brackets and spaces leaves "1,3";
            // with nothing ticked it would be an empty string.
            itm.put("options", arr.toString().replace("[", "").replace("]", "").replace(" ", ""));
            itm.put("comment", comment);
            itm.put("emailId", email);
            itm.put("contact", phone_number);
            itm.put("refId", String.valueOf(refId));
            itm.put("menuCode", String.valueOf(code));
            itm.put("contentId", String.valueOf(contentId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itm;
    }

    /**
     * Only replaces the identifiers that later queries and the request params use; it starts no
     * reload.
     */
    public void Reset(int version, String code, int refId) {
        this.version = version;
        this.code = code;
        this.refId = refId;
    }

    /**
     * Posts the report JSON as the form field "feedBack" on the "FEEDBACK" queue tag; the toast is
     * the only feedback to the user.
     */
    public void SendReport(final String json) {
        AppUrlConfig appUrlConfig = new AppUrlConfig(this);
        String baseUrl = appUrlConfig.getConfigUrl("BASE");
        final String url = baseUrl + CommonUtilities.ARTICLE_FEEDBACK;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A body without a string "result" field throws inside the try and is only
                // printed, so no toast appears.
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("result").equalsIgnoreCase("S")) {
                            ShowToast(getResources().getString(R.string.report_success_text_tm));
                        } else if (obj.getString("result").equalsIgnoreCase("F")) {
                            ShowToast(getResources().getString(R.string.report_failure_text_tm));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a failed request, the connectivity status decides the toast: a server or
                // network problem when online, a no-internet message otherwise.
                String status = NetworkUtil.getConnectivityStatusString(getApplicationContext());
                if (status.equalsIgnoreCase("ONLINE")) {
                    ShowToast(getResources().getString(R.string.network_problem));
                } else {
                    ShowToast(getResources().getString(R.string.no_internet));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("feedBack", json);
                return params;
            }
        };
        VolleyNetworkRequest.getInstance(this).addToRequestQueue(stringRequest, "FEEDBACK");
    }

    public void SetActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Entry point for loading content: database mode goes through LoadDescription, and
     * local-notification mode reads a bundled asset and sets the title itself.
     */
    public void SetTempleData() {
        if (isLocalNotification.equalsIgnoreCase("N")) {
            LoadDescription();
        } else {
            if (contentId != 0) {
                // contentId is one-based, so contentId 3 takes element 2 of local_notify_title; 0
                // keeps the current title.
                this.title = getResources().getStringArray(R.array.local_notify_title)[contentId - 1];
                getSupportActionBar().setTitle(title);
            }
            // Asset file names follow the content id, so contentId 3 reads "3.json"; a null result
            // leaves the fragment untouched.
            String content = OpenAssetFile.readJsonData(this, contentId + ".json");
            if (content != null) {
                DescriptionFrag contentFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
                if (contentFrag != null) {
                    contentFrag.buildList(content);
                }
            }
        }
    }

    public void ShowToast(String message) {
        Toast.makeText(getApplicationContext(), message,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the server's saveDataInCache flag to the fragment so it can handle cached and
     * uncached data differently.
     */
    public void UpdateDescription(String section) {
        DescriptionFrag contentFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
        if (contentFrag != null) {
            contentFrag.UpdatePage(section);
        }
    }

    /**
     * Toggles the notification's archived state in the database and then refreshes the menu icon
     * and the isBookmarked field through updateFavStatus; it does nothing without a notification
     * item.
     */
    public void addToBookmarks(MenuItem item) {
        if (notificationListItem != null) {
            dbOperation.openSqliteDB();
            boolean isBookmarked = dbOperation.isNotificationArchived(notificationListItem, appLang);
            if (isBookmarked) {
                dbOperation.deleteNotificationArchived(notificationListItem.getRefId(), appLang);
            } else {
                dbOperation.insertNotificationArchive(notificationListItem, appLang);
            }
            dbOperation.closeSqliteDB();
            updateFavStatus(item);
        }
    }

    /**
     * Truncates the density, so a density of 1.5 gives 1.
     */
    public int getDensity() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) metrics.density;
    }

    /**
     * Picks the details endpoint from the section, posts the current refId, code and version, and
     * handles the answer in one of two ways depending on saveDataInCache.
     */
    public void getOnlineTempleDescription() {
        String url = "";

        AppUrlConfig appUrlConfig = new AppUrlConfig(this);
        // The match is exact and case-sensitive here; for any other type the URL stays empty.
        if (type.equals(TEMPLE_SECTION)) {
            String baseUrl = appUrlConfig.getConfigUrl("BASE");
            url = baseUrl + CommonUtilities.TEMPLE_ARTICLE_URL;
        } else if (type.equals(ALWAR_SECTION)) {
            String baseUrl = appUrlConfig.getConfigUrl("BASE");
            url = baseUrl + CommonUtilities.ALWAR_ARTICLE_URL;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String saveCache = obj.getString("saveDataInCache");
                        // "Y" means every row is stored (description rows under data, modification
                        // times under mdyOn) and the fragment is told to update instead of being
                        // handed text directly.
                        if (saveCache.equalsIgnoreCase("Y")) {
                            JSONArray articleArr = obj.getJSONArray("data");
                            JSONArray articleTimeArr = obj.getJSONArray("mdyOn");
                            int articleArrSize = articleArr.length();
                            int articleTimeArrSize = articleTimeArr.length();
                            dbOperation.openSqliteDB();
                            // Each data row carries its own language, code, refId and version, so
                            // one answer can fill rows for several languages or pages.
                            for (int i = 0; i < articleArrSize; i++) {
                                ArticleDescription articleDescription = new ArticleDescription();
                                JSONObject itm = articleArr.getJSONObject(i);
                                articleDescription.setArticleDescLang(itm.getString("lang"));
                                articleDescription.setArticleDescMenuCode(itm.getString("menuCode"));
                                articleDescription.setArticleDescRefId(itm.getInt("refId"));
                                articleDescription.setArticleDescVersionCode(itm.getInt("vCode"));

                                if (type.equals(TEMPLE_SECTION)) {
                                    articleDescription.setArticleDescData(itm.getString("tData"));
                                    dbOperation.InsertArticleDescriptionData(articleDescription);
                                } else if (type.equals(ALWAR_SECTION)) {
                                    articleDescription.setArticleDescData(itm.getString("aDesc"));
                                    dbOperation.InsertAlwarDescriptionData(articleDescription);
                                }
                            }

                            for (int j = 0; j < articleTimeArrSize; j++) {
                                ArticleDescription articleDescription = new ArticleDescription();
                                JSONObject thisJsonObj = articleTimeArr.getJSONObject(j);
                                articleDescription.setArticleDescLang(thisJsonObj.getString("lang"));
                                articleDescription.setArticleDescMenuCode(thisJsonObj.getString("menuCode"));
                                articleDescription.setArticleDescRefId(thisJsonObj.getInt("refId"));
                                // dTime is the stored timestamp that LoadDescription later
                                // compares with SERVER_CURRENT_TIME to decide when the cache is
                                // stale.
                                articleDescription.setArticleDescTime(thisJsonObj.getLong("dTime"));
                                if (type.equals(TEMPLE_SECTION)) {
                                    dbOperation.InsertArticleDescriptionDataTime(articleDescription);
                                } else if (type.equals(ALWAR_SECTION)) {
                                    dbOperation.InsertAlwarDescriptionDataTime(articleDescription);
                                }
                            }
                            dbOperation.closeSqliteDB();
                            // Nothing is signalled to the fragment when the answer held no
                            // description rows, even though timestamp rows may have been written.
                            if (articleArrSize > 0) {
                                UpdateDescription(saveCache);
                            }
                        } else {
                            // Uncached answers show only the first data row directly; an empty
                            // data array makes getJSONObject(0) throw, which lands in the catch
                            // below and calls ErrorStatus.
                            JSONArray articleArr = obj.getJSONArray("data");
                            JSONObject itm = articleArr.getJSONObject(0);

                            if (articleArr.length() > 0) {
                                UpdateDescription(saveCache);
                                DescriptionFrag contentFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
                                if (contentFrag != null) {
                                    String content = "";
                                    if (type.equals(TEMPLE_SECTION)) {
                                        content = itm.getString("tData");
                                    } else if (type.equals(ALWAR_SECTION)) {
                                        content = itm.getString("aDesc");
                                    } else {
                                        return;
                                    }
                                    contentFrag.buildList(content);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorStatus();
                    }
                } else {
                    ErrorStatus();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorStatus();
            }
        }) {
            // Volley calls this when it builds the POST body; version comes from the value
            // LoadDescription or Reset last stored.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                AppDetails appDetails = new AppDetails(NativeActivity.this);
                map.put("appDetails", appDetails.getAppDetails());
                map.put("refId", String.valueOf(refId));
                map.put("code", code);
                map.put("dataVersion", String.valueOf(version));
                return map;
            }
        };
        // Requests are queued under the "TEMPLE_DATA_ONLINE" tag on the shared Volley queue.
        VolleyNetworkRequest.getInstance(this).addToRequestQueue(stringRequest, "TEMPLE_DATA_ONLINE");
    }

    /**
     * Maps slider steps 0 to 3 to offsets 0, 2, 4 and 6, so step 2 gives 4; any other value gives
     * 0.
     */
    public int getTextSize(int size) {
        int resultSize = 0;
        switch (size) {
            case 0:
                resultSize = 0;
                break;
            case 1:
                resultSize = 2;
                break;
            case 2:
                resultSize = 4;
                break;
            case 3:
                resultSize = 6;
                break;
        }
        return resultSize;
    }

    /**
     * Hands the last known bookmark state back to the caller so it can refresh its list, then
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("isBookmarked", isBookmarked);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Applies the saved theme before setContentView so the layout inflates with it, then restores
     * identifiers, prepares the toolbar and adds the content fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        ChangeAppTheme.ChangeTheme(pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX), this);
        // Status bar colour and task description colour need Lollipop or later, so older devices
        // keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), null, ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            this.setTaskDescription(taskDesc);
        }

        this.setContentView(R.layout.native_view);
        dbController = new DBController();
        // Saved state is read before intent extras so a recreated activity keeps its page; both
        // sources use the same keys and the same "N"/"Y" flag checks.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type");
            isLocalNotification = savedInstanceState.getString("isLocalNotification");
            isNotificationListing = savedInstanceState.getString("isNotificationListing");
            showBookmark = savedInstanceState.getString("canShowFav").equalsIgnoreCase("Y");
            // Database pages need code, refId and title, while local notifications need only
            // contentId, so just one group is restored.
            if (isLocalNotification.equalsIgnoreCase("N")) {
                refId = savedInstanceState.getInt("refId");
                title = savedInstanceState.getString("title");
                code = savedInstanceState.getString("code");
            } else {
                contentId = savedInstanceState.getInt("contentId");
            }
            if (isNotificationListing.equalsIgnoreCase("Y")) {
                notificationFavData = savedInstanceState.getString("notificationFavData");
            }
        } else {
            Bundle bundle = getIntent().getExtras();
            type = bundle.getString("type");
            isLocalNotification = bundle.getString("isLocalNotification");
            isNotificationListing = bundle.getString("isNotificationListing");
            showBookmark = bundle.getString("canShowFav").equalsIgnoreCase("Y");
            if (isLocalNotification.equalsIgnoreCase("N")) {
                code = bundle.getString("code");
                refId = bundle.getInt("refId");
                title = bundle.getString("title");
            } else {
                contentId = bundle.getInt("contentId");
            }
            if (isNotificationListing.equalsIgnoreCase("Y")) {
                notificationFavData = bundle.getString("notificationFavData");
            }
        }

        // The notification JSON is turned into the item that the bookmark menu and archive calls
        // work on; if parsing fails, the item stays null and the bookmark stays hidden.
        if (!notificationFavData.isEmpty()) {
            try {
                JSONObject itm = new JSONObject(notificationFavData);
                notificationListItem = new NotificationListItem();
                notificationListItem.setTitle(itm.optString("nTitle"));
                notificationListItem.setDesc(itm.optString("nDesc"));
                notificationListItem.setRefId(Integer.parseInt(itm.optString("refId")));
                notificationListItem.setStrDate(itm.optString("pDate"));
                notificationListItem.setNotificationData((itm.getJSONObject("promoData")).toString());
                notificationListItem.setNotificationListContent(itm.toString());
                notificationListItem.setCanShowFav(itm.optString("canShowFav"));
                notificationListItem.setCType(itm.optString("cType"));
                notificationListItem.setVersionCode(Integer.parseInt(itm.optString("vCode")));
                notificationListItem.setCanUpdateData(itm.optString("canUpdateData"));
                notificationListItem.setThumbImg(itm.optString("tImg"));
                canUpdateData = itm.optString("canUpdateData");
            } catch (JSONException | NumberFormatException e) {
                notificationListItem = null;
                e.printStackTrace();
            }
        }

        dbOperation = new DBOperation(this);
        if (optionsMenu != null) {
            onPrepareOptionsMenu(optionsMenu);
        }
        // Language falls back to "en" and is passed to every database lookup and archive call.
        appLang = pref.getString("APP_LANG", "en");

        //Initializing Toolbar and setting it as the actionbar
        Toolbar mToolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.app_name_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the default title set just above with the page title; local notifications set
        // their own later in SetTempleData.
        getSupportActionBar().setTitle(this.title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The analytics label uses the mapped size, so a saved step 3 is reported as "SIZE_6".
        int textSize = getTextSize(pref.getInt("FONT_SIZE", 0));

        //Google Analytic Event/Page
        GoogleAnalyticsApp analyticsApp = new GoogleAnalyticsApp(this);
        analyticsApp.TrackGoogleAnalyticsEvent("Font_Size", "button_press", "SIZE_" + textSize, 0L);
        analyticsApp.TrackGoogleAnalytics("SCREEN_" + code);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment contentFrag = fragmentManager.findFragmentByTag("CONTENT_FRAG");
        // After recreation the fragment manager restores the fragment under the same tag, so it is
        // only added on a first launch and never twice.
        if (contentFrag == null) {
            fragmentManager.beginTransaction().add(R.id.content_container, DescriptionFrag.newInstance(), "CONTENT_FRAG").commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_font:
                OpenFontDialog();
                return true;
            case R.id.action_select_report:
                FlagAlertBox();
                return true;
            case R.id.action_select_bookmark:
                addToBookmarks(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inflates the menu afresh each time it is prepared and keeps a reference to it; the bookmark shows
     * only when the caller allowed it and a notification item exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.font_menu, menu);
        optionsMenu = menu;
        MenuItem bookmark_menu = menu.findItem(R.id.action_select_bookmark);
        // The icon is set before the visibility rules, so the field isBookmarked is fresh even
        // when the item ends up hidden.
        updateFavStatus(bookmark_menu);
        bookmark_menu.setVisible(showBookmark);

        if (notificationListItem == null) {
            bookmark_menu.setVisible(false);
        }
        return true;
    }

    /**
     * Keys match those read in onCreate; canShowFav is stored as "Y" or "N" because onCreate
     * compares it as a string.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
        outState.putInt("contentId", contentId);
        outState.putInt("refId", refId);
        outState.putString("title", title);
        outState.putString("code", code);
        outState.putString("isLocalNotification", isLocalNotification);
        outState.putString("isNotificationListing", isNotificationListing);
        outState.putString("notificationFavData", notificationFavData);
        outState.putInt("adFS", 0);
        outState.putInt("adBanner", 0);
        outState.putString("canShowFav", showBookmark ? "Y" : "N");
    }

    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Reads the archived state from the database, stores it in the field that onBackPressed
     * returns to the caller, and picks the filled or outlined bookmark icon to match.
     */
    public void updateFavStatus(MenuItem item) {
        if (notificationListItem != null) {
            dbOperation.openSqliteDB();
            boolean isBookmarked = dbOperation.isNotificationArchived(notificationListItem, appLang);
            this.isBookmarked = isBookmarked;
            item.setIcon((isBookmarked) ? R.mipmap.menu_bookmark : R.mipmap.menu_bookmark_border);
            dbOperation.closeSqliteDB();
        }
    }
}
