/*
 * Shows one of four dashboard lists, picked by the "position" argument, as a RecyclerView filled
 * from a bundled JSON asset. onCreateView reads the app language from shared preferences, builds
 * the adapter over the itemList and countList fields, then calls LoadData, which parses the asset
 * once and notifies the adapter. Taps go to the host activity through DashBoardInterface, with the
 * method chosen by position. For position 1, per-code visit counts come from a SQLite database and
 * are reloaded when the visibility hint changes.
 */
package com.dranevia.divyadesam.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.adapter.AppDashboardAdapter;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.interfaces.DashBoardInterface;
import com.dranevia.divyadesam.model.DashboardItem;
import com.dranevia.divyadesam.utils.OpenAssetFile;
import com.dranevia.divyadesam.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {

    /**
     * Indexed by position, so only 0 to 3 are valid; for example, position 2 reads
     * "alwar_dashboard.json".
     */
    private String[] dashboardJson = new String[]{"dashboard.json", "location.json", "alwar_dashboard.json", "dp_dashboard.json"};
    private View rootView ;
    private Activity mActivity;
    private RecyclerView dashboard_recylerview;
    private ArrayList<DashboardItem> itemList = new ArrayList<>();
    private AppDashboardAdapter adapter;
    private int position;
    private DashBoardInterface listener;
    private HashMap<Integer, Integer> countList = new HashMap<>();
    /**
     * itemList outlives the view, so this flag keeps LoadData from appending the same items again
     * when onCreateView runs a second time on this instance.
     */
    private boolean alreadyLoad = false;
    private SharedPreferences pref;
    private String appLang;


    public DashboardFragment(){

    }

    /**
     * The position goes into the arguments Bundle rather than a field, and onCreateView reads it
     * back from there.
     */
    public static Fragment newInstance(int pos) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        Fragment frag = new DashboardFragment();
        frag.setArguments(b);
        return frag;
    }

    /**
     * Needs appLang and adapter, which onCreateView sets just before calling it.
     */
    public void LoadData(){
        if(!alreadyLoad) {
            // The asset is expected to hold a "list" array whose items carry "code", "icon" and an
            // object keyed by the language code with a "name".
            String jsonString = OpenAssetFile.readJsonData(getActivity(), dashboardJson[position]);
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                JSONArray jarray = jsonObj.getJSONArray("list");
                int len = jarray.length();
                for (int i=0; i < len; i++)
                {
                    JSONObject itemObject = jarray.getJSONObject(i);
                    DashboardItem gItem = new DashboardItem();
                    gItem.setDashBoardItemName(itemObject.getJSONObject(appLang).getString("name"));
                    gItem.setDashBoardItemCode(itemObject.getInt("code"));
                    gItem.setDashBoardItemImage(itemObject.getString("icon"));
                    // Only positions 0 and 1 have a "tCount"; position 3 items instead carry
                    // "isList", "fName" and "sIndex".
                    if(position != 2 && position != 3) {
                        gItem.setDashBoardItemCount(itemObject.getInt("tCount"));
                    }
                    if(position == 3){
                        gItem.setLoadList(itemObject.getString("isList"));
                        gItem.setSongFileName(itemObject.getString("fName"));
                        gItem.setPrabandhamSongIndex(itemObject.getString("sIndex"));
                    }
                    itemList.add(gItem);
                }
                adapter.notifyDataSetChanged();
                alreadyLoad = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;

        try {
            // The host activity must implement DashBoardInterface for taps to reach it; otherwise
            // the cast error is only printed.
            listener = (DashBoardInterface) mActivity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Uses the activity saved in onAttach, which the framework calls before onCreateView.
        pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        appLang = pref.getString("APP_LANG", "en");

        rootView = inflater.inflate(R.layout.dashboard_fragment, container, false);

        Bundle b = getArguments();
        position = b.getInt("position");
        dashboard_recylerview = rootView.findViewById(R.id.dashboard_recylerview);
        dashboard_recylerview.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        dashboard_recylerview.setHasFixedSize(true);
        // Visit counts are only loaded for the city list; other positions hand the adapter the
        // empty map.
        if(position == 1){
            DBOperation dbOperation = new DBOperation(mActivity);
            dbOperation.openSqliteDB();
            countList = dbOperation.getCityVisitedListCount(appLang);
            dbOperation.closeSqliteDB();
        }
        adapter = new AppDashboardAdapter(mActivity, itemList, countList, position);
        dashboard_recylerview.setAdapter(adapter);
        adapter.AdpaterOnItemClickListener(new AppDashboardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DashboardItem item) {
                // Each position maps to one listener method: 0 nadu, 1 city, 2 alwar index, 3
                // prabandham index.
                if(position == 0){
                    listener.ListTempleByNadu(item);
                }
                if(position == 1){
                    listener.ListTempleByCity(item);
                }
                if(position == 2){
                    listener.ListAlwarIndex(item);
                }
                if(position == 3){
                    listener.ListPrabandhamIndex(item);
                }
            }
        });
        LoadData();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the view and activity references once the fragment leaves its activity.
        if (rootView != null) {
            rootView = null;
            mActivity = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // The visit counts are read again whenever the visibility hint changes.
        UpdateVisitedCount();
    }

    /** For position 1, reads the visit counts again from the database. */
    public void UpdateVisitedCount() {
        // Before onCreateView runs, position is still its default 0, so this block is skipped.
        if(position==1) {
            DBOperation dbOperation = new DBOperation(mActivity);
            dbOperation.openSqliteDB();
            // The map handed to the adapter in onCreateView is cleared and refilled here rather
            // than replaced with a new map.
            countList.clear();
            countList.putAll(dbOperation.getCityVisitedListCount(appLang));
            dbOperation.closeSqliteDB();
            adapter.notifyDataSetChanged();
        }
    }
}
