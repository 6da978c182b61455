/*
 * Lists bookmarked notification archive entries in a RecyclerView, one page at a time.
 * GetNotificationData fetches the first batch behind a progress bar. After that, the adapter's
 * load-more callback runs GetNotificationDataLoadMore, which shows a null placeholder row while
 * the database is read and then appends the result. offsetRecordCount is reset to the item count
 * after each load and is the offset for the next query; loadMore switches to "N" once a query
 * returns nothing. Tapping a row remembers its position and hands the item to PromoFunction, and a
 * result with request code 1000 later updates that row's bookmark state.
 */
package com.dranevia.divyadesam.archive;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.adapter.NotificationListAdapter;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.interfaces.OnLoadMoreListener;
import com.dranevia.divyadesam.model.NotificationListItem;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.GoogleAnalyticsApp;
import com.dranevia.divyadesam.utils.PromoFunction;
import com.dranevia.divyadesam.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class NotificationBookmarks extends AppCompatActivity {

    /**
     * This is the same list object the adapter renders; during a load-more it ends with a null
     * placeholder.
     */
    ArrayList<NotificationListItem> items;
    ProgressBar progressBar;
    TextView emptyView;
    NotificationListAdapter adapter;
    DBOperation dbOperation;
    /**
     * "Y" lets the load-more callback start a query; "N" stays set for this screen once an empty
     * page comes back.
     */
    private String loadMore ="Y";
    private View bannerholder;
    /**
     * Main-thread Handler used to defer the placeholder's insert notification by one message-loop
     * pass.
     */
    private Handler handler = new Handler();
    /**
     * -1 means no row is waiting for a result.
     */
    private int adapterDataPos = -1;
    String language;
    GoogleAnalyticsApp analytics;
    private int offsetRecordCount =0;
    SharedPreferences preferences;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen closed without result data leaves the row as it is.
        if(adapterDataPos != -1 && requestCode == 1000 && data != null) {
            // The returned isBookmarked flag, false when absent, is written into the remembered
            // row. The empty view is refreshed because un-bookmarking may leave no rows.
            adapter.updateListData(adapterDataPos, data.getBooleanExtra("isBookmarked", false),"BOOKMARK");
            updateEmptyView();
            adapterDataPos = -1;
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK to the caller, whether or not any bookmark changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int themeIndex = preferences.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX);
        ChangeAppTheme.ChangeTheme(themeIndex, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(this.getResources().getString(R.string.app_name), null, ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            setTaskDescription(taskDesc);
        }

        setContentView(R.layout.notification_list_layout);
        language = preferences.getString("APP_LANG", "en");
        analytics = new GoogleAnalyticsApp(this);

        Toolbar toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.favourites));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        bannerholder =findViewById(R.id.bannerholder);

        progressBar =findViewById(R.id.progress_async);
        RecyclerView recyclerView = findViewById(R.id.notification_list_recylerview);
        dbOperation       =new DBOperation(this);
        items    = new ArrayList<>();
        emptyView = findViewById(R.id.nodata_view);
        emptyView.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter receives the items list itself, so changes made here show up after the
        // matching notify call.
        adapter = new NotificationListAdapter(this, recyclerView, items, "BOOKMARK");
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once an earlier query came back empty, further scrolls start no query.
                if(loadMore.equalsIgnoreCase("Y")){
                    new GetNotificationDataLoadMore().execute();
                }
            }
        });

        adapter.AdpaterOnNotificationItemClickListener(new NotificationListAdapter.OnNotificationListItemClickListener() {
            @Override
            public void onItemClick(NotificationListItem item, int position) {
                analytics.TrackGoogleAnalyticsEvent("NOTIFICATION_LIST","button_press","FAV_"+ item.getCType(),0);
                new PromoFunction().setPromotion(item, NotificationBookmarks.this);
                // Remembered so onActivityResult knows which row to update.
                adapterDataPos = position;
            }


        });


        // First load; the offset is 0 at this point.
        new GetNotificationData().execute();
    }
    public void updateEmptyView(){
        if(items.size() ==0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.nofavourites);
        }
        else{
            emptyView.setVisibility(View.GONE);
        }
    }

    public class GetNotificationDataLoadMore extends AsyncTask<Void,Void,ArrayList<NotificationListItem>>{
        @Override
        protected ArrayList<NotificationListItem> doInBackground(Void... params) {
            dbOperation.openSqliteDB();
            // The offset equals the rows already shown, so with 10 rows on screen the query starts
            // at offset 10.
            ArrayList<NotificationListItem> notificationLists = dbOperation.getNotificationArchive(10, offsetRecordCount, language);
            dbOperation.closeSqliteDB();
            // Written on the background thread and read on the UI thread by the load-more
            // callback.
            if(notificationLists.size() ==0){
                loadMore ="N";
            }
            return notificationLists;
        }
        @Override
        protected void onPostExecute(ArrayList<NotificationListItem> receivedItemList) {
            super.onPostExecute(receivedItemList);
            // Drops the null placeholder added in onPreExecute, which is the last element, before
            // the real rows are appended.
            items.remove(items.size() - 1);
            // After the removal, the new size equals the index the placeholder held.
            adapter.notifyItemRemoved(items.size());

            if (receivedItemList != null && !receivedItemList.isEmpty()) {
                items.addAll(receivedItemList);
            }
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
            // Recomputed after the placeholder is gone, so it counts only real rows.
            offsetRecordCount = items.size();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A null entry at the end stands for the loading row until onPostExecute removes it.
            items.add(null);
            Runnable notifyRunnable = new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(items.size() - 1);
                }
            };
            handler.post(notifyRunnable);
        }
    }

    private class GetNotificationData extends AsyncTask<Void,Void,ArrayList<NotificationListItem>>{
        @Override
        protected ArrayList<NotificationListItem> doInBackground(Void... params) {
            dbOperation.openSqliteDB();
            ArrayList<NotificationListItem> notificationLists = dbOperation.getNotificationArchive(10, offsetRecordCount, language);
            dbOperation.closeSqliteDB();
            if(notificationLists.size() ==0){
                loadMore ="N";
            }
            return notificationLists;
        }
        @Override
        protected void onPostExecute(ArrayList<NotificationListItem> receivedItemList) {
            super.onPostExecute(receivedItemList);

            if (receivedItemList != null && !receivedItemList.isEmpty()) {
                items.addAll(receivedItemList);
            }
            // Same check as updateEmptyView, so an empty first page shows the no-favourites text.
            if(items.size() ==0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.nofavourites);
            }
            else{
                emptyView.setVisibility(View.GONE);
            }
            // The progress bar is hidden on completion whether or not any rows arrived.
            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
            offsetRecordCount = items.size();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
