/*
 * Shows one Alwar description inside a DescriptionFrag tagged "CONTENT_FRAG", applying the saved
 * theme, font size and rate-us bookkeeping first. onCreate takes refId, code and title either from
 * the launching intent or from saved state, then adds the fragment once. SetAlwarData leads to
 * LoadDescription, which shows text from the local database at once and calls
 * getOnlineAlwarDescription when that copy is missing or stale. The server reply either goes into
 * the database and triggers UpdateDescription, or is shown straight away without storing; failures
 * fall back to ErrorStatus. A separate report dialog validates the user's input and posts it as
 * JSON through SendReport.
 */
package com.dranevia.divyadesam.alwar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlwarDescriptionActivity  extends AppCompatActivity {


    /**
     * refId and code together identify the description; they key the local database reads and the
     * server requests, and they survive recreation through onSaveInstanceState.
     */
    private int refId;
    private String code;
    private String title;
    private View bannerholder;
    private Fragment fragment;
    private DBController dbController;
    private int fontProgressBar;
    /**
     * Only LoadDescription creates this, and the caching branch of getOnlineAlwarDescription uses
     * it, so LoadDescription must run before that response arrives.
     */
    private DBOperation dbOperation;
    /**
     * "N" marks a normal launch carrying refId, code and title; any other value means only
     * contentId was supplied, and SetAlwarData then loads nothing.
     */
    private String isLocalNotification = "N";
    private LinearLayout content_container;
    private int contentId = 0;
    private SharedPreferences pref;
    private String appLang;
    /**
     * Parsed from the local database in LoadDescription or set by Reset, then sent to the server
     * as "dataVersion" with the next description request.
     */
    int dataVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        int themeIndex = pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX);
        // Called before setContentView, so any theme it applies is already in place when the
        // layout is inflated.
        ChangeAppTheme.ChangeTheme(themeIndex, AlwarDescriptionActivity.this);
        // setStatusBarColor and TaskDescription exist only from Lollipop on, so older devices keep
        // their default bars.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name),null,ChangeAppTheme.getThemeColor(this,R.attr.colorPrimaryDark));
            this.setTaskDescription(taskDesc);
        }
        setContentView(R.layout.content_layout);
        content_container = findViewById(R.id.content_container);

        // Reads pref, so it has to stay after pref is assigned.
        setRateUsSettings();

        //Getting Font Size
        fontProgressBar = pref.getInt("FONT_SIZE",0);

        //Getting database controller instance
        dbController = new DBController();

        bannerholder =findViewById(R.id.bannerholder);
        // The keys read here match those written in onSaveInstanceState, and the same N/other
        // split as a first launch decides which ones are used.
        if(savedInstanceState !=null){
            isLocalNotification = savedInstanceState.getString("isLocalNotification");
            if(isLocalNotification.equalsIgnoreCase("N")){
                refId   = savedInstanceState.getInt("refId");
                title   = savedInstanceState.getString("title");
                code    = savedInstanceState.getString("code");
            }
            else{
                contentId = savedInstanceState.getInt("contentId");
            }
        }
        else{
            // On a first launch the intent extras supply the values; a normal launch needs "code",
            // "refId" and "title", any other launch only "contentId".
            Bundle bundle       =  getIntent().getExtras();
            isLocalNotification = bundle.getString("isLocalNotification");
            if(isLocalNotification.equalsIgnoreCase("N")){
                code    = bundle.getString("code");
                refId   = bundle.getInt("refId");
                title   = bundle.getString("title");
            }
            else{
                contentId = bundle.getInt("contentId");
            }
        }

        //Getting App Default Language
        appLang = pref.getString("APP_LANG","en");

        Toolbar toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The second setTitle overrides the first, so the bar shows the description title rather
        // than the app title.
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //Get Google Analytics Event for Font Size
        int fontSize = getTextSize(pref.getInt("FONT_SIZE",0));
        fontProgressBar = pref.getInt("FONT_SIZE",0);
        GoogleAnalyticsApp googleAnalyticsApp = new GoogleAnalyticsApp(this);
        googleAnalyticsApp.TrackGoogleAnalyticsEvent("Font_Size", "button_press", "SIZE_" + fontSize, 0);
        googleAnalyticsApp.TrackGoogleAnalytics("SCREEN_"+code);
        FragmentManager fm =getSupportFragmentManager();
        // Looking the fragment up by tag means a fragment restored after recreation is reused
        // instead of a second one being added; every other method finds it by the same tag.
        fragment = fm.findFragmentByTag("CONTENT_FRAG");

        if (fragment == null) {
            fm.beginTransaction().add(R.id.content_container, DescriptionFrag.newInstance(),"CONTENT_FRAG").commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.font_menu, menu);
        // updateFavStatus always hides the bookmark item on this screen.
        MenuItem item =  menu.findItem(R.id.action_select_bookmark);
        updateFavStatus(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the font and report items are handled here; every other item goes to the
        // superclass.
        switch(id) {
            case R.id.action_select_font:
                //OPEN FONT SIZE DIALOG
                OpenFontDialog();
                return true;
            case R.id.action_select_report:
                //OPEN DIALOG BOX TO REPORT
                FlagAlertBox();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * matches() needs the whole text to fit the email pattern, not just a part of it.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isNumberValid(String number) {
        return Patterns.PHONE.matcher(number).matches();
    }
    /**
     * OPENS A FLAG DIALOG BOX FOR SEND FEEDBACK
     * */
    public void FlagAlertBox(){
        // Builds the report dialog; the positive button's real handler is attached after show() so
        // that a failed validation leaves the dialog open instead of closing it automatically.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.artical_report_layout, null);
        builder.setView(view);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setCancelable(true);
        builder.setTitle(R.string.app_name_title);

        CheckBox wrongInfoBox    = view.findViewById(R.id.wrong_info_btn);
        wrongInfoBox.setText(getResources().getString(R.string.wrong_information_tm));

        CheckBox textIssueBox    = view.findViewById(R.id.text_issue_btn);
        textIssueBox.setText(getResources().getString(R.string.text_issue_tm));

        CheckBox wrongImgBox     = view.findViewById(R.id.wrong_img_btn);
        wrongImgBox.setText(getResources().getString(R.string.image_problem_tm));

        CheckBox othersBox       = view.findViewById(R.id.others_btn);
        othersBox.setText(getResources().getString(R.string.others_text_tm));

        EditText commentText     = view.findViewById(R.id.comment_text);
        commentText.setHint(getResources().getString(R.string.report_title_text_tm));

        EditText emailText       = view.findViewById(R.id.email_text);
        emailText.setHint(getResources().getString(R.string.email_hint_text_tm));


        EditText phoneText       = view.findViewById(R.id.phone_number);
        phoneText.setHint(getResources().getString(R.string.phone_num_hint_tm));

        commentText.setMaxLines(4);
        emailText.setMaxLines(2);

        TextView textNoteDesc   = view.findViewById(R.id.text_note);
        textNoteDesc.setText(getResources().getString(R.string.note_desc_tm));

        TextView textNote       =view.findViewById(R.id.note);
        textNote.setText(getResources().getString(R.string.text_note_tm));

        // The comment box is visible only while "Others" is checked, which matches the rule that a
        // comment is required only for that option.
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

        builder.setNegativeButton(getResources().getString(R.string.report_cancel_btn_tm), null);
        // Passing null here keeps the builder from adding its own dismissing handler; the
        // validating listener is set further down.
        builder.setPositiveButton(getResources().getString(R.string.report_ok_btn_tm), null);
        AlertDialog dialog = builder.create();
        // Resize mode lets the dialog shrink when the keyboard opens, so the input fields stay
        // reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        // getButton returns the button only once the dialog has been shown, which is why this
        // follows show().
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String CommentTxt = commentText.getText().toString();
                String EmailTxt   = emailText.getText().toString();
                String PhoneTxt   = phoneText.getText().toString();

                // Checks run in a fixed order and the first failure shows its toast: at least one
                // box checked, a comment when Others is checked, a non-empty and valid email, then
                // an optional phone that, if given, must fit Patterns.PHONE and be 8 to 25
                // characters long.
                if(!wrongInfoBox.isChecked() && !textIssueBox.isChecked() && !wrongImgBox.isChecked() &&!othersBox.isChecked()) {
                    ShowToast(getResources().getString(R.string.select_reports_tm));
                } else if(CommentTxt.isEmpty() && othersBox.isChecked()) {
                    ShowToast(getResources().getString(R.string.fill_comments_tm));
                } else if(EmailTxt.isEmpty()) {
                    ShowToast(getResources().getString(R.string.fill_email_tm));
                } else if(!isEmailValid(emailText.getText())) {
                    ShowToast(getResources().getString(R.string.email_not_valid_tm));
                } else if(!PhoneTxt.isEmpty() && !isNumberValid(PhoneTxt)) {
                    ShowToast(getResources().getString(R.string.num_not_valid_tm));
                } else if(!PhoneTxt.isEmpty() && (PhoneTxt.length() < 8 || PhoneTxt.length() > 25)) {
                    ShowToast(getResources().getString(R.string.num_not_valid_tm));
                } else {
                    // This is the only path that closes the dialog, and it runs only after every
                    // check has passed.
                    SendReport(ReportIdJson(wrongInfoBox,textIssueBox,wrongImgBox,othersBox,CommentTxt,EmailTxt,PhoneTxt).toString());
                    dialog.dismiss();
                }
            }
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ChangeAppTheme.getThemeColor(this,R.attr.colorAccent));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));
    }


    /**
     * Checked boxes become codes 1 to 4 in box order; for example, wrong info plus Others gives
     * the list [1, 4], whose text "[1, 4]" is stripped to "1,4". The comment is cleared unless
     * Others is checked, and refId and code are sent as strings. Any exception is printed and the
     * object built so far is returned.
     */
    public JSONObject ReportIdJson(CheckBox wrongInfoBox,CheckBox textIssueBox,CheckBox wrongImgBox,CheckBox othersBox,String comment,String email,String phone ){
        JSONObject jsonObject    = null;
        ArrayList<String> reportArrList = new ArrayList<>();
        try {
            jsonObject  = new JSONObject();
            if(wrongInfoBox.isChecked())
                reportArrList.add("1");
            if(textIssueBox.isChecked())
                reportArrList.add("2");
            if(wrongImgBox.isChecked())
                reportArrList.add("3");
            if(othersBox.isChecked())
                reportArrList.add("4");
            else
                comment = "";
            jsonObject.put("options", reportArrList.toString().replace("[", "").replace("]", "").replace(" ", ""));
            jsonObject.put("comment",comment);
            jsonObject.put("emailId",email);
            jsonObject.put("contact",phone);
            jsonObject.put("refId",String.valueOf(refId));
            jsonObject.put("menuCode",String.valueOf(code));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Replaces the keys that the next local read and the next server request use; title and the
     * action bar are left unchanged.
     */
    public void Reset(int dataVersion, String code, int refId) {
        this.dataVersion = dataVersion;
        this.code = code;
        this.refId = refId;
    }

    /**
     * Sending Reports to the Server
     * */
    public void SendReport(final String feedBackText){
        // Posts to the BASE url with a single form field "feedBack" holding the JSON text from
        // ReportIdJson.
        AppUrlConfig appUrlConfig = new AppUrlConfig(this);
        String baseurl = appUrlConfig.getConfigUrl("BASE");
        String url = baseurl+CommonUtilities.ARTICLE_FEEDBACK;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                if(response!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a result of "S" or "F" produces a toast; any other value, a missing
                        // key or an unparsable body is printed or ignored without telling the
                        // user.
                        if(jsonObject.getString("result").equalsIgnoreCase("S")){
                            ShowToast(getResources().getString(R.string.report_success_text_tm));
                        } else if(jsonObject.getString("result").equalsIgnoreCase("F")){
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
                // The error toast is chosen by current connectivity: "ONLINE" means the request
                // failed for another reason, any other status means there is no internet
                // connection.
                String networkStatus = NetworkUtil.getConnectivityStatusString(getApplicationContext());
                if(networkStatus.equalsIgnoreCase("ONLINE")){
                    ShowToast(getResources().getString(R.string.network_problem));
                } else {
                    ShowToast(getResources().getString(R.string.no_internet));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("feedBack", feedBackText);
                return params;
            }
        };
        VolleyNetworkRequest.getInstance(this).addToRequestQueue(postRequest, "FEEDBACK");
    }

    /**
     * Does nothing until the fragment exists. Otherwise it reads the stored version and timestamp,
     * shows any local text at once and refreshes from the server only when that copy is stale;
     * with no local text it always fetches.
     */
    public void LoadDescription(){
        DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
        if (descriptionFrag != null) {
            dbOperation     = new DBOperation(this);
            dbController.deleteAlwarJunkDataByCode(this,refId,appLang,"ALWAR_INDEX");

            // The database is opened only around the timestamp query and closed again before the
            // version and timestamp are parsed.
            dbOperation.openSqliteDB();
            HashMap<String,String> dbDataArray  = dbOperation.AlwarDescDataTimeStamp(code, refId, appLang);
            dbOperation.closeSqliteDB();
            // This version is the one the next getOnlineAlwarDescription call sends.
            dataVersion             = Integer.parseInt(dbDataArray.get("version"));
            long localTimeStamp     = Long.parseLong(dbDataArray.get("localTimeStamp"));

            //Fetch Data from inner memory DB
            String articleDescArr = null;

            articleDescArr = dbController.getLocalAlwarDescription(this, code, refId, appLang);

            if (articleDescArr != null && !articleDescArr.isEmpty()) {
                long currentTime = pref.getLong("SERVER_CURRENT_TIME", 0);
                long DATA_EXPIRE_DURATION = pref.getLong("DATA_EXPIRE_DURATION", 600);
                descriptionFrag.buildList(articleDescArr);
                // Refreshes when the copy is too old or was never stamped. For example, server
                // time 10000, local stamp 9000 and duration 600 give 1000 > 600, so a fetch starts
                // while the cached text stays on screen. Without a saved duration, 600 is used.
                if((currentTime - localTimeStamp > DATA_EXPIRE_DURATION) || (localTimeStamp == 0)) {
                    getOnlineAlwarDescription();
                }
                return;
            } else {
                getOnlineAlwarDescription();
            }
        }
    }


    /**
     * OPEN FONT DIALOG BOX
     * */
    public void  OpenFontDialog(){
        int progress = pref.getInt("FONT_SIZE",0);
        SeekBar mProgressBar = new SeekBar(this);
        // Four positions from 0 to 3, matching the cases handled by getTextSize.
        mProgressBar.setMax(3);
        int paddingOfDialog = dpToPx(75);
        int paddingBottom = dpToPx(35);
        mProgressBar.setPadding(paddingOfDialog, paddingBottom, paddingOfDialog, 0);
        mProgressBar.setProgress(progress);
        FragmentManager fm =getSupportFragmentManager();
        final DescriptionFrag descriptionFrag = (DescriptionFrag) fm.findFragmentByTag("CONTENT_FRAG");

        //Alert dialog
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.font_size)).setView(mProgressBar).setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).create();

        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ChangeAppTheme.getThemeColor(this, R.attr.colorAccent));
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {

                // Every slider move resizes the fragment text and saves FONT_SIZE at once; if the
                // fragment is missing, nothing is applied or saved.
                fontProgressBar = pref.getInt("FONT_SIZE",0);
                if(descriptionFrag!=null){
                    descriptionFrag.ChangeTextSize(getTextSize(progress));
                    pref.edit().putInt("FONT_SIZE",progress).apply();
                }
            }
        });
    }

    /**
     * CONVERT DP to PX
     * */
    public static int dpToPx(int dp) {
        // Uses the system display metrics; at density 2.0, 75 dp becomes 150 px, and the int cast
        // drops any fraction.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * SHOW TOAST MESSAGE
     * */
    public void ShowToast(String text){
        Context context = getApplicationContext();
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
    public void SetActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    /**
     * Rebuilds the fragment from the local database with no staleness check or network call,
     * passing whatever comes back, including null or empty text.
     */
    public void ReadLocalData(){
        DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
        if (descriptionFrag != null) {
            String articleDescArr = dbController.getLocalAlwarDescription(this, code, refId, appLang);
            descriptionFrag.buildList(articleDescArr);
        }
    }

    /**
     * Posts appDetails, refId, code and dataVersion. When "saveDataInCache" is "Y", every data row
     * and every mdyOn row is written to the database and the fragment is refreshed; otherwise the
     * first data row's text is shown directly and nothing is stored.
     */
    public void getOnlineAlwarDescription() {
        // Keeps a reference to the activity for use inside the anonymous listeners, where this
        // would refer to the listener.
        final AlwarDescriptionActivity that = this;
        AppUrlConfig appUrlConfig = new AppUrlConfig(this);
        String baseurl = appUrlConfig.getConfigUrl("BASE");
        String url = baseurl+CommonUtilities.ALWAR_ARTICLE_URL;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                if(response!=null && !response.isEmpty()){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String saveDataInCache = jsonObject.getString("saveDataInCache");
                        if(saveDataInCache.equalsIgnoreCase("Y")) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            JSONArray mdyOn = jsonObject.getJSONArray("mdyOn");
                            int dataLength = data.length();
                            int mdyLength = mdyOn.length();
                            // Opens one connection for both insert loops and closes it after the
                            // second loop.
                            dbOperation.openSqliteDB();
                            ArticleDescription articleDesc=null;
                            for (int i = 0; i<dataLength; i++) {
                                articleDesc = new ArticleDescription();
                                JSONObject dataObj = data.getJSONObject(i);
                                articleDesc.setArticleDescLang(dataObj.getString("lang"));
                                articleDesc.setArticleDescMenuCode(dataObj.getString("menuCode"));
                                articleDesc.setArticleDescData(dataObj.getString("aDesc"));
                                articleDesc.setArticleDescRefId(dataObj.getInt("refId"));
                                articleDesc.setArticleDescVersionCode(dataObj.getInt("vCode"));
                                dbOperation.InsertAlwarDescriptionData(articleDesc);
                            }
                            // mdyOn rows carry only language, menu code, refId and a dTime value,
                            // without any description text.
                            for (int i=0; i<mdyLength; i++) {
                                articleDesc = new ArticleDescription();
                                JSONObject mdyObj = mdyOn.getJSONObject(i);
                                articleDesc.setArticleDescLang(mdyObj.getString("lang"));
                                articleDesc.setArticleDescMenuCode(mdyObj.getString("menuCode"));
                                articleDesc.setArticleDescRefId(mdyObj.getInt("refId"));
                                articleDesc.setArticleDescTime(mdyObj.getLong("dTime"));
                                dbOperation.InsertAlwarDescriptionDataTime(articleDesc);
                            }
                            dbOperation.closeSqliteDB();
                            // The fragment is told to refresh only when description rows arrived;
                            // a reply with only mdyOn rows still stores their times.
                            if(dataLength > 0) {
                                that.UpdateDescription(saveDataInCache);
                            }
                        } else {
                            // In the non-cached branch the reply's text goes straight to the
                            // fragment, after UpdatePage has received the same saveDataInCache
                            // value.
                            JSONArray data = jsonObject.getJSONArray("data");
                            JSONObject alwarObj = data.getJSONObject(0);
                            int dataLength      = data.length();
                            if(dataLength > 0) {
                                that.UpdateDescription(saveDataInCache);
                                DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
                                if (descriptionFrag != null) {
                                    descriptionFrag.buildList(alwarObj.getString("aDesc"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply is handled like a network failure, falling back to
                        // local data.
                        that.ErrorStatus();
                    }
                }
                else
                    that.ErrorStatus();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                that.ErrorStatus();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                AppDetails appDetails = new AppDetails(that);
                Map<String, String> params = new HashMap<>();
                params.put("appDetails",appDetails.getAppDetails());
                params.put("refId",String.valueOf(refId));
                params.put("code",code);
                params.put("dataVersion", String.valueOf(dataVersion));
                return params;
            }
        };
        VolleyNetworkRequest.getInstance(this).addToRequestQueue(postRequest,"TEMPLE_DATA") ;
    }

    /**
     * Calls buildList only when the local copy is null or empty, passing that same value; when
     * local text exists, whatever is already shown stays on screen.
     */
    public void ErrorStatus() {
        //Fetch Data from inner memory DB
        String articleDescArr = null;
        articleDescArr = dbController.getLocalAlwarDescription(this, code, refId, appLang);
        if(articleDescArr == null || articleDescArr.isEmpty()) {
            DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
            if (descriptionFrag != null) {
                descriptionFrag.buildList(articleDescArr);
            }
        }
    }

    /**
     * Passes the server's saveDataInCache value through to the fragment unchanged.
     */
    public void UpdateDescription(String appStatus){
        DescriptionFrag descriptionFrag = (DescriptionFrag) getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG");
        if (descriptionFrag != null) {
            descriptionFrag.UpdatePage(appStatus);
        }
    }

    /**
     * GET TEXT SIZE ACCORDING TO THE PROGRESS BAR
     * */
    public int getTextSize(int progress){
        int size = 0;
        switch(progress) {
            case 0:
                size = 0;
                break;
            case 1:
                size = 2;
                break;
            case 2:
                size = 4;
                break;
            case 3:
                size = 6;
                break;
        }

        return size;
    }


    @Override
    public void onBackPressed() {
        //Handle back button clicks here.
        setResult(Activity.RESULT_OK);
        finish();
    }


    /**
     * Every item passed in is hidden; nothing in this method reads a bookmark state.
     */
    public void updateFavStatus(MenuItem item) {
        item.setVisible(false);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("contentId",contentId);
        outState.putInt("refId",refId);
        outState.putString("title",title);
        outState.putString("code", code);
        outState.putString("isLocalNotification",isLocalNotification);
    }

    public void SetAlwarData() {
        // Only normal launches load a description here; launches that carry only contentId load
        // nothing.
        if(isLocalNotification.equalsIgnoreCase("N")) {
            LoadDescription();
        }
    }


    /**
     * Keeps the rate-us counters. On the very first run the stored time is 0, so timeElapsed
     * equals the current millis, which is past five minutes, and the count is incremented. After
     * that, the count goes up at most once per five minutes of calls. A stored VERSION_CODE of 0 or
     * one that differs from the installed code (the app was updated) resets the opt-out flag and
     * the launch count.
     */
    public void setRateUsSettings() {
        long rateLastUpdatedTime  = pref.getLong("RATE_LAST_UPDATED_TIME", 0);
        int version = pref.getInt("VERSION_CODE", 1);
        if(rateLastUpdatedTime == 0) {
            pref.edit().putLong("RATE_LAST_UPDATED_TIME", System.currentTimeMillis()).apply();
        }
        long timeElapsed = System.currentTimeMillis() - rateLastUpdatedTime;
        try {
            AppDetails appDetails = new AppDetails(this);
            int appCode  = appDetails.getAppVersionCode();
            if(version == 0 || version != appCode){
                pref.edit().putInt("VERSION_CODE", appCode).apply();
                pref.edit().putBoolean("rta_opt_out", false).apply();
                pref.edit().putInt("APP_LAUNCH_COUNT", 0).apply();
            }
            long inFiveMins = 1000 * 60 * 5;
            if(timeElapsed >= inFiveMins) {
                RateThisApp.incrementRateUsCount(this);
                pref.edit().putLong("RATE_LAST_UPDATED_TIME", System.currentTimeMillis()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

}
