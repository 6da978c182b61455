/*
 * Shows the menu screen for one alwar. It takes refId and title from the saved state or the launch
 * extras, then reads that alwar's "ALWAR_INDEX" JSON for the chosen language from SQLite and keeps
 * only the menu entries whose "canList" is "Y". The same JSON supplies the banner image, which is
 * loaded through Universal Image Loader, and the promotion action that PromotionFunction runs
 * later. Tapping a row logs an analytics event and opens one of four screens, chosen by the
 * entry's code, with request code 101. The theme from preferences is applied before the layout is
 * inflated.
 */
package com.dranevia.divyadesam.alwar;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.adapter.ArticleIndexAdapter;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.model.ArticleIndexItem;
import com.dranevia.divyadesam.songs.SongsListActivity;
import com.dranevia.divyadesam.temples.ArticleDescriptionActivity;
import com.dranevia.divyadesam.utils.AppUrlConfig;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.GoogleAnalyticsApp;
import com.dranevia.divyadesam.utils.PromoFunction;
import com.dranevia.divyadesam.utils.ShareThisApp;
import com.dranevia.divyadesam.utils.WrapContentLinearLayoutManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlwarIndexActivity extends AppCompatActivity {

    private View bannerholder;
    /**
     * Holds only the listable menu entries, in JSON order; it is filled once in onCreate before
     * the adapter receives it.
     */
    private ArrayList<ArticleIndexItem> indexItems = new ArrayList<>();
    /**
     * Host prefix that replaces the "[IMG_HOSTNAME]" placeholder in the banner path; it must be
     * set before setBannerImage runs.
     */
    private String IMG_PATH;
    private String title;
    private int refId;
    /**
     * Holds the "action" object with "actionType" and "data"; it stays null if parsing stops
     * before that key is read.
     */
    private JSONObject action;
    private GoogleAnalyticsApp analyticsApp;
    private SharedPreferences pref;
    /**
     * Starts empty so setBannerImage still gets a string when the JSON fails before "bImg" is
     * read.
     */
    private String bImg = "";
    private ImageView check_toggle;

    /**
     * Runs the promotion action loaded with the alwar data
     */
    public void PromotionFunction(View v) {
        // Does nothing if action was never set, which happens when the index JSON failed to parse
        // before "action" was read.
        if (action == null) {
            return;
        }
        try {
            // getString throws JSONException when a key is missing, so a partial action object is
            // logged and ignored.
            String type = action.getString("actionType");
            String data = action.getString("data");
            // An action type of "NO", in any letter case, means there is no promotion to run.
            if (!type.equalsIgnoreCase("NO")) {
                PromoFunction promoFunction = new PromoFunction();
                promoFunction.setPromotion(type, data, AlwarIndexActivity.this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller before closing; the toolbar navigation button also
        // routes here.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        int theme = pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX);
        ChangeAppTheme.ChangeTheme(theme, this);
        // Status bar colour and the recents task colour both come from the theme's
        // colorPrimaryDark and need API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ChangeAppTheme.getThemeColor(AlwarIndexActivity.this, R.attr.colorPrimaryDark));
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), null, ChangeAppTheme.getThemeColor(AlwarIndexActivity.this, R.attr.colorPrimaryDark));
            setTaskDescription(td);
        }

        setContentView(R.layout.article_index_layout);

        // The language code, defaulting to "en", selects which language row of the alwar data is
        // read.
        String appLang = pref.getString("APP_LANG", "en");
        analyticsApp = new GoogleAnalyticsApp(AlwarIndexActivity.this);

        //Getting the url values
        AppUrlConfig templeUrlConfig = new AppUrlConfig(this);
        IMG_PATH = templeUrlConfig.getConfigUrl("IMG");


        // Restored state takes priority over the launch intent; on first launch the intent is
        // expected to carry extras, and refId falls back to 0 when the key is absent.
        if (savedInstanceState != null) {
            refId = savedInstanceState.getInt("refId");
            title = savedInstanceState.getString("title");
        } else {
            Bundle extras = getIntent().getExtras();
            refId = extras.getInt("refId", 0);
            title = extras.getString("title");
        }

        bannerholder = findViewById(R.id.bannerholder);

        check_toggle = findViewById(R.id.check_toggle);
        check_toggle.setVisibility(View.GONE);

        TextView visit_desc = findViewById(R.id.visit_desc);
        visit_desc.setText(R.string.heading);

        //Getting the alwar menu from database
        DBOperation dbOperation = new DBOperation(AlwarIndexActivity.this);
        // The database is opened only for this single query and closed straight after, on the main
        // thread.
        dbOperation.openSqliteDB();
        String indexData = dbOperation.getAlwarDataByRefId(appLang, refId, "ALWAR_INDEX");
        dbOperation.closeSqliteDB();

        try {

            // Any missing key throws and ends the loop, but entries added before it stay. For
            // example, if the third listable entry lacks "caption", the first two are still shown
            // and the rest are dropped.
            JSONObject dataObject = new JSONObject(indexData);
            bImg = dataObject.getString("bImg");
            action = dataObject.getJSONObject("action");
            //looping through All the alwar menu
            JSONArray menuListArray = dataObject.getJSONArray("menuList");
            ArticleIndexItem indexItem;
            JSONObject menuObject;
            for (int i = 0; i < menuListArray.length(); i++) {
                menuObject = menuListArray.getJSONObject(i);
                indexItem = new ArticleIndexItem();
                // Entries whose "canList" is anything other than "Y" are skipped, and the item
                // built for them is discarded.
                if (menuObject.getString("canList").equalsIgnoreCase("Y")) {
                    indexItem.setArticleIndexItemCode(menuObject.getString("code"));
                    indexItem.setArticleIndexItemImage(menuObject.getString("icon"));
                    indexItem.setArticleIndexItemName(menuObject.getString("caption"));
                    // Temple id and temple code are read only when "tId" exists; if "tId" is
                    // present without "tCode", getString throws and parsing stops here. The
                    // AVADHARATHALAM branch later uses the temple id.
                    if (menuObject.has("tId")) {
                        indexItem.setArticleIndexTempleId(menuObject.getInt("tId"));
                        indexItem.setArticleIndexTempleMenuCode(menuObject.getString("tCode"));
                    }
                    // Every item carries the alwar's refId, which feeds the analytics label and
                    // the extras of three branches.
                    indexItem.setArticleIndexItemRefId(refId);
                    indexItems.add(indexItem);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Setting the banner image
        setBannerImage(bImg);

        Toolbar toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set after setDisplayHomeAsUpEnabled so the menu icon replaces the default up arrow.
        toolbar.setNavigationIcon(R.mipmap.menu_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        RecyclerView article_recylerview = findViewById(R.id.index_recylerview);
        article_recylerview.setLayoutManager(new WrapContentLinearLayoutManager(this));
        article_recylerview.setHasFixedSize(true);
        //Creating the instance of ArticleIndexAdapter
        ArticleIndexAdapter adapter = new ArticleIndexAdapter(AlwarIndexActivity.this, indexItems);
        article_recylerview.setAdapter(adapter);
        adapter.AdpaterOnArticleIndexClickListener(new ArticleIndexAdapter.OnArticleIndexClickListener() {
            @Override
            public void onItemClick(ArticleIndexItem item) {

                //Analytics Event Begin
                analyticsApp.TrackGoogleAnalyticsEvent("Alwar", "button_press", item.getArticleIndexItemRefId() + "_" + item.getArticleIndexItemCode(), 0L);
                //Analytics Event End
                Intent intent;
                Bundle extras;

                // Codes are compared ignoring case. Only these four codes open a screen.
                if (item.getArticleIndexItemCode().equalsIgnoreCase("ALWAR_HISTORY")) {
                    intent = new Intent(AlwarIndexActivity.this, AlwarDescriptionActivity.class);
                    extras = new Bundle();
                    extras.putString("code", item.getArticleIndexItemCode());
                    extras.putInt("refId", item.getArticleIndexItemRefId());
                    extras.putString("title", title);
                    extras.putString("isLocalNotification", "N");
                } else if (item.getArticleIndexItemCode().equalsIgnoreCase("AVADHARATHALAM")) {
                    intent = new Intent(AlwarIndexActivity.this, ArticleDescriptionActivity.class);
                    extras = new Bundle();
                    extras.putString("code", "HISTORY");
                    extras.putInt("refId", item.getArticleIndexTempleId());
                    String title = item.getArticleIndexItemName();
                    extras.putString("title", title);
                    extras.putString("isLocalNotification", "N");
                } else if (item.getArticleIndexItemCode().equalsIgnoreCase("ALWAR_SONGS")) {
                    intent = new Intent(AlwarIndexActivity.this, SongsListActivity.class);
                    extras = new Bundle();
                    extras.putString("code", item.getArticleIndexItemCode());
                    extras.putInt("refId", item.getArticleIndexItemRefId());
                    extras.putString("title", item.getArticleIndexItemName());
                    // The "type" extra tells the songs list which listing to show for this alwar.
                    extras.putString("type", "SONGS_DASHBOARD");

                } else if (item.getArticleIndexItemCode().equalsIgnoreCase("ALWAR_KOVIL")) {
                    intent = new Intent(AlwarIndexActivity.this, AlwarTempleListActivity.class);
                    extras = new Bundle();
                    extras.putInt("refId", item.getArticleIndexItemRefId());
                    extras.putString("title", item.getArticleIndexItemName());
                } else {
                    // Unknown codes start no activity, although the analytics event above has
                    // already been sent.
                    return;
                }

                intent.putExtras(extras);
                // Each of the screens opened here is started with request code 101.
                startActivityForResult(intent, 101);
            }
        });

        ShareThisApp shareApp = new ShareThisApp(this);
        shareApp.InitShare();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // refId and title are the only values onCreate needs to rebuild the screen; the menu is
        // reloaded from the database.
        savedInstanceState.putInt("refId", refId);
        savedInstanceState.putString("title", title);
    }

    /**
     * Setting Banner image
     */
    public void setBannerImage(String image) {

        // IMG_PATH must be non-null here, because String.replace throws on a null replacement.
        String bannerImg = image
                .replace("[IMG_HOSTNAME]", IMG_PATH)
                .trim();

        ImageView collapse_image_container = findViewById(R.id.collapse_image_container);

        // ImageLoader is a process-wide singleton, so this configuration takes effect only if no
        // earlier init happened. The disk cache is 40 × 1024 × 1024 = 41,943,040 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(AlwarIndexActivity.this)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCacheSize(40 * 1024 * 1024)
                .build();

        ImageLoader loader = ImageLoader.getInstance();

        if (!loader.isInited())
            loader.init(config);

        // The placeholder is shown while loading, for an empty URI and on failure. RGB_565 stores
        // 2 bytes per pixel instead of 4 for ARGB_8888.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageViewAware imageAware = new ImageViewAware(collapse_image_container, false);
        // Loads asynchronously; the placeholder stays in place until the bitmap arrives.
        loader.displayImage(bannerImg, imageAware, defaultOptions);

    }
}
