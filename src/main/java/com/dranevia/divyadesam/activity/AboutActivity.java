package com.dranevia.divyadesam.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;

/**
 * A plain page about the app, shown over the main screen on the first visit and from its menu.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        ChangeAppTheme.ChangeTheme(pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX), this);
        setContentView(R.layout.about_layout);
        Toolbar toolbar = findViewById(R.id.htab_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
