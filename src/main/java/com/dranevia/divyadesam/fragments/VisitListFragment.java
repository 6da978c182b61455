/*
 * Lists the visited temple articles for one "position" from the local SQLite database through
 * DBOperation. It pages them into a RecyclerView by pageSize rows starting at offsetRecordCount.
 * LoadArticles loads the first page behind a progress bar. LoadMoreArticles runs when the adapter
 * asks for more and loadMore is "Y", and it shows a null loading row until its page arrives. Both
 * tasks share articleItems, which the adapter also holds, along with pageSize, offsetRecordCount
 * and loadMore. UpdateListData clears everything and reloads the rows shown so far in a single
 * query. A tapped item opens either a donate screen or the article index.
 */
package com.dranevia.divyadesam.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.adapter.ArticleListingAdapter;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.donate.CheckPremium;
import com.dranevia.divyadesam.donate.DonateActivity;
import com.dranevia.divyadesam.interfaces.OnLoadMoreListener;
import com.dranevia.divyadesam.model.ArticleItem;
import com.dranevia.divyadesam.temples.ArticleIndexActivity;
import com.dranevia.divyadesam.utils.AppUrlConfig;
import com.dranevia.divyadesam.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class VisitListFragment extends Fragment {

    private Activity mActivity;
    private View view;
    private TextView nodata;
    private ProgressBar progressBar;
    private String appLang;
    protected int pageSize = 10;
    private String IMG_PATH, loadMore = "Y";
    private ArticleListingAdapter adapter;
    private int position, offsetRecordCount = 0;
    private ArrayList<ArticleItem> articleItems = new ArrayList<>();
    private RecyclerView list_recylerview;
    private Handler handler = new Handler();
    private AsyncTask<Void, Void, ArrayList<ArticleItem>> loadArticles;

    public static Fragment newInstance(int pos) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", pos);
        Fragment fragment = new VisitListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reloads the same number of rows in one query. For example, with 23 rows shown, pageSize
     * becomes 23 and the offset becomes 0. doInBackground then puts pageSize back to 10 for later
     * pages. An empty list uses the visited count from the database. Setting loadMore to "N"
     * blocks load-more until the reload sets it again.
     */
    public void UpdateListData(boolean isChanged) {
        if (isChanged) {
            pageSize = articleItems.size();
            if (pageSize == 0) pageSize = getTempleVisitedCount();
            offsetRecordCount = 0;
            loadMore = "N";
            list_recylerview.removeAllViews();
            articleItems.clear();
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
            loadArticles = new LoadArticles().execute();
            if (articleItems.size() != 0) nodata.setVisibility(View.GONE);
        }
    }

    /**
     * Opens and closes the database on the calling thread for a single count.
     */
    public int getTempleVisitedCount() {
        DBOperation dbo = new DBOperation(mActivity);
        dbo.openSqliteDB();
        int pageCount = dbo.getVisitedTempleCount();
        dbo.closeSqliteDB();
        return pageCount;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.article_list_layout, container, false);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.mActivity);
        list_recylerview = view.findViewById(R.id.article_recylerview);
        appLang = pref.getString("APP_LANG", "en");
        IMG_PATH = new AppUrlConfig(this.mActivity).getConfigUrl("IMG");
        nodata = view.findViewById(R.id.nodata);
        Toolbar toolbar = view.findViewById(R.id.htab_toolbar);
        toolbar.setVisibility(View.GONE);
        progressBar = view.findViewById(R.id.progressBar);
        position = getArguments().getInt("position");


        list_recylerview.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        list_recylerview.setHasFixedSize(true);
        adapter = new ArticleListingAdapter(mActivity, list_recylerview, articleItems);
        list_recylerview.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The load-more callback starts a page only while the last query returned rows.
                if (loadMore.equalsIgnoreCase("Y")) new LoadMoreArticles().execute();
            }
        });
        loadArticles = new LoadArticles().execute();

        adapter.AdpaterOnArticleItemClickListener(new ArticleListingAdapter.OnArticleItemClickListener() {
            @Override
            public void onItemClick(ArticleItem item) {
                // Items with refId 12 or above need premium. The donate screen is started from the
                // fragment with code 102, so its result goes to the fragment. The article index is
                // started from the activity with code 101, so its result goes to the activity.
                if (item.getArticleItemRefId() >= 12 && !CheckPremium.isPremium(requireActivity().getApplicationContext())) {
                    Intent intent = new Intent(requireActivity(), DonateActivity.class);
                    startActivityForResult(intent, 102);
                } else {
                    Intent intent = new Intent(mActivity, ArticleIndexActivity.class);
                    Bundle extras = new Bundle();
                    extras.putInt("refId", item.getArticleItemRefId());
                    extras.putString("title", item.getArticleItemName());
                    extras.putString("tdata", item.getArticleItemIndexData());
                    intent.putExtras(extras);
                    requireActivity().startActivityForResult(intent, 101);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending loading-row notifications and the list load so none run after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
        // cancel(false) does not interrupt a running query, but it keeps onPostExecute from
        // running on the destroyed view.
        loadArticles.cancel(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (view != null) {
            view = null;
            mActivity = null;
        }
    }

    /**
     * Runs the first page query, or a full reload, off the main thread. On the main thread it
     * appends the rows and sets the offset.
     */
    private class LoadArticles extends AsyncTask<Void, Void, ArrayList<ArticleItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ArticleItem> doInBackground(Void... voids) {
            DBOperation dbo = new DBOperation(mActivity);
            dbo.openSqliteDB();
            ArrayList<ArticleItem> li = dbo.getVisitedItemList(position, appLang, pageSize, offsetRecordCount, IMG_PATH);
            dbo.closeSqliteDB();
            // An empty page turns loadMore to "N", so the adapter's later requests are ignored.
            loadMore = (li.size() == 0) ? "N" : "Y";
            // The reset makes a larger page size from UpdateListData apply to one query only.
            pageSize = 10; //reset pageSize
            return li;
        }

        @Override
        protected void onPostExecute(final ArrayList<ArticleItem> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (result != null && !result.isEmpty()) articleItems.addAll(result);
            if (articleItems.size() == 0) {
                nodata.setVisibility(View.VISIBLE);
                nodata.setText(getResources().getString(R.string.nodata_visited));
            } else {
                nodata.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
            // The next page starts after the rows already shown. For example, after a first page
            // of 10 rows the offset is 10, and the next query returns rows 10 to 19.
            offsetRecordCount = articleItems.size();
        }
    }

    //this will load the next page of data in to recyclerview
    public class LoadMoreArticles extends AsyncTask<Void, Void, ArrayList<ArticleItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The null entry is the loading row. Its insert notice is posted to the main-thread
            // handler rather than sent from inside the adapter's load-more callback, and
            // onDestroyView drops it if it is still pending.
            articleItems.add(null);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(articleItems.size() - 1);
                }
            };
            handler.post(runnable);
        }

        @Override
        protected ArrayList<ArticleItem> doInBackground(Void... voids) {
            DBOperation dbo = new DBOperation(mActivity);
            dbo.openSqliteDB();
            ArrayList<ArticleItem> li = dbo.getVisitedItemList(position, appLang, pageSize, offsetRecordCount, IMG_PATH);
            dbo.closeSqliteDB();
            // Same paging rules as LoadArticles: an empty page ends load-more, and pageSize goes
            // back to 10.
            loadMore = (li.size() == 0) ? "N" : "Y";
            pageSize = 10; //reset pageSize
            return li;
        }

        @Override
        protected void onPostExecute(ArrayList<ArticleItem> result) {
            super.onPostExecute(result);
            // Removes the loading row added in onPreExecute; it must still be last, so a second
            // load-more running at the same time would break this. A reload (UpdateListData) that
            // cleared the list meanwhile dropped the row, and this page is dropped too.
            if (articleItems.isEmpty() || articleItems.get(articleItems.size() - 1) != null) return;
            articleItems.remove(articleItems.size() - 1);
            // After the removal, the size equals the index the loading row held.
            adapter.notifyItemRemoved(articleItems.size());
            if (result != null && !result.isEmpty()) articleItems.addAll(result);
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
            // Moves the offset past the page just appended.
            offsetRecordCount = articleItems.size();
        }
    }
}
