/*
 * Shows two tabs of VisitListFragment, titled visited and non-visited, in a ViewPager linked to a
 * TabLayout. The adapter both supplies the fragments and listens for page changes. When a screen
 * started with request code 101 reports CHANGE_DATA "Y", both reload flags are raised. The current
 * tab reloads at once, the other reloads the next time it is selected, and each flag is cleared
 * after its reload. The flags are activity fields shared with the inner adapter.
 */
package com.dranevia.divyadesam.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.fragments.VisitListFragment;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class VisitTempleListingActivity extends BaseActivity {

    private ViewPagerAdapter adapter;
    private ViewPager viewPager;
    private View bannerholder ;
    /**
     * Pending-reload flags, one per tab. They are set in onActivityResult and cleared in
     * onPageSelected once that tab's fragment has been told to reload.
     */
    private boolean reloadVisited,reloadNonVisited ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored theme is applied before setContentView, and the API 21 bar-color calls are
        // skipped on older devices.
        ChangeAppTheme.ChangeTheme(preferences.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX), this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().setStatusBarColor(ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark));
            setTaskDescription(new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), null, ChangeAppTheme.getThemeColor(this, R.attr.colorPrimaryDark)));
        }
        setContentView(R.layout.visit_temple_dashboard);
        bannerholder = findViewById(R.id.bannerholder);
        Toolbar toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.menu_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = findViewById(R.id.viewpager_container);
        setupViewPager(viewPager);
        viewPager.getCurrentItem();

        TabLayout tabLayout = findViewById(R.id.tabs_container);
        tabLayout.setupWithViewPager(viewPager);

    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab order follows insertion order: the fragment made with 0 is tab 0 and the one made
        // with 1 is tab 1, matching the position checks in onPageSelected.
        adapter.addFrag(new VisitListFragment().newInstance(0), getResources().getString(R.string.visited_tab_text));
        adapter.addFrag(new VisitListFragment().newInstance(1), getResources().getString(R.string.non_visited_tab_text));
        viewPager.setAdapter(adapter);
        // The adapter is also the page listener, so selecting a tab runs its reload check.
        viewPager.addOnPageChangeListener(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 reloads only when the returned data carries CHANGE_DATA "Y"; a screen closed
        // without a result changes nothing.
        if (requestCode == 101 && data != null) {
            if ("Y".equalsIgnoreCase(data.getStringExtra("CHANGE_DATA"))) {
                reloadVisited = true ;
                reloadNonVisited = true ;
                // onPageSelected is called directly because the visible tab gets no page-change
                // event here. Only the current tab reloads now: on tab 1, reloadNonVisited is
                // cleared at once and reloadVisited waits until tab 0 is selected.
                adapter.onPageSelected(viewPager.getCurrentItem());
            }
        }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Parallel lists: index i holds the fragment and the title of tab i. addFrag fills them
         * before the adapter is set on the pager.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /** After a recreation the FragmentManager shows the restored fragments: keep those. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Replacing the entry keeps the casts in onPageSelected aimed at the fragment actually
            // on screen.
            mFragmentList.set(position, fragment);
            return fragment;
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Reloads a tab only if its flag is set, passing true, then clears the flag so a later
         * swipe back does not reload again.
         */
        @Override
        public void onPageSelected(int position) {
            if(position == 0 && reloadVisited){
                VisitListFragment visitListFragment = (VisitListFragment) mFragmentList.get(position);
                visitListFragment.UpdateListData(reloadVisited);
                reloadVisited = false ;
            }else if(position == 1 && reloadNonVisited){
                VisitListFragment visitListFragment = (VisitListFragment) mFragmentList.get(position);
                visitListFragment.UpdateListData(reloadNonVisited);
                reloadNonVisited = false ;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with no data to a caller that started this screen for a result.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
