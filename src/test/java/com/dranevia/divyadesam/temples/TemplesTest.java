/*
 * Robolectric tests of the temple screens, driven through MainActivity's tabs and against the
 * local content server that setUp starts. Before each test, setUp writes a server time and a
 * one-day expiry into the preferences, and the cache tests stamp rows relative to that time to
 * make them fresh or expired. Helpers open screens the way the app does: tapping tab rows, index
 * entries and list rows, then starting whatever was launched for a result. The unreachable helper
 * runs a single step with the server out of reach and, if asked, with no active network, and puts
 * both back afterwards. Some tests also work on the SQLite tables directly through DBOperation and
 * DBController.
 */
package com.dranevia.divyadesam.temples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.MainActivity;
import com.dranevia.divyadesam.database.DBController;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.model.ArticleDescription;
import com.dranevia.divyadesam.model.ArticleItem;
import com.dranevia.divyadesam.songs.SongDescriptionActivity;
import com.dranevia.divyadesam.utils.VolleyNetworkRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The temple screens from MainActivity's nadu and city tabs, against the content server stand-in:
 * the lists, the index, the description pages and the Mangalasanam list.
 */
public class TemplesTest extends AppTest {

    /**
     * Used for the saved font step and the server time the app checks cached data against.
     */
    private SharedPreferences pref;
    /**
     * In seconds, the same unit as SERVER_CURRENT_TIME and the cache stamps, so now - 86401 is one
     * second past the 86400 s window.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws Exception {
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        // What SplashScreen and the remote configuration leave in the preferences.
        pref.edit().putLong("SERVER_CURRENT_TIME", now).putLong("DATA_EXPIRE_DURATION", 86400).apply();
        // Each test starts the server itself, so every screen can load from it.
        startServer();
    }

    private static RecyclerView rows(Activity a) throws Exception {
        RecyclerView list = a.findViewById(R.id.article_recylerview);
        // The waitFor result is ignored: on a timeout the list comes back empty and the caller's
        // assertions fail.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Taps the view and returns what it started for a result. */
    private static IntentForResult tap(Activity from, View view) {
        view.performClick();
        // Only a start made for a result shows up here; callers read .intent from it directly.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** MainActivity's tab row at position, and the list screen it opens. */
    private ArticleListActivity openList(int tab, int position) throws Exception {
        // A fresh MainActivity every call, so earlier tests leave no tab state behind.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager_container)).setCurrentItem(tab);
        // Idling lets the pager create the selected tab's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_container + ":" + tab);
        ((RecyclerView) f.getView().findViewById(R.id.dashboard_recylerview)).getChildAt(position).performClick();
        return startNext(main);
    }

    /** Temple 1's index, opened from Nadu One's list. */
    private ArticleIndexActivity openIndex() throws Exception {
        ArticleListActivity nadu = openList(0, 0);
        // The first row of Nadu One's list is Temple 1.
        return start(tap(nadu, row(rows(nadu), 0)).intent);
    }

    /** A description page as the temple index opens it. */
    private ArticleDescriptionActivity open(int refId, String code) throws Exception {
        return start(description(refId, code));
    }

    private Intent description(int refId, String code) {
        // The title is simply the code; the description screens under test get it from the intent.
        return new Intent(app, ArticleDescriptionActivity.class).putExtra("refId", refId).putExtra("code", code)
                .putExtra("title", code).putExtra("isLocalNotification", "N");
    }

    private static LinearLayout page(Activity a) {
        return a.findViewById(R.id.view_container);
    }

    private static boolean shows(Activity a, String text) throws Exception {
        // Polls until the page holds exactly this text as one entry, giving false on a timeout.
        return waitFor(() -> texts(page(a)).contains(text));
    }

    private String cached(int refId, String code) {
        // The cached page for the "tm" language, or null when nothing is stored (as the
        // uncached-reply cases check).
        return new DBController().getLocalTempleDescription(app, code, refId, "tm");
    }

    /**
     * Writes straight into the description table, stamped with dtime in seconds, so a test can
     * seed a fresh or an expired copy.
     */
    private void cache(int refId, String code, String data, long dtime) {
        DBOperation db = new DBOperation(app);
        db.openSqliteDB();
        db.InsertArticleDescriptionData(description(refId, code, "tm", data, dtime));
        db.closeSqliteDB();
    }

    /**
     * Only the fields the insert and lookup methods use are set.
     */
    private static ArticleDescription description(int refId, String code, String lang, String data, long dtime) {
        ArticleDescription d = new ArticleDescription();
        d.setArticleDescRefId(refId);
        d.setArticleDescMenuCode(code);
        d.setArticleDescLang(lang);
        d.setArticleDescData(data);
        d.setArticleDescTime(dtime);
        return d;
    }

    /** Runs the step with the server out of reach and, when offline, no network either. */
    private <T> T unreachable(boolean offline, Callable<T> step) throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Setting the proxy port to 1 is what puts the server out of reach during the step.
        System.setProperty("http.proxyPort", "1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (offline) {
            // With no active network info the app treats the device as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        try {
            return step.call();
        } finally {
            // Restored in finally so later steps, such as a retry tap after this returns, reach
            // the server again.
            System.setProperty("http.proxyPort", port);
            shadowOf(cm).setActiveNetworkInfo(info);
        }
    }

