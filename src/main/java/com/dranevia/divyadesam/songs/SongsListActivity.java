/*
 * Shows a themed, scrollable list of song entries read from a local SQLite database, in one of
 * three modes picked by the "type" value. In dashboard mode the whole list is read synchronously
 * in onCreate. In the two paged modes, LoadArticles reads the first page off the main thread, and
 * LoadMoreArticles appends later pages when the adapter asks for more. Both tasks share listArray,
 * offsetRecordCount, pageSize and loadMore with the activity. Tapping an item either reopens this
 * activity one level down or opens SongDescriptionActivity.
 */
package com.dranevia.divyadesam.songs;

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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.BaseActivity;
import com.dranevia.divyadesam.adapter.SongsListAdapter;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.interfaces.OnLoadMoreListener;
import com.dranevia.divyadesam.model.DashboardItem;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class SongsListActivity extends BaseActivity {

	private ProgressBar progressBar;
	private View bannerholder;
	private  SongsListAdapter  adapter;
	/**
	 * The same list instance is handed to the adapter, so the tasks' additions appear once the
	 * adapter is notified; a null entry marks a loading row.
	 */
	private ArrayList<DashboardItem> listArray = new ArrayList<>();
	/**
	 * "Y" or "N"; it becomes "N" after a page query returns no rows, which stops further load-more
	 * requests.
	 */
	private String loadMore = "Y";
	/**
	 * Start offset for the next page query; it is reset to the list size after each load, so the
	 * next query continues where the last one ended.
	 */
	private int offsetRecordCount = 0;
	protected int pageSize = 10;
	/**
	 * Posts adapter notifications to the main thread; its pending posts are dropped in onDestroy.
	 */
	private Handler handler= new Handler();
	private int refId;
	private String appLang;
	private String title;
	private String menuCode;
	private String type;
	/**
	 * The three mode values below are compared case-insensitively against type.
	 */
	private String SONG_LIST_DASH = "SONG_LIST_DASH";
	private String SONG_LIST_DP = "SONG_LIST_DP";
	private String SONGS_DASHBOARD = "SONGS_DASHBOARD";


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		int theme = sharedPref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX);
		appLang = sharedPref.getString("APP_LANG", "en");
		ChangeAppTheme.ChangeTheme(theme, SongsListActivity.this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(ChangeAppTheme.getThemeColor(this,R.attr.colorPrimaryDark));
			ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), null,ChangeAppTheme.getThemeColor(this,R.attr.colorPrimaryDark));
			setTaskDescription(td);
		}
		setContentView(R.layout.article_list_layout);
		progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		// Restored state takes precedence over the launching intent's extras
		int refId;
		Bundle bundle;
		// Either bundle must carry a non-null "type", because the comparisons below dereference
		// it; refId falls back to 0 when the key is absent.
		if(savedInstanceState!=null){
			bundle = savedInstanceState;
			refId = bundle.getInt("refId");
		}	else{
			bundle = getIntent().getExtras();
			refId = bundle.getInt("refId", 0);
		}
		this.refId = refId;
		title = bundle.getString("title");
		menuCode = bundle.getString("code");
		type = bundle.getString("type");
		bannerholder = findViewById(R.id.bannerholder);
		Toolbar toolbar = findViewById(R.id.htab_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Only this mode swaps in the menu icon; clicking it still goes through onBackPressed.
		if(type.equalsIgnoreCase(SONG_LIST_DASH)){
			toolbar.setNavigationIcon(R.mipmap.menu_icon);
		}
		DBOperation dbOperation = new DBOperation(SongsListActivity.this);
		dbOperation.openSqliteDB();
		// Dashboard mode queries on the main thread before the adapter exists. Paged modes start a
		// task that opens its own connection, and its onPostExecute runs on the main thread after
		// onCreate returns, by which time adapter is assigned. Any other type only shows the
		// progress bar and loads nothing.
		if(type.equalsIgnoreCase(SONGS_DASHBOARD)){
			listArray = dbOperation.getAlwarSongListData(appLang,refId, menuCode);
		}else if(type.equalsIgnoreCase(SONG_LIST_DP)||type.equalsIgnoreCase(SONG_LIST_DASH)){
			new LoadArticles().execute();
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		dbOperation.closeSqliteDB();
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		final RecyclerView recyclerView = findViewById(R.id.article_recylerview);
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		adapter = new SongsListAdapter(this,recyclerView, listArray, type);
		recyclerView.setAdapter(adapter);

		// Load-more is wired only for the paged modes, and the loadMore gate stops requests after
		// an empty page.
		if(type.equalsIgnoreCase(SONG_LIST_DP)||type.equalsIgnoreCase(SONG_LIST_DASH)){
			adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					if(loadMore.equalsIgnoreCase("Y"))
						new LoadMoreArticles().execute();
				}
			});
		}
		adapter.AdpaterOnItemClickListener(new SongsListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(DashboardItem article) {
				Intent intent;
				Bundle dBundle;
				// In dashboard mode, an item whose loadList is not "N" opens a nested paged list
				// keyed by the item's code; an item with "N" opens its description directly.
				if(type.equalsIgnoreCase((SONGS_DASHBOARD))){
					if(!article.getLoadList().equalsIgnoreCase("N")){
						intent = new Intent(SongsListActivity.this, SongsListActivity.class);
						dBundle = new Bundle();
						dBundle.putString("code",  "");
						dBundle.putInt("refId", article.getSongItemCode());
						dBundle.putString("title", article.getSongItemName());
						dBundle.putString("type", SONG_LIST_DP);
						intent.putExtras(dBundle);
						startActivity(intent);
					}else{
						intent = new Intent(SongsListActivity.this, SongDescriptionActivity.class);
						dBundle = new Bundle();
						dBundle.putString("code", String.valueOf(article.getSongItemCode()));
						dBundle.putString("title", article.getSongItemName());
						dBundle.putString("fName", article.getSongFileName());
						dBundle.putString("type", type);
						dBundle.putString("isLocalNotification", "N");
						intent.putExtras(dBundle);
						startActivity(intent);
					}
				}else if(type.equalsIgnoreCase(SONG_LIST_DP) || type.equalsIgnoreCase(SONG_LIST_DASH)){
					intent = new Intent(SongsListActivity.this, SongDescriptionActivity.class);
					dBundle = new Bundle();
					dBundle.putString("code", String.valueOf(article.getSongItemCode()));
					dBundle.putString("title", article.getSongItemName());
					dBundle.putString("fName", article.getSongFileName());
					dBundle.putString("type", type);
					dBundle.putString("isLocalNotification", "N");
					intent.putExtras(dBundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

	}

	@Override
	public void onBackPressed() {
		// The toolbar's navigation click also routes here, so every exit reports RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes any queued notifyItemInserted runnable so it cannot reach the adapter after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read in onCreate, so recreation restores the same mode, title
		// and reference id.
		outState.putInt("refId", refId);
		outState.putString("title", title);
		outState.putString("code", menuCode);
		outState.putString("type", type);
	}

	/**
	 * Appends the next page below the current items, showing a loading row while the query runs.
	 */
	public class LoadMoreArticles extends AsyncTask<Void, Void, ArrayList<DashboardItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// null entry acts as the loading row until results arrive
			listArray.add(null);
			final Runnable r = new Runnable() {
				public void run() {
					adapter.notifyItemInserted(listArray.size() - 1);
				}
			};
			handler.post(r);
		}

		@Override
		protected ArrayList<DashboardItem> doInBackground(Void... params) {
			DBOperation dbOperation = new DBOperation(SongsListActivity.this);
			dbOperation.openSqliteDB();
			// Uses the offset left by the previous load; for example, after a first page of 10
			// rows the offset is 10, so this query starts at the eleventh row.
			ArrayList<DashboardItem> items = dbOperation.getAlwarSongListIndexData(appLang,refId, offsetRecordCount,  pageSize);
			dbOperation.closeSqliteDB();
			// An empty page closes the load-more gate; any non-empty page keeps it open.
			if(items.size()==0){
				loadMore = "N";
			}else{
				loadMore = "Y";
			}
			pageSize = 10;
			return items;
		}


		@Override
		protected void onPostExecute(ArrayList<DashboardItem> items) {
			super.onPostExecute(items);
			// The last element is the null placeholder added in onPreExecute. After removal the
			// size equals its old index: for example, 10 items plus the null make 11, index 10 is
			// removed, and index 10 is reported.
			listArray.remove(listArray.size() - 1);
			adapter.notifyItemRemoved(listArray.size());
			if(items!=null&&!items.isEmpty())
				listArray.addAll(items);
			adapter.notifyDataSetChanged();
			adapter.setLoaded();
			// After a full second page this becomes 20, the offset for the next request.
			offsetRecordCount = listArray.size();
		}
	}

	/**
	 * Loads the first page for the paged modes, showing the progress bar instead of a placeholder
	 * row.
	 */
	private class LoadArticles extends AsyncTask<Void, Void, ArrayList<DashboardItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<DashboardItem> doInBackground(Void... params) {
			DBOperation dbOperation = new DBOperation(SongsListActivity.this);
			dbOperation.openSqliteDB();
			ArrayList<DashboardItem> items = dbOperation.getAlwarSongListIndexData(appLang,refId, offsetRecordCount,  pageSize);
			dbOperation.closeSqliteDB();
			if(items.size()==0){
				loadMore = "N";
			}else{
				loadMore = "Y";
			}
			pageSize = 10;
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<DashboardItem> items) {
			super.onPostExecute(items);
			progressBar.setVisibility(View.GONE);
			if (items!=null&&!items.isEmpty())
				listArray.addAll(items);
			// The no-data message shows only when the list is still empty after this first page.
			if (listArray.size() == 0) {
				TextView nodata_txt = findViewById(R.id.nodata);
				nodata_txt.setVisibility(View.VISIBLE);
				nodata_txt.setText(getResources().getString(R.string.nodata_song));
			} else {
				TextView nodata_txt = findViewById(R.id.nodata);
				nodata_txt.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			adapter.setLoaded();
			offsetRecordCount = listArray.size();
		}
	}
}
