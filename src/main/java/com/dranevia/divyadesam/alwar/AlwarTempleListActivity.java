/*
 * Lists the temples linked to one alwar, reading pages from SQLite on AsyncTasks. LoadArticles
 * fetches the first page and toggles the empty-list message. LoadMoreArticles runs from the
 * adapter's load-more callback while loadMore is "Y"; it appends a null footer row and then swaps
 * it for the next page. offsetRecordCount, pageSize and loadMore are shared between these tasks
 * and the UI thread, and every finished load sets the offset to the list size. Tapping a row opens
 * the temple index, or the donate screen when premium is needed. A "Y" result in CHANGE_DATA
 * reloads the whole list, and getItemList is the overridable query hook.
 */
package com.dranevia.divyadesam.alwar;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.adapter.ArticleListingAdapter;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.donate.CheckPremium;
import com.dranevia.divyadesam.donate.DonateActivity;
import com.dranevia.divyadesam.interfaces.OnLoadMoreListener;
import com.dranevia.divyadesam.model.ArticleItem;
import com.dranevia.divyadesam.temples.ArticleIndexActivity;
import com.dranevia.divyadesam.utils.AppUpdate;
import com.dranevia.divyadesam.utils.AppUrlConfig;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class AlwarTempleListActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Set to "Y" or "N" on the background thread after each query and read by the load-more
     * callback; an empty page turns further paging off.
     */
    private String loadMore = "Y";
    /**
     * First row of the next query; after each load it equals the number of rows already shown.
     */
    private int offsetRecordCount = 0;
    /**
     * Rows per query, normally 10; a reload enlarges it for one query, and both tasks reset it.
     */
    protected int pageSize = 10;
    private RecyclerView article_recylerview;
    private TextView nodata;
    private View bannerholder;
    private int refId;
    private String IMG_PATH, appLang, title;
    private ArticleListingAdapter adapter;
    /**
     * Defers footer insert notifications to the main looper; its pending posts are cleared in
     * onDestroy.
     */
    private Handler handler = new Handler();
    private ArrayList<ArticleItem> articleItems = new ArrayList<ArticleItem>();
    private SharedPreferences pref;
    private int VISITED_LIST_UPDATE_RESULT = 101;

    /**
     * Reloads the article list from the start
     */
    public void UpdateListData(boolean f) {
        if (f) {
            // Reloads the same number of rows in one query: with 30 rows shown, the query fetches
            // 30 from offset 0 and pageSize then returns to 10.
            pageSize = articleItems.size();
            offsetRecordCount = 0;
            // Blocks load-more while the reload runs; LoadArticles sets the flag again from its
            // result.
            loadMore = "N";
            article_recylerview.removeAllViews();
            articleItems.clear();
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
            new LoadArticles().execute();
            if (articleItems.size() != 0) {
                nodata.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the temple index, request 101, are read; the donate screen's request
        // 102 is not handled. The result intent is expected to carry CHANGE_DATA.
        if (requestCode == VISITED_LIST_UPDATE_RESULT) {
            String article_update = data.getStringExtra("CHANGE_DATA");
            if (article_update.equalsIgnoreCase("Y")) {
                UpdateListData(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        int theme = pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX);
        ChangeAppTheme.ChangeTheme(theme, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ChangeAppTheme.getThemeColor(AlwarTempleListActivity.this, R.attr.colorPrimaryDark));
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), null, ChangeAppTheme.getThemeColor(AlwarTempleListActivity.this, R.attr.colorPrimaryDark));
            setTaskDescription(td);
        }
        setContentView(R.layout.article_list_layout);

        //Getting the IMG_URL
        AppUrlConfig templeUrlConfig = new AppUrlConfig(this);
        IMG_PATH = templeUrlConfig.getConfigUrl("IMG");

        bannerholder = findViewById(R.id.bannerholder);
        //Checking for the app new updates
        AppUpdate.checkAppUpdate(AlwarTempleListActivity.this);

        nodata = findViewById(R.id.nodata);
        progressBar = findViewById(R.id.progressBar);
        appLang = pref.getString("APP_LANG", "en");

        if (savedInstanceState != null) {
            refId = savedInstanceState.getInt("refId");
            title = savedInstanceState.getString("title");
        } else {
            // refId defaults to 0 when the launch intent has no such extra.
            refId = getIntent().getIntExtra("refId", 0);
            title = getIntent().getStringExtra("title");
        }

        Toolbar toolbar = findViewById(R.id.htab_toolbar);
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

        //Setting up the Recylerview
        article_recylerview = findViewById(R.id.article_recylerview);
        article_recylerview.setLayoutManager(new WrapContentLinearLayoutManager(this));
        article_recylerview.setHasFixedSize(true);

        //Creating the new instance of ArticleListingAdapter
        adapter = new ArticleListingAdapter(this, article_recylerview, articleItems);
        //Setting the ArticleListingAdapter to Recylerview
        article_recylerview.setAdapter(adapter);

        //Loadmore function
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Starts another page only while the last query returned rows, so a single empty
                // page stops all further fetching.
                if (loadMore.equalsIgnoreCase("Y")) {
                    new LoadMoreArticles().execute();
                }
            }
        });

        // Starts the first page with offset 0 and pageSize 10.
        new LoadArticles().execute();

        //Trigger when clicked on the list item
        adapter.AdpaterOnArticleItemClickListener(new ArticleListingAdapter.OnArticleItemClickListener() {
            @Override
            public void onItemClick(ArticleItem item) {

                // Temples with refId 12 or higher need premium; for example, refId 11 opens
                // directly, while refId 12 on a non-premium install opens DonateActivity with
                // request 102.
                if (item.getArticleItemRefId() >= 12 && !CheckPremium.isPremium(getApplicationContext())) {
                    Intent intent = new Intent(AlwarTempleListActivity.this, DonateActivity.class);
                    startActivityForResult(intent, 102);
                } else {
                    //Calling Article Index Layout
                    Intent intent = new Intent(AlwarTempleListActivity.this, ArticleIndexActivity.class);
                    Bundle extras = new Bundle();
                    extras.putInt("refId", item.getArticleItemRefId());
                    extras.putString("title", item.getArticleItemName());
                    extras.putString("tdata", item.getArticleItemIndexData());
                    intent.putExtras(extras);
                    // Started with request code 101 so the returned CHANGE_DATA can trigger a
                    // reload.
                    startActivityForResult(intent, VISITED_LIST_UPDATE_RESULT);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Drops pending footer notifications so none run on the adapter after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("title", title);
        savedInstanceState.putInt("refId", refId);
    }

    /**
     * One page of the list; the temple lists by nadu and by city give their own rows.
     */
    protected ArrayList<ArticleItem> getItemList(DBOperation dbOperation, String appLang, int startLimit, int maxLimit, String hostName) {
        // startLimit is the row offset and maxLimit the page size; the image host prefix is passed
        // as hostName. The method is protected so a subclass can supply different rows for the
        // same paging.
        return dbOperation.getAlwarItemList(refId, appLang, startLimit, maxLimit, hostName);
    }

    private class LoadArticles extends AsyncTask<Void, Void, ArrayList<ArticleItem>> {
        @Override
        protected ArrayList<ArticleItem> doInBackground(Void... params) {
            //Getting the article list from database from background thread
            DBOperation dbOperation = new DBOperation(AlwarTempleListActivity.this);
            dbOperation.openSqliteDB();
            ArrayList<ArticleItem> items = getItemList(dbOperation, appLang, offsetRecordCount, pageSize, IMG_PATH);
            dbOperation.closeSqliteDB();

            // Runs on the worker thread, so loadMore is written off the main thread.
            if (items.size() == 0)
                loadMore = "N";
            else
                loadMore = "Y";

            // Undoes the enlarged page size that a reload sets, so later pages return to 10 rows.
            pageSize = 10;
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<ArticleItem> items) {
            super.onPostExecute(items);
            progressBar.setVisibility(View.GONE);
            // New rows are appended; on a reload the list was cleared beforehand, so this becomes
            // the whole list.
            if (items != null && !items.isEmpty()) {
                articleItems.addAll(items);
            }
            // The empty message depends on the total list, not this page, so it appears only when
            // nothing at all is loaded.
            if (articleItems.size() == 0) {
                TextView nodata = findViewById(R.id.nodata);
                nodata.setVisibility(View.VISIBLE);
                nodata.setText(getResources().getString(R.string.nodata));
            } else {
                TextView nodata = findViewById(R.id.nodata);
                nodata.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
            adapter.setLoaded();
            // For example, after a first page of 10 rows the next query starts at row 10.
            offsetRecordCount = articleItems.size();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public class LoadMoreArticles extends AsyncTask<Void, Void, ArrayList<ArticleItem>> {
        @Override
        protected ArrayList<ArticleItem> doInBackground(Void... params) {

            //Getting the article list from database from background thread
            DBOperation dbOperation = new DBOperation(AlwarTempleListActivity.this);
            dbOperation.openSqliteDB();
            ArrayList<ArticleItem> items = getItemList(dbOperation, appLang, offsetRecordCount, pageSize, IMG_PATH);
            dbOperation.closeSqliteDB();

            if (items.size() == 0)
                loadMore = "N";
            else
                loadMore = "Y";

            pageSize = 10;
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<ArticleItem> items) {
            super.onPostExecute(items);

            // Removes the null footer that onPreExecute appended; this relies on it still being
            // the last element.
            articleItems.remove(articleItems.size() - 1);
            adapter.notifyItemRemoved(articleItems.size());

            if (items != null && !items.isEmpty()) {
                articleItems.addAll(items);
            }
            // Refreshes everything after the footer removal and append, then releases the
            // adapter's loading state.
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
            offsetRecordCount = articleItems.size();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A null element acts as the loading footer row. The insert notification is posted
            // rather than sent directly, so it runs after the current callback returns.
            articleItems.add(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(articleItems.size() - 1);
                }
            });
        }
    }
}