    @Test
    public void naduAndCityListsShowTheirTemples() throws Exception {
        ArticleListActivity nadu = openList(0, 0);
        RecyclerView list = rows(nadu);
        // A row shows the name, its number out of 108, and city and nadu.
        assertEquals(List.of("Temple 1", "1 of 108", "City One, Nadu One"), texts(row(list, 0)));
        // Tab 1 is the city tab; position 1 is its second city.
        ArticleListActivity city = openList(1, 1);
        RecyclerView cityList = rows(city);
        // A list this short asks for a next page at once, which comes back empty.
        assertTrue(waitFor(() -> cityList.getAdapter().getItemCount() == 5));
        // Row 3 of the five is Temple 9.
        assertEquals(List.of("Temple 9", "9 of 108", "City Two, Nadu Two"), texts(row(cityList, 3)));
    }

    @Test
    public void indexShowsTheMenuAndTheVisitedToggleAndOpensEachEntry() throws Exception {
        ArticleIndexActivity index = openIndex();
        // The index is titled with the temple's name.
        assertEquals("Temple 1", index.getSupportActionBar().getTitle());
        RecyclerView menu = index.findViewById(R.id.index_recylerview);
        String[] entries = {"History", "Timings", "Mangalasanam", "Festivals"};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(List.of(entries[i]), texts(row(menu, i)));
        }
        // Each menu row has its own icon; History uses menu_history.
        assertEquals(R.drawable.menu_history, shadowOf(((ImageView) row(menu, 0).findViewById(R.id.article_index_image)).getDrawable()).getCreatedFromResId());

        // The banner runs the index's promotion (a web page for temple 1).
        index.findViewById(R.id.collapse_image_container).performClick();
        // The promotion opens a view intent for the page's URL.
        assertEquals("http://temples.example/files/pages/promo.html", shadowOf(index).getNextStartedActivity().getDataString());
        // Index data without an action: the banner does nothing.
        ArticleIndexActivity bare = start(new Intent(index.getIntent()).putExtra("tdata", "{\"bImg\":\"\"}"));
        // Any start left over from opening the screen is cleared, so the null below reflects only
        // the banner tap.
        shadowOf(bare).clearNextStartedActivities();
        bare.findViewById(R.id.collapse_image_container).performClick();
        assertNull(shadowOf(bare).getNextStartedActivity());

        IntentForResult history = tap(index, row(menu, 0));
        assertEquals(ArticleDescriptionActivity.class.getName(), history.intent.getComponent().getClassName());
        // The index passes the entry's code, the temple's refId and the entry's title, plus "N"
        // for an ordinary open.
        assertEquals("HISTORY", history.intent.getStringExtra("code"));
        assertEquals(1, history.intent.getIntExtra("refId", 0));
        assertEquals("History", history.intent.getStringExtra("title"));
        assertEquals("N", history.intent.getStringExtra("isLocalNotification"));
        IntentForResult alwar = tap(index, row(menu, 2));
        // The Mangalasanam entry opens the song list, not a description page, with the code ALWAR.
        assertEquals(MangalasanamListActivity.class.getName(), alwar.intent.getComponent().getClassName());
        assertEquals("ALWAR", alwar.intent.getStringExtra("code"));

