/*
 * Shows the mangalasanam song list for one temple entry, picked by refId, menu code and app
 * language, and opens a song's description when a row is tapped. When isLocalNotification is "N",
 * onCreate calls LoadDescription. That method shows any cached JSON from the local database and
 * asks the server only when the cache is missing or older than the expiry window. The server reply
 * either rewrites the SQLite cache and redraws from it, or is shown directly without being stored.
 * listArray is shared with the adapter, so each rebuild changes it in place and then notifies the
 * adapter. Load failures go through ErrorStatus, whose retry button repeats the request.
 */
package com.dranevia.divyadesam.temples;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.BaseActivity;
import com.dranevia.divyadesam.adapter.MangalasanamAdapter;
import com.dranevia.divyadesam.database.DBController;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.model.ArticleDescription;
import com.dranevia.divyadesam.model.DashboardItem;
import com.dranevia.divyadesam.songs.SongDescriptionActivity;
import com.dranevia.divyadesam.utils.AppDetails;
import com.dranevia.divyadesam.utils.AppUrlConfig;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.GoogleAnalyticsApp;
import com.dranevia.divyadesam.utils.NetworkUtil;
import com.dranevia.divyadesam.utils.VolleyNetworkRequest;
import com.dranevia.divyadesam.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MangalasanamListActivity extends BaseActivity {
    /**
     * refId and menuCode, together with appLang, select the record both in the local database and
     * on the server. version is the cached data version that LoadDescription reads and
     * getOnlineTempleDescription sends as dataVersion.
     */
    private int refId, version;
    private String title, menuCode, appLang;
    /**
     * This same list instance is handed to the adapter in onCreate. The code here only clears it
     * or appends to it in place, each time followed by notifyDataSetChanged.
     */
    private ArrayList<DashboardItem> listArray = new ArrayList<DashboardItem>();
    private SharedPreferences pref;
    private RecyclerView recylerview;
    private MangalasanamAdapter adapter;
    private LinearLayout errorTextContainer;
    private ProgressBar progressBar;
    private DBController dbController;
    private View bannerholder;
    /**
     * Starts as "N", but onCreate always overwrites it from the saved state or the intent extras.
     */
    private String isLocalNotification="N";
    private TextView total_songs;
    private GoogleAnalyticsApp analyticsApp;
    /**
     * Created only in LoadDescription. The caching branch of getOnlineTempleDescription opens it,
     * so LoadDescription has to run before any server request.
     */
    private DBOperation dbOperation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default preferences supply the theme index and language here, and later the server time
        // and expiry window used by LoadDescription.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        int themeIdx = pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX);
        appLang = pref.getString("APP_LANG", "en");
        // Runs before setContentView, so any theme it sets is already in force when the layout
        // inflates.
        ChangeAppTheme.ChangeTheme(themeIdx, this);
        // setStatusBarColor and TaskDescription colours need API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), null, ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            setTaskDescription(taskDescription);
        }
        setContentView(R.layout.mangalasanam_layout);

        errorTextContainer = findViewById(R.id.onloaderror);

        // On recreation, the values stored by onSaveInstanceState take priority over the launching
        // intent.
        if (savedInstanceState != null) {
            refId = savedInstanceState.getInt("refId");
            title = savedInstanceState.getString("title");
            menuCode = savedInstanceState.getString("code");
            isLocalNotification=savedInstanceState.getString("isLocalNotification");
        } else {
            Bundle bundle = getIntent().getExtras();
            // A missing refId extra becomes 0.
            refId = bundle.getInt("refId", 0);
            title = bundle.getString("title");
            menuCode = bundle.getString("code");
            isLocalNotification=bundle.getString("isLocalNotification");
        }

        progressBar = findViewById(R.id.progressBar);
        total_songs = findViewById(R.id.total_songs);
        analyticsApp=new GoogleAnalyticsApp(this);
        bannerholder = findViewById(R.id.bannerholder);

        dbController = new DBController();
        Toolbar toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow goes through onBackPressed, so it also returns RESULT_OK.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recylerview = findViewById(R.id.article_recylerview);
        recylerview.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recylerview.setHasFixedSize(true);

        adapter = new MangalasanamAdapter(this, listArray);

        recylerview.setAdapter(adapter);

        // Only "N" starts a load. Any other value leaves the list empty and sends no request.
        if(isLocalNotification.equalsIgnoreCase("N")) {
            LoadDescription();
        }

        // A tapped row passes its own code and file name, plus this screen's title and the type
        // MANGALASANAM, to SongDescriptionActivity under request code 102.
        adapter.AdpaterOnItemClickListener(new MangalasanamAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DashboardItem dashboardItem) {
                Intent intent = new Intent(MangalasanamListActivity.this, SongDescriptionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("code", dashboardItem.getMangalasanamObjCode());
                bundle.putString("title", title);
                bundle.putString("fName",dashboardItem.getMangalasanamFileName());
                bundle.putString("type","MANGALASANAM");
                bundle.putString("isLocalNotification","N");
                intent.putExtras(bundle);
                startActivityForResult(intent, 102);
            }
        });
    }

    /**
     * Posts refId, menu code and the cached version to the temple article endpoint. It then either
     * caches the reply or shows it directly, and sends null replies, parse errors and network
     * errors to ErrorStatus().
     */
    private void getOnlineTempleDescription() {
        AppUrlConfig appUrlConfig=new AppUrlConfig(this);
        String appBaseUrl=appUrlConfig.getConfigUrl("BASE");

        // The endpoint path is appended to the BASE address from AppUrlConfig.
        String Url = appBaseUrl + CommonUtilities.TEMPLE_ARTICLE_URL;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // "Y" means the server wants the reply stored. Both the "data"
                                // rows (content and version code) and the "mdyOn" rows
                                // (timestamps) are written before anything is redrawn.
                                if (jsonObj.getString("saveDataInCache").equalsIgnoreCase("Y")) {
                                    JSONArray articles = jsonObj.getJSONArray("data");
                                    JSONArray templeLastLoaded = jsonObj.getJSONArray("mdyOn");
                                    int art_lgth = articles.length();
                                    int temple_ll_lgth = templeLastLoaded.length();

                                    // The database is opened once around both insert loops and
                                    // closed before UpdateDescription reads through DBController.
                                    dbOperation.openSqliteDB();
                                    for (int i = 0; i < art_lgth; i++) {
                                        ArticleDescription articleDescription = new ArticleDescription();
                                        JSONObject jsonObject = articles.getJSONObject(i);
                                        articleDescription.setArticleDescLang(jsonObject.getString("lang"));
                                        articleDescription.setArticleDescMenuCode(jsonObject.getString("menuCode"));
                                        articleDescription.setArticleDescData(jsonObject.getString("tData"));
                                        articleDescription.setArticleDescRefId(jsonObject.getInt("refId"));
                                        articleDescription.setArticleDescVersionCode(jsonObject.getInt("vCode"));
                                        dbOperation.InsertArticleDescriptionData(articleDescription);
                                    }
                                    for (int i = 0; i < temple_ll_lgth; i++) {
                                        ArticleDescription articleDescription = new ArticleDescription();
                                        JSONObject jsonObject = templeLastLoaded.getJSONObject(i);
                                        articleDescription.setArticleDescLang(jsonObject.getString("lang"));
                                        articleDescription.setArticleDescMenuCode(jsonObject.getString("menuCode"));
                                        articleDescription.setArticleDescRefId(jsonObject.getInt("refId"));
                                        articleDescription.setArticleDescTime(jsonObject.getLong("dTime"));
                                        dbOperation.InsertArticleDescriptionDataTime(articleDescription);
                                    }
                                    dbOperation.closeSqliteDB();
                                    // This shows the freshly written cache without asking the
                                    // server again, whatever its stamp.
                                    UpdateDescription();
                                } else {
                                    // Only the first "data" element is used, and its tData is
                                    // shown without being saved. The clear is needed because
                                    // LoadDescription may already have shown cached rows, which
                                    // would otherwise be duplicated.
                                    JSONArray templeData = jsonObj.getJSONArray("data");
                                    JSONObject tdata = templeData.getJSONObject(0);
                                    listArray.clear();
                                    buildList(tdata.getString("tData"));
                                }
                            } catch (JSONException e) {
                                // Falls back to ErrorStatus(), which leaves any cached list on
                                // screen.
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
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                AppDetails appDetails = new AppDetails(MangalasanamListActivity.this);
                params.put("appDetails", appDetails.getAppDetails());
                params.put("refId", String.valueOf(refId));
                params.put("code", menuCode);
                params.put("dataVersion", String.valueOf(version));
                return params;
            }
        };

        // Adding request to request queue
        VolleyNetworkRequest.getInstance(this).
                addToRequestQueue(stringRequest, "TEMPLE_DATA");
    }

    /**
     * Shows an error only when nothing is cached for this menu code, refId and language. When a
     * cached copy exists, a failed refresh leaves that list visible with no message. The message
     * wording depends on whether NetworkUtil reports "ONLINE".
     */
    public void ErrorStatus() {
        String articleData=dbController.getLocalTempleDescription(this,menuCode,refId,appLang);
        if(articleData == null || articleData.isEmpty()){
            String networkStatus=NetworkUtil.getConnectivityStatusString(this);
            if(networkStatus.equalsIgnoreCase("ONLINE")){
                ErrorStatus(getResources().getString(R.string.network_problem));
            } else{
                ErrorStatus(getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Hides the spinner and shows the error panel with msg. The retry listener is set again on
     * every call, replacing the previous one.
     */
    public void ErrorStatus(String msg) {
        progressBar.setVisibility(View.GONE);
        errorTextContainer.setVisibility(View.VISIBLE);
        TextView network_error_msg = findViewById(R.id.set_error_msg);
        network_error_msg.setText(msg);
        TextView tryAgain = findViewById(R.id.tryagain);
        tryAgain.setText(getResources().getString(R.string.tryagain));

        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error panel stays visible during the retry until buildList receives data and
                // hides it.
                progressBar.setVisibility(View.VISIBLE);
                getOnlineTempleDescription();
            }
        });
    }

    /**
     * Must run first among the loaders because it creates dbOperation and sets version. It draws
     * the cached list straight away, then decides whether to call the server.
     */
    public void LoadDescription() {
        dbOperation = new DBOperation(this);

        // Stale rows for this refId and language are removed before the timestamp and content are
        // read.
        dbController.deleteTempleJunkDataByCode(this,refId,appLang);

        dbOperation.openSqliteDB();
        HashMap<String, String> hashMap = dbOperation.ArticleDescDataTimeStamp(menuCode, refId, appLang);
        // Records this temple as visited with the flag "R" while the database is open.
        dbOperation.setVisitedTemple(refId,"R");
        dbOperation.closeSqliteDB();

        // Both values arrive as strings in the map and are parsed here, so the map must contain
        // numeric "localTimeStamp" and "version" entries.
        long localTimeStamp = Long.parseLong(hashMap.get("localTimeStamp"));
        String articleData=dbController.getLocalTempleDescription(this,menuCode,refId,appLang);
        version = Integer.parseInt(hashMap.get("version"));

        if (articleData != null && !articleData.isEmpty()) {
            // Without stored preferences, server time is 0 and the window is 600. With a positive
            // local stamp the difference is then negative, so no request is made.
            long serverCurrentTime = pref.getLong("SERVER_CURRENT_TIME", 0);
            long dataExpDuration = pref.getLong("DATA_EXPIRE_DURATION", 600);

            buildList(articleData);
            // Skips the network when the cache is younger than the window. For example, server
            // time 10000 and stamp 9500 give 500 ≤ 600, so there is no call, while a stamp of 9000
            // gives 1000 > 600 and a fetch. A stamp of 0 always fetches.
            if((serverCurrentTime - localTimeStamp) <= dataExpDuration  && localTimeStamp != 0) {
                //No Network Calls
            } else {
                getOnlineTempleDescription();
            }
        } else {
            getOnlineTempleDescription();
        }
    }

    /**
     * Redraws from the cache just written. The list is cleared and the adapter notified before
     * rebuilding, so no old rows remain. An empty cache leads buildList to show the error panel.
     */
    public void UpdateDescription(){
        recylerview.removeAllViews();
        listArray.clear();
        adapter.notifyDataSetChanged();
        buildList(dbController.getLocalTempleDescription(this,menuCode,refId,appLang));
    }

    /**
     * Appends the rows parsed from jsonData to listArray without clearing it, so callers clear
     * first. Null or empty input shows the same connectivity-based error as ErrorStatus().
     */
    public void buildList(String jsonData) {
        if(jsonData != null && !jsonData.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            errorTextContainer.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                int total_cnt=jsonObject.getInt("totalCount");
                total_songs.setVisibility(View.VISIBLE);
                // The heading shows the server-given totalCount, for example "<total_songs text> -
                // 12". It is not the number of rows parsed below.
                total_songs.setText(getResources().getString(R.string.total_songs)+" - "+total_cnt);
                JSONArray mangalasanam = jsonObject.getJSONArray("list");
                int art_lgth = mangalasanam.length();

                for (int i = 0; i < art_lgth; i++) {
                    JSONObject obj = mangalasanam.getJSONObject(i);
                    DashboardItem dashboardItem = new DashboardItem();
                    dashboardItem.setMangalasanamName(obj.getString("name"));
                    dashboardItem.setMangalasanamCount(obj.getInt("tCount"));
                    dashboardItem.setMangalasanamFileName(obj.getString("fName"));
                    dashboardItem.setMangalasanamObjCode(obj.getString("code"));
                    listArray.add(dashboardItem);
                }
                adapter.notifyDataSetChanged();
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            String networkStatus=NetworkUtil.getConnectivityStatusString(this);
            if(networkStatus.equalsIgnoreCase("ONLINE")){
                ErrorStatus(getResources().getString(R.string.network_problem));
            } else{
                ErrorStatus(getResources().getString(R.string.no_internet));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of request 102 gets no handling here beyond the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // appLang and version are not saved, because onCreate and LoadDescription read them again
        // from preferences and the database.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("refId", refId);
        savedInstanceState.putString("title", title);
        savedInstanceState.putString("code", menuCode);
        savedInstanceState.putString("isLocalNotification", isLocalNotification);
    }

    @Override
    public void onBackPressed() {
        // Every exit, through the back key or the toolbar, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        finish();//finishing activity
    }
}
