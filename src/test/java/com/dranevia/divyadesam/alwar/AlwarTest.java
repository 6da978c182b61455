/*
 * Robolectric tests walk the alwar screens from the main tab's alwar list into AlwarIndexActivity,
 * then check what each of its four menu rows opens. They also check that the history page is
 * fetched or read from the local database, the history page's font and report menu, the paged
 * temple list behind the premium gate, and the songs list. Most tests reach a screen by the same
 * route: the tap helper scrolls an index row into view, clicks it and returns the intent it
 * started, and an inherited start helper launches that intent. Every test starts the local server
 * first, and the history tests read and write the alwar description table through DBOperation.
 */
package com.dranevia.divyadesam.alwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.MainActivity;
import com.dranevia.divyadesam.activity.NativeActivity;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.donate.DonateActivity;
import com.dranevia.divyadesam.model.ArticleDescription;
import com.dranevia.divyadesam.songs.SongsListActivity;
import com.dranevia.divyadesam.temples.ArticleDescriptionActivity;
import com.dranevia.divyadesam.temples.ArticleIndexActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public class AlwarTest extends AppTest {

    /**
     * Index captions in adapter order, so tap positions follow this list: 0 is History, 2 is Songs
     * and 3 is Temples sung.
     */
    private static final List<String> MENU = Arrays.asList("History", "Birthplace", "Songs", "Temples sung");
    /**
     * Text the server returns for alwar 1's history; shows matches it as a substring, while the
     * font test looks for a TextView holding exactly this text.
     */
    private static final String SERVER_TEXT = "Alwar One was born at Temple 9 and sang of many temples. This short text is a sample.";

    @Before
    public void setUp() throws Exception {
        // Each test fetches from the server, so it must be running before any activity is built.
        startServer();
    }

    @Test
    public void indexFromTheAlwarTabListsItsEntriesAndOpensTheirScreens() throws Exception {
        // setup() drives the activity through create, start and resume, so its pager and fragments
        // exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager_container)).setCurrentItem(2);
        // Idling the main looper lets the pager attach the page-2 fragment before its view is
        // looked up below.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // position 2 reaches the alwar tab's fragment.
        RecyclerView alwars = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_container + ":2")
                .getView().findViewById(R.id.dashboard_recylerview);
        alwars.getChildAt(0).performClick();
        AlwarIndexActivity index = startNext(main);
        assertEquals("Alwar One", index.getSupportActionBar().getTitle());
        assertEquals(MENU, captions(index));

        // Parallel arrays indexed by menu position: the screen opened, the refId extra and the
        // code extra. Birthplace opens temple 9's description with code HISTORY, and Temples sung
        // carries no code, so getStringExtra returns null.
        Class<?>[] opens = {AlwarDescriptionActivity.class, ArticleDescriptionActivity.class, SongsListActivity.class, AlwarTempleListActivity.class};
        int[] refIds = {1, 9, 1, 1};
        String[] codes = {"ALWAR_HISTORY", "HISTORY", "ALWAR_SONGS", null};
        for (int i = 0; i < opens.length; i++) {
            // tap returns the intent it started, so each pass checks exactly one row's launch.
            Intent next = tap(index, i);
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            assertEquals(refIds[i], next.getIntExtra("refId", 0));
            assertEquals(codes[i], next.getStringExtra("code"));
        }

        // The banner runs the index row's promotion: a native page of the other alwar.
        index.findViewById(R.id.collapse_image_container).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so this is the
        // banner's launch and not one of the menu's.
        Intent promo = shadowOf(index).getNextStartedActivity();
        assertEquals(NativeActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals(2, promo.getIntExtra("refId", 0));
    }

    @Test
    public void historyIsFetchedWhenMissingOrExpiredStoredAndTheIndexSurvives() throws Exception {
        // The history row is tapped once and its intent is reused for every page started in this
        // test.
        AlwarIndexActivity index = index(1);
        Intent history = tap(index, 0);
        AlwarDescriptionActivity page = start(history);
        assertTrue(waitFor(() -> shows(page, SERVER_TEXT)));
        // The fetched text is written to the local table, as stored() shows.
        assertTrue(stored().contains(SERVER_TEXT));
        // A fresh index for alwar 1 still lists all four entries after the fetch.
        assertEquals(MENU, captions(index(1)));

        // A stored copy within DATA_EXPIRE_DURATION of the server time is shown without a fetch;
        // an older one is fetched again.
        long now = System.currentTimeMillis() / 1000;
        // The stored server time is in seconds, the same unit as the description times written
        // below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("SERVER_CURRENT_TIME", now).apply();
        // A row stamped with the server time itself should count as fresh, so the page must show
        // "Old text" without fetching.
        store("{\"share\":{\"canShare\":\"N\",\"text\":\"\"},\"data\":{\"list\":[{\"type\":\"head\",\"title\":\"Old text\",\"subTitle\":\"\"}]}}", now);
        AlwarDescriptionActivity fresh = start(history);
        // The same row is rewritten 700 seconds older, an age the test expects to count as
        // expired, so the next page fetches it again.
        store(stored(), now - 700);
        AlwarDescriptionActivity expired = start(history);
        assertTrue(waitFor(() -> shows(expired, SERVER_TEXT)));
        // The fresh page is checked last, after the expired page's fetch has finished, and it
        // still shows the stored text.
        assertTrue(shows(fresh, "Old text"));
    }

    @Test
    public void historyMenuChangesTheFontSizeAndSendsAReport() throws Exception {
        AlwarDescriptionActivity page = start(tap(index(1), 0));
        assertTrue(waitFor(() -> shows(page, SERVER_TEXT)));
        // Depth-first search for the paragraph holding exactly the server text, so its size can be
        // compared after the change.
        TextView para = (TextView) find(page.findViewById(R.id.content_container),
                v -> v instanceof TextView && SERVER_TEXT.equals(((TextView) v).getText().toString()));
        float size = para.getTextSize();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_font));
        ((SeekBar) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof SeekBar)).setProgress(3);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("FONT_SIZE", 0));
        assertTrue(para.getTextSize() > size);

        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_report));
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) report.findViewById(R.id.wrong_info_btn)).setChecked(true);
        ((EditText) report.findViewById(R.id.email_text)).setText("reader@example.org");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(report.isShowing());
        // The success toast appears only once the server has answered, so the test waits for it.
        assertTrue(waitFor(() -> app.getString(R.string.report_success_text_tm).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void templesPageByTenBehindThePremiumGateAndReloadOnAVisitedChange() throws Exception {
        AlwarIndexActivity index = index(1);
        Intent opened = tap(index, 3);
        AlwarTempleListActivity list = start(opened);
        RecyclerView rows = list.findViewById(R.id.article_recylerview);
        // The first page holds ten temples.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 10));
        // Eleven temple rows, no loading row.
        BooleanSupplier all = () -> rows.getAdapter().getItemCount() == 11
                && rows.getAdapter().getItemViewType(10) == rows.getAdapter().getItemViewType(0);
        // Scrolling to row 9 loads the next page, and scrolling on to row 10 shows that no further
        // page or loading row is added.
        rows.scrollToPosition(9);
        assertTrue(waitFor(all));
        rows.scrollToPosition(10);
        assertTrue(waitFor(all));
        // Row 10's first text is expected to read "Temple 13".
        assertEquals("Temple 13", texts(visibleRow(rows, 10)).get(0));

        // Row 9 is behind the premium gate, so for a non-premium user it opens DonateActivity.
        visibleRow(rows, 9).performClick();
        assertEquals(DonateActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 shows no visited icon before the temple is marked.
        assertNull(((ImageView) visibleRow(rows, 0).findViewById(R.id.visited_icon)).getDrawable());
        visibleRow(rows, 0).performClick();
        Intent temple = shadowOf(list).getNextStartedActivity();
        assertEquals(ArticleIndexActivity.class.getName(), temple.getComponent().getClassName());
        assertEquals(1, temple.getIntExtra("refId", 0));
        ArticleIndexActivity templeIndex = start(temple);
        // Marking the temple visited and pressing back sets the index's result, and receiveResult
        // hands that result to the list as if the system had returned it.
        templeIndex.findViewById(R.id.VisitedTemple).performClick();
        templeIndex.onBackPressed();
        shadowOf(list).receiveResult(temple, shadowOf(templeIndex).getResultCode(), shadowOf(templeIndex).getResultIntent());
        // The result makes the list reload, so the test waits for all eleven temple rows and for
        // row 0 to show its visited icon.
        assertTrue(waitFor(() -> all.getAsBoolean() && visibleRow(rows, 0) != null
                && ((ImageView) visibleRow(rows, 0).findViewById(R.id.visited_icon)).getDrawable() != null));

        // An alwar without temples shows the no-data text.
        AlwarTempleListActivity none = start(new Intent(opened).putExtra("refId", 3));
        TextView nodata = none.findViewById(R.id.nodata);
        assertTrue(waitFor(() -> nodata.getVisibility() == View.VISIBLE));
        assertEquals(app.getString(R.string.nodata), nodata.getText().toString());
    }

    @Test
    public void songsEntryListsTheAlwarsSongs() throws Exception {
        SongsListActivity songs = start(tap(index(1), 2));
        RecyclerView entries = songs.findViewById(R.id.article_recylerview);
        // The songs list shows exactly these two entries, in this order.
        assertEquals(Arrays.asList("Song list 11", "Single song 12"), texts(entries));
    }

    private AlwarIndexActivity index(int refId) throws Exception {
        // Index for any refId, with a fixed title so the title extra is present.
        return start(new Intent(app, AlwarIndexActivity.class).putExtra("refId", refId).putExtra("title", "Alwar"));
    }

    /**
     * Returns null when the row at that position is not laid out, which is why callers scroll and
     * idle first.
     */
    private static View visibleRow(RecyclerView rows, int position) {
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Collects the texts of every index row except the last adapter item, scrolling and idling
     * before each row so its view holder exists.
     */
    private static List<String> captions(AlwarIndexActivity index) {
        RecyclerView menu = index.findViewById(R.id.index_recylerview);
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getItemCount() - 1; i++) {
            menu.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            captions.addAll(texts(visibleRow(menu, i)));
        }
        return captions;
    }

    /**
     * Scrolls the row into view before clicking it, since visibleRow would return null for a row
     * that is off screen.
     */
    private static Intent tap(AlwarIndexActivity index, int position) {
        RecyclerView menu = index.findViewById(R.id.index_recylerview);
        menu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        visibleRow(menu, position).performClick();
        return shadowOf(index).getNextStartedActivity();
    }

    private static boolean shows(Activity page, String text) {
        // True when any text view under content_container contains the given text.
        return texts(page.findViewById(R.id.content_container)).stream().anyMatch(t -> t.contains(text));
    }

    /**
     * Pre-order depth-first search that returns the first view matching, or null; a view that is
     * not a ViewGroup fails the loop test and is not descended into.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the Tamil history row of alwar 1, opening and closing the database around the single
     * query.
     */
    private String stored() {
        DBOperation db = new DBOperation(app);
        db.openSqliteDB();
        String text = db.getAlwarDataByRefId("tm", 1, "ALWAR_HISTORY");
        db.closeSqliteDB();
        return text;
    }

    /**
     * Writes a Tamil history row for alwar 1 with the given JSON and time in seconds, which is
     * what the freshness check compares against SERVER_CURRENT_TIME.
     */
    private void store(String text, long time) {
        ArticleDescription desc = new ArticleDescription();
        desc.setArticleDescLang("tm");
        desc.setArticleDescMenuCode("ALWAR_HISTORY");
        desc.setArticleDescRefId(1);
        desc.setArticleDescData(text);
        desc.setArticleDescVersionCode(1);
        desc.setArticleDescTime(time);
        DBOperation db = new DBOperation(app);
        db.openSqliteDB();
        db.InsertAlwarDescriptionData(desc);
        db.closeSqliteDB();
    }
}