        ImageView check = index.findViewById(R.id.check_toggle);
        index.findViewById(R.id.VisitedTemple).performClick();
        assertEquals(R.drawable.check_box, shadowOf(check.getDrawable()).getCreatedFromResId());
        index.findViewById(R.id.VisitedTemple).performClick();
        // Two taps return the box to unticked.
        assertEquals(R.drawable.check_box_outline, shadowOf(check.getDrawable()).getCreatedFromResId());
        index.onBackPressed();
        // With the visited state back where it started, the result reports "N".
        assertEquals("N", shadowOf(index).getResultIntent().getStringExtra("CHANGE_DATA"));

        // Temple 108 (opened as its list would, premium aside) is reached only by liberation: no toggle.
        ArticleIndexActivity last = start(new Intent(index.getIntent()).putExtra("refId", 108));
        // For refId 108 the toggle is hidden and the label reads mukthi instead.
        assertEquals(View.GONE, last.findViewById(R.id.check_toggle).getVisibility());
        assertEquals(app.getString(R.string.mukthi), ((TextView) last.findViewById(R.id.visit_desc)).getText().toString());
        last.findViewById(R.id.VisitedTemple).performClick();
        last.onBackPressed();
        // Taps on this screen's visited area change nothing, so the result is still "N".
        assertEquals("N", shadowOf(last).getResultIntent().getStringExtra("CHANGE_DATA"));
    }

    @Test
    public void mangalasanamListShowsTheTemplesSongsAndOpensASong() throws Exception {
        ArticleIndexActivity index = openIndex();
        MangalasanamListActivity songs = start(tap(index, row(index.findViewById(R.id.index_recylerview), 2)).intent);
        RecyclerView list = rows(songs);
        // 3 is the sum of the rows' song counts: 2 + 1.
        assertEquals("Total songs - 3", ((TextView) songs.findViewById(R.id.total_songs)).getText().toString());
        assertEquals(List.of("Alwar One", "2 songs"), texts(row(list, 0)));
        // A count of one uses the singular "song".
        assertEquals(List.of("Alwar Two", "1 song"), texts(row(list, 1)));
        IntentForResult song = tap(songs, row(list, 1));
        assertEquals(SongDescriptionActivity.class.getName(), song.intent.getComponent().getClassName());
        // The tapped row's code, 102, becomes the song code, with the mangalasanam file and
        // MANGALASANAM type.
        assertEquals("102", song.intent.getStringExtra("code"));
        assertEquals("Mangalasanam", song.intent.getStringExtra("title"));
        assertEquals("mangalasanam", song.intent.getStringExtra("fName"));
        assertEquals("MANGALASANAM", song.intent.getStringExtra("type"));
        assertEquals("N", song.intent.getStringExtra("isLocalNotification"));
    }

    @Test
    public void historyIsFetchedStoredAndRenderedWithEveryItemType() throws Exception {
        ArticleDescriptionActivity history = open(1, "HISTORY");
        assertTrue(shows(history, "Sample notes"));
        // The reply fetched for the page is also stored in the local cache.
        assertTrue(cached(1, "HISTORY").contains("Sample notes"));
        // Only timings pages show the time note.
        assertEquals(View.GONE, history.findViewById(R.id.time_note).getVisibility());
        assertTrue(texts(page(history)).containsAll(List.of("Tap the picture for the timings", "Centred text in html",
                "The tank beside it is used for the yearly float festival.", "Long ago", "First line of a verse\nSecond line of the verse")));
        // The page holds one view of each item type, so finding each id shows that every type was
        // rendered.
        for (int id : new int[]{R.id.content_heading_text, R.id.content_sub_heading_text, R.id.content_para_text, R.id.content_bullet_text,
                R.id.content_bullet_img_text, R.id.content_footer_text, R.id.content_img_caption_text, R.id.content_table_left_text,
                R.id.content_table_right_text, R.id.content_horizontal_text, R.id.audio_btn}) {
            assertNotNull(page(history).findViewById(id));
        }

        View share = history.findViewById(R.id.webview_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent sent = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Sharing sends the reply's share text as plain ACTION_SEND text.
        assertEquals("Read about Temple 1 in this app.", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The photo's action (NA-S) loads the temple's timings in place.
        page(history).getChildAt(1).performClick();
        assertEquals("Timings of Temple 1", history.getSupportActionBar().getTitle());
        assertTrue(shows(history, "Times change on festival days."));

        // The same page in local-notification mode shows its bundled content.
        ArticleDescriptionActivity local = start(new Intent(app, ArticleDescriptionActivity.class)
                .putExtra("isLocalNotification", "Y").putExtra("contentId", 1));
        assertEquals("Temple of the day", local.getSupportActionBar().getTitle());
        assertTrue(shows(local, "A new year's morning visit to Temple 1"));
    }

    @Test
    public void aFreshCopyIsShownAloneAnExpiredOneIsRefreshedAnUncachedReplyIsNotStoredAndOfflineOffersARetry() throws Exception {
        // A minimal cached reply: sharing off and one head item.
        String old = "{\"share\":{\"canShare\":\"N\",\"text\":\"\"},\"data\":{\"list\":[{\"type\":\"head\",\"title\":\"Old page\",\"subTitle\":\"\"}]}}";
        // 100 s old against an 86400 s window, so the copy is fresh.
        cache(1, "HISTORY", old, now - 100);
        ArticleDescriptionActivity fresh = open(1, "HISTORY");
        // Exactly one entry: the cached heading, with nothing fetched on top of it.
        assertEquals(List.of("Old page"), texts(page(fresh)));

        // 86401 s old, one second past the window, so this open fetches again and overwrites the
        // row.
        cache(1, "HISTORY", old, now - 86401);
        ArticleDescriptionActivity expired = open(1, "HISTORY");
        assertTrue(shows(expired, "Sample notes"));
        assertTrue(cached(1, "HISTORY").contains("Sample notes"));
        // The fresh page asked for nothing, so it still shows its copy.
        assertEquals(List.of("Old page"), texts(page(fresh)));

        // Temple 10's timings come with saveDataInCache "N": shown, with the time note, and not stored.
        ArticleDescriptionActivity time = open(10, "TIME");
        assertTrue(shows(time, "Times change on festival days."));
        assertEquals(View.VISIBLE, time.findViewById(R.id.time_note).getVisibility());
        // The uncached reply leaves no row, so the lookup returns null.
        assertNull(cached(10, "TIME"));

        ArticleDescriptionActivity offline = unreachable(true, () -> {
            ArticleDescriptionActivity a = open(2, "HISTORY");
            // Waited for inside the step, while the network is still down.
            waitFor(() -> a.findViewById(R.id.onloaderror).getVisibility() == View.VISIBLE);
            return a;
        });
        assertEquals(List.of(app.getString(R.string.no_internet), app.getString(R.string.tryagain)), texts(offline.findViewById(R.id.onloaderror)));
        offline.findViewById(R.id.tryagain).performClick();
        // By the time of this tap the network is back, so the retry loads temple 2's page.
        assertTrue(shows(offline, "Temple 2"));
    }

    private static float size(Activity a, int id) {
        // The first view in the page with that id; sizes are compared as the raw pixel values
        // getTextSize returns.
        return ((TextView) page(a).findViewById(id)).getTextSize();
    }

    @Test
    public void theFontStepsResizeTheTextByItsIdsAndAreKept() throws Exception {
        ArticleDescriptionActivity history = open(1, "HISTORY");
        assertTrue(shows(history, "Sample notes"));
        // 18 is the paragraph size before any step is chosen.
        assertEquals(18f, size(history, R.id.content_para_text), 0);
        shadowOf(history).clickMenuItem(R.id.action_select_font);
        SeekBar steps = (SeekBar) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        // Step 3 gives paragraphs and table text 24, sub-headings 23 and captions 22.
        steps.setProgress(3);
        // A page opened after the change reads the saved step and matches the page that was
        // already open.
        for (Activity a : new Activity[]{history, open(1, "HISTORY")}) {
            assertEquals(24f, size(a, R.id.content_para_text), 0);
            assertEquals(24f, size(a, R.id.content_table_left_text), 0);
            assertEquals(23f, size(a, R.id.content_sub_heading_text), 0);
            assertEquals(22f, size(a, R.id.content_img_caption_text), 0);
        }
        assertEquals(3, pref.getInt("FONT_SIZE", 0));
        steps.setProgress(1);
        // Step 1 gives bullets 20 and footers 18, applied to the open page at once.
        assertEquals(20f, size(history, R.id.content_bullet_text), 0);
        assertEquals(18f, size(history, R.id.content_footer_text), 0);
        assertEquals(1, pref.getInt("FONT_SIZE", 0));
    }

    /** Opens the report dialog, ticks the box, fills the fields and taps Send. */
    private static AlertDialog report(Activity a, int box, String comment, String email, String phone) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A refused report leaves the dialog open, so it is reused, and any ticked boxes stay
        // ticked.
        if (dialog == null || !dialog.isShowing()) {
            shadowOf(a).clickMenuItem(R.id.action_select_report);
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        // A box of 0 ticks nothing new.
        if (box != 0) {
            ((CheckBox) dialog.findViewById(box)).setChecked(true);
        }
        ((EditText) dialog.findViewById(R.id.comment_text)).setText(comment);
        ((EditText) dialog.findViewById(R.id.email_text)).setText(email);
        ((EditText) dialog.findViewById(R.id.phone_number)).setText(phone);
        // All three fields are set every time, so a value left from an earlier call never gets
        // through.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void aReportIsRefusedUntilCompleteThenPostedAndANetworkErrorIsTold() throws Exception {
        ArticleDescriptionActivity history = open(1, "HISTORY");
        // Each row gives a box id (or 0), comment, email, phone and the name of the expected toast
        // string; the order matters, since the box ticked in row two stays ticked in the rows
        // after it.
        String[][] refusals = {
                {"0", "", "", "", "select_reports_tm"},
                {String.valueOf(R.id.others_btn), "", "", "", "fill_comments_tm"},
                {"0", "Old photo", "", "", "fill_email_tm"},
                {"0", "Old photo", "me@", "", "email_not_valid_tm"},
                {"0", "Old photo", "me@mail.example", "1234567", "num_not_valid_tm"},
                {"0", "Old photo", "me@mail.example", "12345678901234567890123456", "num_not_valid_tm"}};
        for (String[] r : refusals) {
            AlertDialog dialog = report(history, Integer.parseInt(r[0]), r[1], r[2], r[3]);
            assertTrue(dialog.isShowing());
            // The string name is turned into its resource id to read the expected text.
            assertEquals(app.getString(app.getResources().getIdentifier(r[4], "string", app.getPackageName())), ShadowToast.getTextOfLatestToast());
        }
        // The comment field is shown because the others box is still ticked.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.comment_text).getVisibility());
        // Adding wrong_info to the ticked others box sends options "1,4"; a phone in this spaced
        // international form passes, unlike 7 or 26 digits.
        AlertDialog sent = report(history, R.id.wrong_info_btn, "Old photo", "me@mail.example", "+91 44 2345 6789");
        assertFalse(sent.isShowing());
        assertTrue(waitFor(() -> app.getString(R.string.report_success_text_tm).equals(ShadowToast.getTextOfLatestToast())));
        // The server appends each posted report to this log; the last line must end with the
        // report's JSON.
        List<String> log = Files.readAllLines(Paths.get("stubs/server/feedback.log"));
        assertTrue(log.get(log.size() - 1).endsWith("{\"options\":\"1,4\",\"comment\":\"Old photo\",\"emailId\":\"me@mail.example\","
                + "\"contact\":\"+91 44 2345 6789\",\"refId\":\"1\",\"menuCode\":\"HISTORY\",\"contentId\":\"0\"}"));

        for (boolean offline : new boolean[]{false, true}) {
            // Cleared so the wait below sees only the toast from this attempt.
            ShadowToast.reset();
            String told = unreachable(offline, () -> {
                report(history, R.id.wrong_img_btn, "", "me@mail.example", "");
                waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
                return ShadowToast.getTextOfLatestToast();
            });
            // Out of reach with a network gives network_problem; with no network it gives
            // no_internet.
            assertEquals(app.getString(offline ? R.string.no_internet : R.string.network_problem), told);
        }
    }

    @Test
    public void theAudioItemPlaysShowsItsTimeSeeksAndPauses() throws Exception {
        // A 10 s track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://temples.example/files/audio/tone.wav"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ArticleDescriptionActivity history = open(1, "HISTORY");
        assertTrue(shows(history, "Sample notes"));
        ImageView button = history.findViewById(R.id.audio_btn);
        TextView time = history.findViewById(R.id.time_text);
        SeekBar seek = history.findViewById(R.id.seek_bar);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(R.drawable.pause_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals("00:02", time.getText().toString());
        // 20 is the position as a percentage: 2 s of the 10 s track, the time at the last update.
        assertEquals(20, seek.getProgress());
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // The next update (within a second) shows the new place, 5 s into the 10 s track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String moved = time.getText().toString();
        // Either 5 s or 6 s, depending on where the next update lands.
        assertTrue(moved, moved.matches("00:0[56]"));
        button.performClick();
        assertEquals(R.drawable.play_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While paused, the time stays where it was.
        assertEquals(moved, time.getText().toString());
    }

    @Test
    public void aCachedMangalasanamReplyIsShownWithoutAskingAgainThoughItsStampIsOld() throws Exception {
        // The app's server clock runs ahead of the stand-in's stamps by more than the expiry window.
        pref.edit().putLong("SERVER_CURRENT_TIME", now + 86401).apply();
        AtomicInteger asked = new AtomicInteger();
        RequestQueue queue = VolleyNetworkRequest.getInstance(app).getRequestQueue();
        // Counts every request put on the app's shared queue.
        RequestQueue.RequestEventListener count = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) asked.incrementAndGet();
        };
        queue.addRequestEventListener(count);
        try {
            MangalasanamListActivity songs = start(new Intent(app, MangalasanamListActivity.class).putExtra("refId", 1)
                    .putExtra("code", "ALWAR").putExtra("title", "Mangalasanam").putExtra("isLocalNotification", "N"));
            TextView total = songs.findViewById(R.id.total_songs);
            assertTrue(waitFor(() -> total.getText().toString().equals("Total songs - 3")));
            // Only one request is queued: once stored, the reply is not asked for again, even
            // though the server time puts its stamp past the window.
            assertEquals(1, asked.get());
            // Two alwar rows, though together they hold three songs.
            assertEquals(2, ((RecyclerView) songs.findViewById(R.id.article_recylerview)).getAdapter().getItemCount());
        } finally {
            // The queue is shared by the whole app, so the listener is removed even when an
            // assertion fails.
            queue.removeRequestEventListener(count);
        }
    }

    @Test
    public void theAudioWaitsWhileThePageIsAwayAndForANewPlayerAndStopsWithItsPageOrOnAFailure() throws Exception {
        String tone = "http://temples.example/files/audio/tone.wav";
        // Preparing this track takes 1 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone), new ShadowMediaPlayer.MediaInfo(10000, 1000));
        ActivityController<ArticleDescriptionActivity> shown = Robolectric.buildActivity(ArticleDescriptionActivity.class, description(1, "HISTORY")).setup();
        ArticleDescriptionActivity history = shown.get();
        assertTrue(shows(history, "Sample notes"));
        // Left while the track buffers: it starts only once the page is back.
        history.findViewById(R.id.audio_btn).performClick();
        // Paused before preparation finishes.
        shown.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // While the page is away, keep-screen-on is not set.
        assertEquals(0, history.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        shown.resume();
        ImageView button = history.findViewById(R.id.audio_btn);
        // Back on screen, the prepared track starts playing.
        assertEquals(R.drawable.pause_icon, shadowOf(button.getDrawable()).getCreatedFromResId());

        // The player's view rebuilt, as from a back stack: the next tap waits for a new player to be ready.
        FragmentManager players = history.getSupportFragmentManager().findFragmentByTag("CONTENT_FRAG").getChildFragmentManager();
        Fragment player = players.getFragments().get(0);
        // commitNow runs each step at once; detach then attach rebuilds the player's view.
        players.beginTransaction().detach(player).commitNow();
        players.beginTransaction().attach(player).commitNow();
        history.findViewById(R.id.audio_btn).performClick();
        // The progress view shows while a new player prepares.
        assertEquals(View.VISIBLE, history.findViewById(R.id.audio_progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 s, well past the 1 s preparation, the button is back.
        assertEquals(View.VISIBLE, history.findViewById(R.id.audio_btn).getVisibility());

        // The photo's same-page promotion takes the player away with the page.
        page(history).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Loading the new page in place removes the player fragment too.
        assertTrue(players.getFragments().isEmpty());

        // Preparing the track now fails with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(tone), new IOException());
        ArticleDescriptionActivity failing = open(1, "HISTORY");
        assertTrue(shows(failing, "Sample notes"));
        failing.findViewById(R.id.audio_btn).performClick();
        assertEquals(View.VISIBLE, failing.findViewById(R.id.audio_btn).getVisibility());
        // On the failure the button stays visible and the network error string is shown.
        assertEquals(app.getString(R.string.network_problem), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOfAnotherLanguageStayOutOfTheListsAndCountsAndKeepTheirData() throws Exception {
        // Temple 1, visited, is also stored in a second language.
        DBOperation db = new DBOperation(app);
        db.openSqliteDB();
        ContentValues en = new ContentValues();
        en.put("listData", "{\"name\":\"Kovil 1\",\"place\":\"Ooru\",\"tImg\":\"\"}");
        en.put("refId", 1);
        en.put("lId", 1);
        en.put("sId", 1);
        en.put("lang", "en");
        // Inserted raw into tlist, alongside temple 1's existing "tm" row.
        db.database.insert("tlist", null, en);
        db.setVisitedTemple(1, "V");
        // Each count and list is asked for in "tm", so the "en" row is in none of them.
        assertEquals(11, db.getArticleItemList("NL", 1, 0, "NADU", "tm", 20, 0, "").size());
        assertEquals(13, db.getVisitedItemList(1, "tm", 20, 0, "").size());
        assertEquals(Integer.valueOf(1), db.getCityVisitedListCount("tm").get(1));
        assertEquals(11, db.getAlwarItemList(1, "tm", 0, 20, "").size());
        ArticleItem tm = new ArticleItem();
        tm.setArticleItemRefId(1);
        tm.setArticleItemlang("tm");
        // Saving temple 1's "tm" item must leave the "en" row's data untouched.
        db.InsertArticleListItem(tm);
        assertEquals("Kovil 1", db.getArticleItem(1, "en").getArticleItemName());

        // A temple's and an alwar's page saved in a second language, then twice and with a time in the app's.
        db.InsertArticleDescriptionData(description(1, "HISTORY", "en", "English", 5));
        // Temple and alwar pages each get an "en" copy first, then two "tm" saves.
        db.InsertAlwarDescriptionData(description(1, "HISTORY", "en", "English", 5));
        for (String data : new String[]{"Tamil", "Tamil again"}) {
            db.InsertArticleDescriptionData(description(1, "HISTORY", "tm", data, 5));
            db.InsertAlwarDescriptionData(description(1, "HISTORY", "tm", data, 5));
        }
        // Updating only the time, with no data, for the "tm" rows.
        db.InsertArticleDescriptionDataTime(description(1, "HISTORY", "tm", null, 7));
        db.InsertAlwarDescriptionDataTime(description(1, "HISTORY", "tm", null, 7));
        assertEquals("English", db.getTempleDataByRefId("HISTORY", 1, "en"));
        // Both "en" copies keep their data through the "tm" saves and time updates.
        assertEquals("English", db.getAlwarDataByRefId("en", 1, "HISTORY"));
        db.closeSqliteDB();
    }

    @Test
    public void anUncachedMangalasanamReplyReplacesTheExpiredRowsWithoutBeingStored() throws Exception {
        // A stored list with one row, code 900, stamped past the window so the screen fetches
        // again.
        String old = "{\"totalCount\":1,\"list\":[{\"name\":\"Old row\",\"tCount\":1,\"fName\":\"mangalasanam\",\"code\":\"900\"}]}";
        cache(9, "ALWAR", old, now - 86401);
        // The server answers temple 9's list with saveDataInCache "N".
        MangalasanamListActivity songs = start(new Intent(app, MangalasanamListActivity.class).putExtra("refId", 9)
                .putExtra("code", "ALWAR").putExtra("title", "Mangalasanam").putExtra("isLocalNotification", "N"));
        TextView total = songs.findViewById(R.id.total_songs);
        assertTrue(waitFor(() -> total.getText().toString().equals("Total songs - 2")));
        RecyclerView list = songs.findViewById(R.id.article_recylerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // The server's two rows take the place of the stored one.
        assertEquals(List.of("Alwar One", "1 song"), texts(row(list, 0)));
        // A reply marked not for caching leaves the expired row as it was.
        assertEquals(old, cached(9, "ALWAR"));
    }
}
