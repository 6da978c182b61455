/*
 * Shows one temple's article index: it reads a refId, a title and a JSON string ("tdata") from the
 * launching intent or saved state, parses the JSON's menu list into items for a RecyclerView, and
 * loads the JSON's banner image into the collapsing header. A checkbox row stores or removes a
 * "visited" mark for the refId in a local database, and tapping an item opens one of two detail
 * activities. On back, the caller learns whether the visited mark differs from its state when the
 * screen opened. dbOperation is created only in getVisitedTemple, which onCreate calls, so
 * VisitedTemple depends on onCreate having run first.
 */
package com.dranevia.divyadesam.temples;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.BaseActivity;
import com.dranevia.divyadesam.adapter.ArticleIndexAdapter;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.fragments.VisitListFragment;
import com.dranevia.divyadesam.model.ArticleIndexItem;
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

public class ArticleIndexActivity extends BaseActivity {

    /**
     * Parsed from the index JSON's "action" object; stays null when that key is missing or parsing
     * stopped earlier.
     */
    private JSONObject action;
    private DBOperation dbOperation;
    private View bannerholder;
    private int refId;
    private String title, indexData = "", IMG_PATH, bImg = "";
    private ArrayList<ArticleIndexItem> indexItems = new ArrayList<>();
    /**
     * IS_VISITED holds the visited state read at creation and is never changed afterwards;
     * IS_VISITED_CHANGE tracks the current state after each toggle.
     */
    private boolean IS_VISITED = false, IS_VISITED_CHANGE = false;
    private GoogleAnalyticsApp analyticsApp;
    private SharedPreferences pref;
    private ImageView check_toggle;

    /**
     * Runs the promotion described by the "action" object unless its actionType is "NO" (any
     * case) or the index data had no "action". A JSON error is only logged.
     */
    public void PromotionFunction(View view) {
        if (action == null) {
            return;
        }
        try {
            String type = action.getString("actionType");
            String data = action.getString("data");
            if (!type.equalsIgnoreCase("NO")) {
                new PromoFunction().setPromotion(type, data, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the visited mark for refId: it reads the current row and then deletes it or inserts
     * it, updates the checkbox icon to match, and records the new state for onBackPressed. An
     * event is tracked only when marking visited, labelled for example "12_VISITED" for refId 12.
     */
    public void VisitedTemple() {
        dbOperation.openSqliteDB();
        boolean flag = dbOperation.getVisitedTemple(refId, "V");
        if (flag) {
            dbOperation.deleteVisitedTemple(refId, "V");
            check_toggle.setImageResource(R.drawable.check_box_outline);
            flag = false;
        } else {
            analyticsApp.TrackGoogleAnalyticsEvent("Temple", "button_press", refId + "_VISITED", 0L);
            dbOperation.setVisitedTemple(refId, "V");

            check_toggle.setImageResource(R.drawable.check_box);
            flag = true;
        }
        IS_VISITED_CHANGE = flag;
        dbOperation.closeSqliteDB();
    }

    /**
     * Creates the DBOperation that VisitedTemple later reuses, then opens the database, reads
     * whether refId has a "V" row and closes it again.
     */
    public boolean getVisitedTemple() {
        dbOperation = new DBOperation(this);
        dbOperation.openSqliteDB();
        boolean flag = dbOperation.getVisitedTemple(refId, "V");
        dbOperation.closeSqliteDB();
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent(this, VisitListFragment.class);
        // Compares the state at opening with the current state. For example, a temple that opened
        // unvisited and was toggled once gives true != false, so "Y"; toggled twice, it is back to
        // false and gives "N".
        String isVisitChange = IS_VISITED != IS_VISITED_CHANGE ? "Y" : "N";
        returnIntent.putExtra("CHANGE_DATA", isVisitChange);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is applied before setContentView so that the inflated layout picks up its
        // attributes.
        ChangeAppTheme.ChangeTheme(pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX), this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            // Sets the app name and the theme's dark primary colour on this task's entry in the
            // recents screen.
            setTaskDescription(new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), null, ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark)));
        }
        setContentView(R.layout.article_index_layout);
        analyticsApp = new GoogleAnalyticsApp(this);
        AppUrlConfig urlConfig = new AppUrlConfig(ArticleIndexActivity.this);
        IMG_PATH = urlConfig.getConfigUrl("IMG");

        Bundle extras;
        // On recreation, the saved bundle supplies all three values under the same keys that
        // onSaveInstanceState writes. Otherwise they come from the intent, where a missing refId
        // defaults to 0.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
            this.refId = savedInstanceState.getInt("refId");
        } else {
            extras = getIntent().getExtras();
            this.refId = extras.getInt("refId", 0);
        }
        this.title = extras.getString("title");
        this.indexData = extras.getString("tdata");

