/*
 * Exercises the visited-temples listing and the notification bookmarks list, both opened from the
 * main menu. The visited screen has two tabs, 0 for visited and 1 for not visited. Each shows a
 * first page of ten and loads more when its tenth row is reached, with a loading row present while
 * a page is pending. The tests cover paging, a premium gate, rotation, and a visit marked in
 * ArticleIndexActivity reaching both tabs and main's town count. They also check that lists stay
 * whole when a load is abandoned or interrupted. Bookmarks come from push-launched web pages and
 * list newest first.
 */
package com.dranevia.divyadesam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.archive.NotificationBookmarks;
import com.dranevia.divyadesam.donate.DonateActivity;
import com.dranevia.divyadesam.temples.ArticleIndexActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

public class VisitedAndBookmarksTest extends AppTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // controller is kept alongside main because bookmarkFromNotification delivers new intents
        // through it.
        main = controller.get();
    }

    @Test
    public void visitedTabsPageTheTemplesAndGateThePremiumOnes() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_visited);
        VisitTempleListingActivity visits = startNext(main);
        // The first page of the not-visited tab holds ten rows. The visited tab is empty and shows
        // nodata_visited.
        RecyclerView notVisited = list(visits, 1);
        assertTrue(waitFor(() -> notVisited.getAdapter().getItemCount() == 10));
        assertEquals(app.getString(R.string.nodata_visited), ((TextView) tab(visits, 0).findViewById(R.id.nodata)).getText().toString());
        assertEquals(0, list(visits, 0).getAdapter().getItemCount());

        // The returned row is unused. Reaching the tenth row is what loads the next page, raising
        // the count from 10 to 14.
        row(notVisited, 9);
        assertTrue(waitFor(() -> notVisited.getAdapter().getItemCount() == 14));
        // Row 11 on the second page is gated, so tapping it opens DonateActivity instead of the
        // temple.
        row(notVisited, 11).performClick();
        assertEquals(DonateActivity.class.getName(), shadowOf(visits).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVisitMarkedInTheIndexShowsInTheVisitedTabAndTheCityCount() throws Exception {
        ViewPager pager = main.findViewById(R.id.viewpager_container);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Before any visit, main's first town row must not show a visited count of 1.
        assertFalse(texts(list(main, 1).getChildAt(0)).contains(visitedText(1)));

        shadowOf(main).clickMenuItem(R.id.action_visited);
        IntentForResult openedVisits = shadowOf(main).getNextStartedActivityForResult();
        // Rotated: the recreated screen shows the restored tabs.
        VisitTempleListingActivity visits = Robolectric.buildActivity(VisitTempleListingActivity.class, openedVisits.intent).setup().recreate().get();
        ((ViewPager) visits.findViewById(R.id.viewpager_container)).setCurrentItem(1);
        RecyclerView notVisited = list(visits, 1);
        assertTrue(waitFor(() -> notVisited.getAdapter().getItemCount() == 10));
        // Temple 1 is opened for a result, so the index's visit change can come back to this
        // listing.
        row(notVisited, 0).performClick();
        IntentForResult opened = shadowOf(visits).getNextStartedActivityForResult();
        assertEquals(ArticleIndexActivity.class.getName(), opened.intent.getComponent().getClassName());
        ArticleIndexActivity index = start(opened.intent);
        // Tapping VisitedTemple stores the visit, and back returns a result that the listing
        // reads.
        index.findViewById(R.id.VisitedTemple).performClick();
        index.onBackPressed();
        // The index's result code and data are delivered to the listing by hand.
        shadowOf(visits).receiveResult(opened.intent, shadowOf(index).getResultCode(), shadowOf(index).getResultIntent());

        // After the reload, the not-visited tab still has ten rows but now starts at Temple 2. The
        // visited tab holds Temple 1 alone.
        assertTrue(waitFor(() -> notVisited.getAdapter().getItemCount() == 10));
        assertTrue(texts(row(notVisited, 0)).contains("Temple 2"));
        ((ViewPager) visits.findViewById(R.id.viewpager_container)).setCurrentItem(0);
        RecyclerView visited = list(visits, 0);
        assertTrue(waitFor(() -> visited.getAdapter().getItemCount() == 1));
        assertTrue(texts(row(visited, 0)).contains("Temple 1"));

        visits.onBackPressed();
        // Once main gets the listing's result code, its first town row must show visitedText(1).
        shadowOf(main).receiveResult(openedVisits.intent, shadowOf(visits).getResultCode(), null);
        assertTrue(texts(row(list(main, 1), 0)).contains(visitedText(1)));
    }

    @Test
    public void leavingDuringTheFirstLoadAndReloadingDuringALoadMoreKeepTheListsWhole() throws Exception {
        // With a PausedExecutorService behind AsyncTask, background loads run only on runAll, and
        // their results reach the UI only when the main looper idles. This lets the test place
        // leaving and reloading between those two steps.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(main).clickMenuItem(R.id.action_visited);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Left with the first loads done but not yet shown (the visited tab has none).
        ActivityController<VisitTempleListingActivity> left = Robolectric.buildActivity(VisitTempleListingActivity.class, opened).setup();
        // The loads finish, but their posts to the main thread are still queued when the screen is
        // destroyed. Idling afterwards runs them against the destroyed screen.
        background.runAll();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The same intent opens a fresh listing whose loads are run and shown normally.
        VisitTempleListingActivity visits = start(opened);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) visits.findViewById(R.id.viewpager_container)).setCurrentItem(1);
        RecyclerView notVisited = list(visits, 1);
        // Reaching row 9 starts a next-page load that stays queued.
        row(notVisited, 9);
        // The loading row is in when a visit change reloads the tab.
        assertEquals(11, notVisited.getAdapter().getItemCount());
        // Request code 101 with CHANGE_DATA "Y" reloads the tab while the load-more is still
        // pending. After both run, the list must hold exactly ten rows, with no extra page and no
        // leftover loading row.
        visits.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("CHANGE_DATA", "Y"));
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, notVisited.getAdapter().getItemCount());
    }

    @Test
    public void bookmarksListNewestFirstTenAtATimeAndTheToggleRemovesOne() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_bookmarks);
        NotificationBookmarks empty = startNext(main);
        // With nothing bookmarked yet, the list shows nofavourites once it has loaded.
        assertTrue(waitFor(() -> ((TextView) empty.findViewById(R.id.nodata_view)).getText().toString().equals(app.getString(R.string.nofavourites))));

        // Eleven notices are bookmarked, numbered 1 to 11, one more than fits on the first page.
        for (int i = 1; i <= 11; i++) {
            bookmarkFromNotification(i);
        }
        NotificationBookmarks marks = openBookmarks();
        RecyclerView rows = marks.findViewById(R.id.notification_list_recylerview);
        // The first page holds ten rows, newest first with Notice 11 on top. Reaching row 9 loads
        // the eleventh row, Notice 1, at the end.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("Notice 11", texts(row(rows, 0)).get(0));
        row(rows, 9);
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 11));
        assertEquals("Notice 1", texts(row(rows, 10)).get(0));

        // The toggle removes the row at once. Reopening the list also shows ten, so the removal
        // was stored.
        row(rows, 0).findViewById(R.id.toogle_container).performClick();
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals(10, openBookmarks().<RecyclerView>findViewById(R.id.notification_list_recylerview).getAdapter().getItemCount());
    }

    /** A push notification opens its web page from MainActivity, where the bookmark item stores it. */
    private void bookmarkFromNotification(int n) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A "WA" promotion whose data string carries the page URL, its title and display flags.
        JSONObject data = new JSONObject().put("value", "http://temples.example/files/pages/promo.html").put("canTrack", "N")
                .put("analyticsValue", "").put("textShare", "N").put("pageTitle", "Notice").put("adBanner", "0").put("adFS", "0");
        JSONObject item = new JSONObject().put("nTitle", "Notice " + n).put("nDesc", "Desc " + n).put("refId", "" + n)
                .put("pDate", "1-1-2026").put("canShowFav", "Y").put("cType", "WA").put("vCode", "1").put("canUpdateData", "N")
                .put("tImg", "").put("promoData", new JSONObject().put("actionType", "WA").put("data", data.toString()));
        Intent intent = new Intent(app, MainActivity.class).putExtra("PROMO", "ONESIGNAL").putExtra("PROMO_DATA", item.toString());
        // newIntent delivers the push to the already running main, which then starts
        // WebViewActivity for the notice.
        controller.newIntent(intent);
        WebViewActivity page = startNext(main);
        // The bookmark item stores the notice, and back returns to main for the next round.
        shadowOf(page).clickMenuItem(R.id.action_select_bookmark);
        page.onBackPressed();
    }

    private NotificationBookmarks openBookmarks() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_bookmarks);
        NotificationBookmarks marks = startNext(main);
        RecyclerView rows = marks.findViewById(R.id.notification_list_recylerview);
        // The wait covers the load. Callers open this list only after bookmarks exist.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() > 0));
        return marks;
    }

    private String visitedText(int n) {
        return app.getString(R.string.visited_tab_text) + " (" + n + ") ";
    }

    private static View tab(FragmentActivity activity, int i) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_container + ":" + i).getView();
    }

    private static RecyclerView list(FragmentActivity activity, int i) {
        View tab = tab(activity, i);
        // Main's tabs hold dashboard_recylerview and the listing's tabs hold article_recylerview,
        // so one helper serves both screens.
        return tab.findViewById(activity instanceof MainActivity ? R.id.dashboard_recylerview : R.id.article_recylerview);
    }
}
