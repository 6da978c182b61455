/*
 * Shows a remote page in a WebView with a toolbar, an optional share button, a bookmark toggle and
 * a content report dialog. onCreate reads its settings from the saved state or the launching
 * intent. When the launch came from a notification listing, it builds a NotificationListItem from
 * JSON. It then wires the JavaScript bridges and either calls LoadPage or shows the error panel,
 * depending on connectivity. LoadPage fills the URL placeholders, installs a WebViewClient that
 * routes links by marker text, and loads the page. The report item runs FlagAlertBox →
 * ReportIdJson → SendReport; the bookmark item toggles the database entry, and onBackPressed hands
 * isBookmarked back to the caller.
 */
package com.dranevia.divyadesam.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.model.NotificationListItem;
import com.dranevia.divyadesam.utils.AppDetails;
import com.dranevia.divyadesam.utils.AppUrlConfig;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.GoogleAnalyticsApp;
import com.dranevia.divyadesam.utils.LoadLocalScripts;
import com.dranevia.divyadesam.utils.MyJavaScriptInterface;
import com.dranevia.divyadesam.utils.NetworkUtil;
import com.dranevia.divyadesam.utils.VolleyNetworkRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    /**
     * "Y" when the launch came from a notification listing; only then is notificationFavData read
     * from the extras or the saved state.
     */
    private String isNotificationListing;
    /**
     * Page address; LoadPage overwrites it with the placeholder-substituted form, so later retries
     * and the saved state use the substituted address.
     */
    private String url;
    private String title;
    /**
     * Text for the floating share button; the page sets it through the content bridge, and the
     * promo string replaces it when null or empty.
     */
    private String shareStr;
    /**
     * "Y" shows the floating share button; any other value hides it.
     */
    private String canShare = "N";
    /**
     * Read from "canShowFav"; the bookmark menu item shows only when this is true and
     * notificationListItem exists.
     */
    private boolean showBookmark;
    /**
     * Non-null while a load's spinner is live; onPageFinished clears it so the next LoadPage
     * creates a fresh one.
     */
    private ProgressDialog progressDialog;

    private LinearLayout onloaderror;
    private TextView tryagain;
    private WebView webView;

    /**
     * Last bookmark state read from the database by updateFavStatus; returned to the caller on
     * back press, and false if it was never read.
     */
    private boolean isBookmarked;
    private String appLang;

    /**
     * Theme index from preferences, substituted for [VTHEME] in the URL.
     */
    private int colorIndex;



    /**
     * Set by onPrepareOptionsMenu so that onCreate can re-prepare the menu if one already exists.
     */
    private Menu optionsMenu;
    private GoogleAnalyticsApp analyticsApp;
    private DBOperation dbOperation;
    private LoadLocalScripts localScripts;
    private SharedPreferences preferences;
    /**
     * Reference id from the launch extras, sent as refId in every report.
     */
    private int refId;

    /**
     * Raw notification JSON; stays empty unless the launch came from a notification listing, which
     * keeps notificationListItem null.
     */
    private String notificationFavData = "";
    private NotificationListItem notificationListItem = null;


    /**
     * Matches the whole string against the platform phone pattern; FlagAlertBox adds its own
     * length bounds on top.
     */
    private boolean isNumberValid(String number) {

        return Patterns.PHONE.matcher(number).matches();
    }

    /**
     * Builds and shows the report dialog: four reason checkboxes, a comment box tied to the Others
     * checkbox, and email and phone fields. The positive button's handling is attached after show,
     * so a failed check leaves the dialog open with its input intact.
     */
    public void FlagAlertBox() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View alertLayout = getLayoutInflater().inflate(R.layout.artical_report_layout, null);

        alertDialog.setView(alertLayout);
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setCancelable(true);
        alertDialog.setTitle(R.string.app_name_title);

        CheckBox wrongInfo = alertLayout.findViewById(R.id.wrong_info_btn);
        wrongInfo.setText(getResources().getString(R.string.wrong_information_tm));

        CheckBox textIssue = alertLayout.findViewById(R.id.text_issue_btn);
        textIssue.setText(getResources().getString(R.string.text_issue_tm));

        CheckBox wrongImg = alertLayout.findViewById(R.id.wrong_img_btn);
        wrongImg.setText(getResources().getString(R.string.image_problem_tm));

        CheckBox others = alertLayout.findViewById(R.id.others_btn);
        others.setText(getResources().getString(R.string.others_text_tm));


        final EditText comment_edit = alertLayout
                .findViewById(R.id.comment_text);

        comment_edit.setHint(getResources().getString(R.string.report_title_text_tm));

        final EditText email_edit = alertLayout
                .findViewById(R.id.email_text);

        email_edit.setHint(getResources().getString(R.string.email_hint_text_tm));

        final EditText phoneNumber = alertLayout.findViewById(R.id.phone_number);
        phoneNumber.setHint(getResources().getString(R.string.phone_num_hint_tm));

        comment_edit.setMaxLines(4);
        email_edit.setMaxLines(2);

        final TextView text_note = alertLayout.findViewById(R.id.text_note);
        text_note.setText(getResources().getString(R.string.note_desc_tm));

        final TextView note = alertLayout.findViewById(R.id.note);
        note.setText(getResources().getString(R.string.text_note_tm));

        // The comment box follows the Others checkbox, because a comment is only required, and
        // only sent, for that reason.
        others.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked)
                    comment_edit.setVisibility(View.VISIBLE);
                else
                    comment_edit.setVisibility(View.GONE);
            }
        });


        alertDialog.setNegativeButton(getResources().getString(R.string.report_cancel_btn_tm), null);

        // Passing null only creates the button; the real click handling is attached after show
        // below.
        alertDialog.setPositiveButton(getResources().getString(R.string.report_ok_btn_tm), null);

        final AlertDialog alert = alertDialog.create();

        // Resize mode lets the soft keyboard shrink the dialog instead of covering the input
        // fields.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alert.show();


        // getButton returns the button only after show. Replacing its listener stops the dialog's
        // automatic dismiss on click, so the dialog closes only through alert.dismiss on valid
        // input.
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                String commentText = comment_edit.getText().toString();

                String email = email_edit.getText().toString();
                String phone = phoneNumber.getText().toString();

                // Checks run in order and the first failure shows its toast: no reason, Others
                // without a comment, empty email, malformed email, then phone. The phone is
                // optional, but when given it must match the pattern and be 8 to 25 characters, so
                // "1234567" fails on length.
                if (!wrongInfo.isChecked() && !textIssue.isChecked() && !wrongImg.isChecked() && !others.isChecked())
                    ShowToast(getResources().getString(R.string.select_reports_tm));
                else if (commentText.isEmpty() && others.isChecked())
                    ShowToast(getResources().getString(R.string.fill_comments_tm));
                else if (email.isEmpty())
                    ShowToast(getResources().getString(R.string.fill_email_tm));
                else if (!isEmailValid(email_edit.getText()))
                    ShowToast(getResources().getString(R.string.email_not_valid_tm));
                else if(!phone.isEmpty() && (!isNumberValid(phone) || phone.length() < 8 || phone.length() > 25))
                    ShowToast(getResources().getString(R.string.num_not_valid_tm));
                else {
                    // The JSON goes as a string form parameter; the dialog closes at once, and the
                    // server's answer arrives later as a toast.
                    SendReport(ReportIdJson(wrongInfo, textIssue, wrongImg, others, commentText, email, phone).toString());
                    alert.dismiss();
                }
            }

        });
        // Both buttons take the theme's accent color, which can only be set once show has created
        // them.
        positiveButton.setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));
        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));
    }

    /**
     * Shows the WebView, hides the error panel, ensures a spinner, installs the link-routing
     * client, fills the placeholders and loads url. Called from onCreate and from the try-again
     * button.
     */
    public void LoadPage() {
        webView.setVisibility(View.VISIBLE);
        onloaderror.setVisibility(View.GONE);


        // A dialog left from an unfinished earlier load is reused rather than stacked.
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            progressDialog.setCancelable(true);
        }

        // Handle the special link markers (#share, #blank, #store, #self, #inappblank, #inappself)
        webView.setWebViewClient(new WebViewClient() {

            // Left empty, so subresource loads trigger nothing here.
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            // Dismisses and clears the spinner so that the null check in LoadPage builds a new one
            // next time; exceptions while dismissing are only printed.
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Any load error shows the offline panel, and loading about:blank clears the
                // failed page out of the hidden WebView.
                setErrorView();
                view.loadUrl("about:blank");

            }
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // LoadLocalScripts may answer a request from local data; a null answer lets the
                // WebView fetch it normally.
                WebResourceResponse returnResponse = localScripts.getLocalSCripts(url);
                if (returnResponse == null) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    return returnResponse;
                }
            }

            // Routes each link by marker text found anywhere in the URL. Returning true stops the
            // WebView from loading the URL; returning false lets it load in place. Only #self and
            // #inappself return false, so every other URL is handled here and not loaded,
            // including plain links with no marker.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Intent i;

                // For "hello%23world#share", the marker is removed and %23 is turned back into
                // '#', so "hello#world" is shared. This local shareStr shadows the field, so the
                // floating button's text is unchanged.
                if (url.contains("#share")) {
                    String shareStr = url.replace("#share", "");
                    shareStr = shareStr.replace("%23", "#");
                    analyticsApp.TrackGoogleAnalyticsEvent("PROMO_WEB",
                            "button_press", "SHARE_PROMO_WEB", 0);
                    startActivity(new Intent(android.content.Intent.ACTION_SEND)
                            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareStr));
                    return true;
                }

                // The marker is stripped and the rest opens outside the app. There is no return,
                // so the later checks still run on the stripped URL before the final return true.
                if (url.contains("#blank")) {
                    url = url.replace("#blank", "");
                    analyticsApp.TrackGoogleAnalyticsEvent("PROMO_WEB",
                            "link_click", url, 0);
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }

                if (url.contains("#store")) {
                    url = url.replace("#store", "");
                    url = url.replace("http://", "");
                    url = url.replace("/", "");
                    analyticsApp.TrackGoogleAnalyticsEvent("PROMO_WEB",
                            "link_click", url, 0);
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + url)));
                }

                // Stripping the marker affects only the local copy sent to analytics; returning
                // false lets the WebView continue loading the original URL in place.
                if (url.contains("#self")) {
                    url = url.replace("#self", "");
                    analyticsApp.TrackGoogleAnalyticsEvent("PROMO_WEB",
                            "link_click", url, 0);

                    return false;
                }

                // Same handling as #blank, but with no analytics event.
                if (url.contains("#inappblank")) {
                    url = url.replace("#inappblank", "");
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }

                // Loads in place like #self, but with no analytics event.
                if (url.contains("#inappself")) {
                    url = url.replace("#inappself", "");
                    return false;
                }

                return true;
            }
        });
        // Placeholders get runtime values. With version code 12, theme index 3 and language "en",
        // "v=[V]&t=[VTHEME]&l=[LANG]" becomes "v=12&t=3&l=en". Because url is overwritten, a retry
        // keeps the first values, including the [DT] time in milliseconds.
        AppDetails appDetails = new AppDetails(this);
        url = url.replace("[V]", String.valueOf(appDetails.getAppVersionCode()));
        url = url.replace("[DT]", String.valueOf(System.currentTimeMillis()));
        url = url.replace("[NW]", appDetails.getNetworkType());
        url = url.replace("[VTHEME]", String.valueOf(colorIndex));
        url = url.replace("[APILEVEL]", String.valueOf(Build.VERSION.SDK_INT));
        url = url.replace("[LANG]", appLang);

        webView.loadUrl(url);
    }

    /**
     * Collects the checked reasons as codes 1 to 4. With the first and third boxes checked, the
     * list prints "[1, 3]"; the brackets and spaces are then stripped to give "1,3".
     */
    public JSONObject ReportIdJson(CheckBox wrongInfo, CheckBox textIssue, CheckBox wrongImg, CheckBox others,
                                   String comments, String email, String phone) {
        JSONObject report = null;
        ArrayList options = new ArrayList();

        try {
            report = new JSONObject();
            if (wrongInfo.isChecked())
                options.add("1");
            if (textIssue.isChecked())
                options.add("2");
            if (wrongImg.isChecked())
                options.add("3");
            // The comment is kept only when Others is checked; for any other selection it is sent
            // as an empty string.
            if (others.isChecked())
                options.add("4");
            else
                comments = "";
            report.put("options", options.toString().replace("[", "").replace("]", "").replace(" ", ""));
            report.put("comment", comments);
            report.put("emailId", email);
            report.put("contact", phone);
            report.put("refId", String.valueOf(refId));
            // Fixed values tag the report as coming from this screen: menuCode "WA" and contentId
            // "0".
            report.put("menuCode", "WA");
            report.put("contentId", String.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Posts the report JSON as form field "feedBack" to the BASE config URL plus the feedback
     * path, then toasts the outcome.
     */
    public void SendReport(final String reportJson) {

        AppUrlConfig urlConfig = new AppUrlConfig(this);
        String finalUrl = urlConfig.getConfigUrl("BASE")+CommonUtilities.ARTICLE_FEEDBACK;

        StringRequest reportRequest = new StringRequest(Request.Method.POST, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject responseObj = new JSONObject(response);

                        // Result "S" maps to the success toast and "F" to the failure toast. Any
                        // other value shows nothing, and an unparsable body is only printed.
                        if (responseObj.getString("result").equalsIgnoreCase("S"))
                            ShowToast(getResources().getString(R.string.report_success_text_tm));
                        else if (responseObj.getString("result").equalsIgnoreCase("F"))
                            ShowToast(getResources().getString(R.string.report_failure_text_tm));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error, the toast depends on current connectivity: a network-problem
                // message when the device reports ONLINE, otherwise the no-internet message.
                if (NetworkUtil.getConnectivityStatusString(getApplicationContext()).equalsIgnoreCase("ONLINE"))
                    ShowToast(getResources().getString(R.string.network_problem));
                else
                    ShowToast(getResources().getString(R.string.no_internet));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("feedBack", reportJson);
                return params;
            }
        };
        // Queued under the "FEEDBACK" tag on the shared Volley queue.
        VolleyNetworkRequest.getInstance(this).addToRequestQueue(reportRequest, "FEEDBACK");
    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void ShowToast(String mess) {
        Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles the notification's archived state for the current language, then re-reads it through
     * updateFavStatus so the icon and isBookmarked match the database. Does nothing when no
     * notification item was built.
     */
    public void addToBookmarks(MenuItem item){
        if(notificationListItem != null){
            dbOperation.openSqliteDB();
            if (dbOperation.isNotificationArchived(notificationListItem, appLang))
                dbOperation.deleteNotificationArchived(notificationListItem.getRefId(), appLang);
            else
                dbOperation.insertNotificationArchive(notificationListItem, appLang);
            dbOperation.closeSqliteDB();
            updateFavStatus(item);
        }
    }
    @Override
    public void onBackPressed() {
        // Returns the launching intent as the result with isBookmarked added, so the caller can
        // see whether the item ended up bookmarked. The toolbar's up arrow also routes here.
        Intent intent = getIntent();
        intent.putExtra("isBookmarked",isBookmarked);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored theme index goes to ChangeAppTheme before setContentView inflates the layout.
        int theme = preferences.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX);
        ChangeAppTheme.ChangeTheme(theme, this);


        // On Lollipop and later, the status bar and the recents entry take the theme's dark
        // primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), null, ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            setTaskDescription(taskDesc);
        }

        setContentView(R.layout.webview_layout);


        // Saved state and launch extras use the same keys, so a recreated activity resumes with
        // the same page, title and flags.
        if (savedInstanceState != null) {

            isNotificationListing = savedInstanceState.getString("isNotificationListing");
            showBookmark = savedInstanceState.getString("canShowFav").equalsIgnoreCase("Y");
            url = savedInstanceState.getString("url");
            refId = savedInstanceState.getInt("refId");
            title = savedInstanceState.getString("title");
            canShare = savedInstanceState.getString("textShare");
            if( isNotificationListing.equalsIgnoreCase("Y"))
                notificationFavData  = savedInstanceState.getString("notificationFavData");
        } else {
            Bundle bundle = getIntent().getExtras();
            isNotificationListing = bundle.getString("isNotificationListing");
            showBookmark = bundle.getString("canShowFav").equalsIgnoreCase("Y");
            url = bundle.getString("url");
            refId = bundle.getInt("refId");
            title = bundle.getString("title");
            canShare = bundle.getString("textShare");
            if(isNotificationListing.equalsIgnoreCase("Y"))
                notificationFavData = bundle.getString("notificationFavData");
        }

        dbOperation = new DBOperation(this);

        // Maps the short JSON keys onto the item. refId and vCode arrive as strings and are parsed
        // to int; promoData is stored as JSON text, and the whole object is kept as the listing
        // content.
        if(!notificationFavData.isEmpty()){
            try {
                JSONObject data = new JSONObject(notificationFavData);
                notificationListItem = new NotificationListItem();
                notificationListItem.setTitle(data.optString("nTitle"));
                notificationListItem.setDesc(data.optString("nDesc"));
                notificationListItem.setRefId(Integer.parseInt(data.optString("refId")));
                notificationListItem.setStrDate(data.optString("pDate"));
                notificationListItem.setNotificationData(data.getJSONObject("promoData").toString());
                notificationListItem.setNotificationListContent(data.toString());
                notificationListItem.setCanShowFav(data.optString("canShowFav"));
                notificationListItem.setCType(data.optString("cType"));
                notificationListItem.setVersionCode(Integer.parseInt(data.optString("vCode")));
                notificationListItem.setCanUpdateData(data.optString("canUpdateData"));
                notificationListItem.setThumbImg(data.optString("tImg"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // optionsMenu is only set in onPrepareOptionsMenu, so this runs only if a menu was
        // prepared earlier on this instance.
        if(optionsMenu != null)
            onPrepareOptionsMenu(optionsMenu);


        final Toolbar toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // colorIndex re-reads the THEME_INDEX key used for the theme. appLang defaults to "en" and
        // scopes both the bookmarks and the [LANG] placeholder.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        colorIndex = preferences.getInt("THEME_INDEX",CommonUtilities.DEFAULT_THEME_INDEX);
        appLang = preferences.getString("APP_LANG", "en");

        analyticsApp = new GoogleAnalyticsApp(this);
        analyticsApp.TrackGoogleAnalytics("WEBVIEW");

        FloatingActionButton fab = findViewById(R.id.webview_share);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Falls back to the app promo string when the page never supplied share text.
                shareStr = (shareStr != null && !shareStr.isEmpty()) ? shareStr : getString(R.string.app_promo_url);
                startActivity(new Intent(android.content.Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,shareStr));
            }
        });
        fab.setVisibility(canShare.equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);

        localScripts = new LoadLocalScripts(this);

        webView = findViewById(R.id.webViewID);

        // Uses hardware layers from KitKat on and software rendering below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page scripts reach the two bridges as the globals webPages and content;
        // content.setShareText sets the floating button's text.
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "webPages");
        webView.addJavascriptInterface(new MyContentShareInterface(this), "content");
        onloaderror = findViewById(R.id.onloaderror);

        tryagain = findViewById(R.id.tryagain);
        // Retry reloads only when connectivity reports ONLINE; otherwise the error panel stays.
        tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtil.getConnectivityStatusString(WebViewActivity.this).equalsIgnoreCase("ONLINE")) {
                    LoadPage();
                } else {
                    setErrorView();
                }
            }
        });


        // The first load uses the same online check as the retry button.
        if (NetworkUtil.getConnectivityStatusString(this).equalsIgnoreCase("ONLINE"))
            LoadPage();
        else
            setErrorView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sets the bookmark icon from the database as soon as the menu exists.
        getMenuInflater().inflate(R.menu.font_menu, menu);
        updateFavStatus(menu.findItem(R.id.action_select_bookmark));
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes a spinner that is still showing before the activity goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the bookmark and report items are handled here; other items, including home, fall
        // through to the default handling.
        switch (id){
            case R.id.action_select_bookmark :
                addToBookmarks(item);
                return true;

            case R.id.action_select_report :
                FlagAlertBox();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The bookmark item shows only when showBookmark is true and a notification item was built;
     * the font item is always hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu optionsMenu) {
        super.onPrepareOptionsMenu(optionsMenu);
        this.optionsMenu = optionsMenu;
        MenuItem itemBookmark = optionsMenu.findItem(R.id.action_select_bookmark);
        itemBookmark.setVisible(showBookmark);
        optionsMenu.findItem(R.id.action_select_font).setVisible(false);
        if(notificationListItem == null) {
            itemBookmark.setVisible(false);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the keys that onCreate reads back, with url already placeholder-substituted. adFS
        // and adBanner are written as 0 and are not read by this class.
        super.onSaveInstanceState(outState);

        outState.putString("url",url);
        outState.putString("title",title);
        outState.putString("textShare",canShare);
        outState.putInt("adFS",0);
        outState.putInt("adBanner",0);
        outState.putString("isNotificationListing",isNotificationListing);
        outState.putString("notificationFavData",notificationFavData);
        outState.putString("canShowFav",showBookmark?"Y":"N");
        outState.putInt("refId",refId);

    }

    /**
     * Runs both when offline and on any page load error, and always shows the no-internet message
     * with the retry label.
     */
    public void setErrorView() {
        webView.setVisibility(View.GONE);
        onloaderror.setVisibility(View.VISIBLE);
        TextView setErrorMsg = findViewById(R.id.set_error_msg);
        setErrorMsg.setText(R.string.no_internet);
        tryagain.setText(R.string.tryagain);
    }

    /**
     * Does nothing without a notification item, leaving the icon from the menu resource. Otherwise
     * it sets isBookmarked from the database and picks the filled or outline icon.
     */
    public void updateFavStatus(MenuItem item) {
        if (notificationListItem != null) {
            dbOperation.openSqliteDB();
            isBookmarked = dbOperation.isNotificationArchived(notificationListItem, appLang);
            item.setIcon(isBookmarked ? R.mipmap.menu_bookmark : R.mipmap.menu_bookmark_border);
            dbOperation.closeSqliteDB();
        }
    }


    /**
     * Bridge exposed to page JavaScript as "content"; its method writes straight into the
     * activity's shareStr field.
     */
    public class MyContentShareInterface {
        Context context;
        MyContentShareInterface(Context c) {
            this.context = c;
        }
        @JavascriptInterface
        public void setShareText(String text) {
            // Null or empty text resets the share text to the app promo string instead of clearing
            // it.
            shareStr = (text == null || text.isEmpty()) ? getString(R.string.app_promo_url) : text;
        }

    }
}
