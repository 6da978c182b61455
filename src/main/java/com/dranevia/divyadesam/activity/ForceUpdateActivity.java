package com.dranevia.divyadesam.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.dranevia.divyadesam.utils.CommonUtilities;

/**
 * Tells that a newer version is out (AppUpdate opens it with openFrom "NORMAL_UPDATE") and offers
 * its store page; the screen can be closed.
 */
public class ForceUpdateActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        ChangeAppTheme.ChangeTheme(pref.getInt("THEME_INDEX", CommonUtilities.DEFAULT_THEME_INDEX), this);
        setContentView(R.layout.force_update_layout);
    }

    public void OpenStore(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName())));
        finish();
    }

    public void CloseUpdate(View view) {
        finish();
    }
}
