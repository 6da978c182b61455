/*
 * Checks that the Settings row labelled "Privacy policy" opens a browser screen. That screen's
 * action bar must show the terms title string, and its web view must have last loaded the privacy
 * page on the test host.
 */
package com.dranevia.divyadesam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class BrowserActivityTest extends AppTest {

    @Test
    public void privacyPolicyOfTheSettingsOpensTheServersPage() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ArrayList<View> row = new ArrayList<>();
        // Rows are found by their visible label rather than by an id, so the test breaks if the
        // label's text changes. It also breaks if no view shows the label, because row.get(0) then
        // has nothing to return.
        settings.getWindow().getDecorView().findViewsWithText(row, "Privacy policy", View.FIND_VIEWS_WITH_TEXT);
        row.get(0).performClick();
        BrowserActivity browser = startNext(settings);
        assertEquals(app.getString(R.string.terms_neutral_en), browser.getSupportActionBar().getTitle());
        assertEquals("http://temples.example/files/privacy.html", shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
    }
}