        bannerholder = findViewById(R.id.bannerholder);
        LinearLayout visit = findViewById(R.id.VisitedTemple);
        check_toggle = findViewById(R.id.check_toggle);
        // For these two refIds the checkbox is hidden, the description text is replaced and no
        // click listener is attached, so VisitedTemple cannot be reached from this row.
        if (refId == 107 || refId == 108) {
            check_toggle.setVisibility(View.GONE);
            TextView visit_desc = findViewById(R.id.visit_desc);
            visit_desc.setText(R.string.mukthi);
        } else {
            visit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VisitedTemple();
                }
            });
        }

        // Any missing key aborts parsing at that point: items already added are kept, and bImg
        // stays "" if it was the missing key. If "action" is missing, action stays null and
        // the banner does nothing.
        try {
            JSONObject object = new JSONObject(this.indexData);
            bImg = object.getString("bImg");
            action = object.getJSONObject("action");
            JSONArray menuList = object.getJSONArray("menuList");
            int iterateCount = menuList.length();
            // Only entries whose "canList" is "Y" (any case) become list items, and each item is
            // stamped with this screen's refId rather than a value from the JSON.
            for (int index = 0; index < iterateCount; index++) {
                JSONObject item = menuList.getJSONObject(index);
                ArticleIndexItem indexItem = new ArticleIndexItem();
                String canList = item.getString("canList");
                if (canList.equalsIgnoreCase("Y")) {
                    indexItem.setArticleIndexItemCode(item.getString("code"));
                    indexItem.setArticleIndexItemImage(item.getString("icon"));
                    indexItem.setArticleIndexItemName(item.getString("caption"));
                    indexItem.setArticleIndexItemRefId(refId);
                    indexItems.add(indexItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If "bImg" was missing, an empty string is passed, and the loader then shows the
        // placeholder for an empty URI.
        setBannerImage(bImg);
        final Toolbar toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        // The title is set after setSupportActionBar, because getSupportActionBar returns the
        // toolbar only once it has been installed.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.index_recylerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(ArticleIndexActivity.this));
        recyclerView.setHasFixedSize(true);
        ArticleIndexAdapter articleAdapter = new ArticleIndexAdapter(ArticleIndexActivity.this, indexItems);
        recyclerView.setAdapter(articleAdapter);
        // Both flags start equal to the stored state, so onBackPressed reports "N" unless a toggle
        // leaves them different. After recreation the flags are read again from the database, so
        // the state at that moment becomes the new baseline.
        boolean isVisit = getVisitedTemple();
        IS_VISITED_CHANGE = isVisit;
        IS_VISITED = isVisit;
        check_toggle.setImageResource((isVisit) ? R.drawable.check_box : R.drawable.check_box_outline);
        articleAdapter.AdpaterOnArticleIndexClickListener(new ArticleIndexAdapter.OnArticleIndexClickListener() {
            @Override
            public void onItemClick(ArticleIndexItem item) {
                // The event label joins refId and item code, for example "12_ALWAR".
                analyticsApp.TrackGoogleAnalyticsEvent("Temple", "button_press", item.getArticleIndexItemRefId() + "_" + item.getArticleIndexItemCode(), 0L);
                Intent intent = null;
                Bundle bundle = null;
                // Items whose code is "ALWAR" (any case) open the list activity, and every other
                // code opens the description activity. Both receive the same extras.
                if (item.getArticleIndexItemCode().equalsIgnoreCase("ALWAR")) {
                    intent = new Intent(ArticleIndexActivity.this, MangalasanamListActivity.class);
                    bundle = new Bundle();
                } else {
                    intent = new Intent(ArticleIndexActivity.this, ArticleDescriptionActivity.class);
                    bundle = new Bundle();
                }
                bundle.putString("code", item.getArticleIndexItemCode());
                bundle.putInt("refId", item.getArticleIndexItemRefId());
                bundle.putString("title", item.getArticleIndexItemName());
                bundle.putString("isLocalNotification", "N");
                intent.putExtras(bundle);
                // The detail screen is started for a result with request code 101.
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads back, so recreation re-parses the same JSON
        // instead of needing the intent.
        outState.putInt("refId", refId);
        outState.putString("title", title);
        outState.putString("tdata", indexData);
        // Save UI state changes to the savedInstanceState.
    }

    /**
     * Replaces the "[IMG_HOSTNAME]" token with the configured image host and trims the result
     * before loading it asynchronously into the header image.
     */
    public void setBannerImage(String url) {
        String image_url = null;
        image_url = url.replace("[IMG_HOSTNAME]", IMG_PATH).trim();
        ImageView imageView = findViewById(R.id.collapse_image_container);
        // The disk cache limit is 40 × 1024 × 1024 = 41,943,040 bytes. This configuration takes
        // effect only if the shared ImageLoader has not been initialised yet.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ArticleIndexActivity.this).tasksProcessingOrder(QueueProcessingType.FIFO).diskCacheSize(40 * 1024 * 1024) // 40 Mb
                .build();
        // ImageLoader is a process-wide singleton, so a configuration set earlier elsewhere in the
        // process stays in effect and this one is discarded.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(config);
        // The same placeholder is shown while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk, scaled exactly to the view, and decoded as RGB_565 to use
        // two bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).showImageOnLoading(R.drawable.placeholder).showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
// Load and display image asynchronously
        imageLoader.displayImage(image_url, new ImageViewAware(imageView, false), options);
    }
}
