/*
 * Drives the launch path and the main screen's four tabs under Robolectric. The splash test runs
 * two visits in one test, so what the first visit leaves behind decides that the second skips the
 * About screen. The tab test reads each tab's asset JSON and compares its "list" array with the
 * tab's RecyclerView and with the extras of the intent a tap starts. The last test marks a temple
 * visited in the database while a temple list is open, then checks that returning to main
 * refreshes the town's visited count.
 */
package com.dranevia.divyadesam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.SplashScreen;
import com.dranevia.divyadesam.alwar.AlwarIndexActivity;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.songs.SongDescriptionActivity;
import com.dranevia.divyadesam.songs.SongsListActivity;
import com.dranevia.divyadesam.temples.ArticleListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

public class MainActivityTest extends AppTest {

    @Test
    public void splashOpensMainAndAboutOnlyOnTheFirstVisit() {
        // On the first pass About and then Main must start, and on the second only Main.
        // getNextStartedActivity removes each intent it returns, so the final assertNull proves
        // nothing else was started.
        for (int visit = 0; visit < 2; visit++) {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // idleFor runs work posted to the main looper that falls due within two seconds, so it
            // has run before the started intents are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (visit == 0) {
                assertEquals(AboutActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            }
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void eachTabListsItsAssetRowsAndATapOpensItsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager_container);
        // The two arrays line up with tab positions 0 to 3. assets[tab] is the JSON the tab should
        // show, and opens[tab] is the screen its first row should start.
        String[] assets = {"dashboard.json", "location.json", "alwar_dashboard.json", "dp_dashboard.json"};
        Class<?>[] opens = {ArticleListActivity.class, ArticleListActivity.class, AlwarIndexActivity.class, SongsListActivity.class};
        for (int tab = 0; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
            // pages, so the tab's fragment is found without reaching into the adapter.
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_container + ":" + tab);
            RecyclerView rows = fragment.getView().findViewById(R.id.dashboard_recylerview);
            JSONArray list = new JSONObject(asset(assets[tab])).getJSONArray("list");
            assertEquals(list.length(), rows.getAdapter().getItemCount());
            // The first row's first text must equal the name under the first entry's "tm" object.
            assertEquals(list.getJSONObject(0).getJSONObject("tm").getString("name"), texts(rows.getChildAt(0)).get(0));

            rows.getChildAt(0).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[tab].getName(), opened.getComponent().getClassName());
            assertEquals(list.getJSONObject(0).getJSONObject("tm").getString("name"), opened.getStringExtra("title"));
            int code = list.getJSONObject(0).getInt("code");
            // Each tab passes the entry's "code" under a different extra. The first tab uses
            // sectionId together with listType "NL", the second uses locationId, and the last two
            // use refId. getIntExtra falls back to 0, so a missing extra passes only if the code
            // happens to be 0.
            switch (tab) {
                case 0:
                    assertEquals("NL", opened.getStringExtra("listType"));
                    assertEquals(code, opened.getIntExtra("sectionId", 0));
                    break;
                case 1:
                    assertEquals(code, opened.getIntExtra("locationId", 0));
                    break;
                default:
                    assertEquals(code, opened.getIntExtra("refId", 0));
            }
        }
        // A Divya Prabandham entry without a list opens its song page directly.
        RecyclerView songs = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_container + ":3")
                .getView().findViewById(R.id.dashboard_recylerview);
        // The list is read again from the asset so that row index i lines up with JSON entry i.
        JSONArray list = new JSONObject(asset("dp_dashboard.json")).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            // Only entries whose isList is "N" are tapped. getChildAt(i) returns only attached
            // rows, so every such entry must have its row laid out on screen.
            if (list.getJSONObject(i).getString("isList").equals("N")) {
                songs.getChildAt(i).performClick();
                Intent opened = shadowOf(main).getNextStartedActivity();
                assertEquals(SongDescriptionActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(list.getJSONObject(i).getString("fName"), opened.getStringExtra("fName"));
                assertEquals("SONG_LIST_DASH", opened.getStringExtra("type"));
            }
        }
    }

    @Test
    public void theTownsCountsAreReadAgainWhenATempleListReturns() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager_container)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView towns = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_container + ":1")
                .getView().findViewById(R.id.dashboard_recylerview);
        // The first town's temple list is started for a result. That result is what carries the
        // return back to main below.
        towns.getChildAt(0).performClick();
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        ArticleListActivity temples = start(opened.intent);
        // Temple 1 is marked visited directly in the database while the list is open. Only a
        // re-read on return can make the town row show the new count.
        DBOperation db = new DBOperation(app);
        db.openSqliteDB();
        db.setVisitedTemple(1, "V");
        db.closeSqliteDB();
        temples.onBackPressed();
        // Main stays resumed throughout this test, so the refreshed count checked next can only
        // come from its handling of this result, which carries no data.
        shadowOf(main).receiveResult(opened.intent, shadowOf(temples).getResultCode(), null);
        // The string must match one of the row's texts exactly, spacing included: visited_tab_text
        // followed by " (1) ".
        assertTrue(texts(row(towns, 0)).contains(app.getString(R.string.visited_tab_text) + " (1) "));
    }

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole asset as
     * one UTF-8 token. An empty asset would make next() throw.
     */
    private String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
