/*
 * Robolectric tests of the song screens: a paged song list, the song page for each content type,
 * and the song page's menu actions. The inherited helpers start each activity from an intent,
 * follow the activity a screen launches next, collect the texts under a view, and poll until a
 * condition holds. The list test swaps the executor that AsyncTasks use for a paused one, so its
 * loads run only when the test calls runTasks. The last test keeps an ActivityController so it can
 * recreate the page, then reads the report request off the app's shared Volley queue.
 */
package com.dranevia.divyadesam.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.utils.VolleyNetworkRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test builds its activities from intents shaped like the ones the app's own screens send.
 */
public class SongsTest extends AppTest {

    private SharedPreferences pref;
    /**
     * Holds every task submitted to it until runAll; JUnit makes a new test instance per test, so
     * queued work never carries from one test into the next.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        // Read back by the font test to check that the chosen step is what gets saved.
        pref = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The list MainActivity's fourth tab opens for an entry with a list. */
    private Intent list(int refId) {
        // The empty code and the SONG_LIST_DASH type select a prabandham list; refId picks the
        // list, and refId 3 comes back with no rows.
        return new Intent(app, SongsListActivity.class).putExtra("refId", refId).putExtra("code", "")
                .putExtra("type", "SONG_LIST_DASH").putExtra("title", "Prabandham");
    }

    /**
     * Code is the song's key within fName, and type tells the page how to look it up; "N" marks an
     * ordinary open rather than one from a notification.
     */
    private Intent song(String type, String fName, String code) {
        return new Intent(app, SongDescriptionActivity.class).putExtra("isLocalNotification", "N")
                .putExtra("fName", fName).putExtra("type", type).putExtra("title", "Song").putExtra("code", code);
    }

    /** Runs the queued AsyncTasks, then their results on the main looper. */
    private void runTasks() {
        // The order matters: running the background work only posts each task's result to the main
        // looper, and idling that looper delivers it to the screen.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(Activity screen, String text) {
        // Matches a substring of the joined list text rather than one whole entry, so a line of
        // the verse is enough.
        return texts(screen.getWindow().getDecorView()).toString().contains(text);
    }

    @Test
    public void prabandhamListPagesTenRowsAtATimeAndOpensTheTappedSong() throws Exception {
        // Has to come before the list starts, or its first load would go to the default executor
        // instead of waiting for runTasks.
        ShadowPausedAsyncTask.overrideExecutor(background);
        SongsListActivity list = start(list(1));
        runTasks();
        Toolbar toolbar = list.findViewById(R.id.htab_toolbar);
        assertEquals(R.mipmap.menu_icon, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        RecyclerView rows = list.findViewById(R.id.article_recylerview);
        // The first page holds 10 songs; rows show the song name, then its first verse.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Song 1001", "Verse 1", "Song 1002", "Verse 2"), texts(rows).subList(0, 4));

        // Scrolling near the end adds the loading row (brought into view), then the next page replaces it.
        rows.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        rows.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        // 11 is the 10 songs plus the loading row.
        assertEquals(11, rows.getAdapter().getItemCount());
        assertNotNull(rows.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.progressBar));
        runTasks();
        // Once the second page lands, the loading row is gone and two songs are added: 10 + 2 =
        // 12, with Song 1012 last at position 11.
        assertEquals(12, rows.getAdapter().getItemCount());
        rows.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Song 1012", "Verse 12"), texts(rows.findViewHolderForAdapterPosition(11).itemView));

        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A tap while the list is refreshed, before its next layout, has no row and is ignored.
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        rows.getAdapter().notifyDataSetChanged();
        first.performClick();
        // A null here means the tap on the stale holder launched nothing.
        assertNull(shadowOf(list).getNextStartedActivity());
        // After this layout the holder is bound to a row again, so the tap opens that song.
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        SongDescriptionActivity song = startNext(list);
        // The song page loads through the paused executor as well, so its text appears only after
        // this.
        runTasks();
        assertTrue(shows(song, "Song 1001") && shows(song, "Verse 1001, line one"));

        // The navigation button is the toolbar's only ImageButton child, and tapping it must
        // finish the list.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(list.isFinishing());

        SongsListActivity empty = start(list(3));
        runTasks();
        // With no rows, only the nodata view is left, and it shows the empty-list string.
        assertEquals(Arrays.asList(list.getString(R.string.nodata_song)), texts(empty.findViewById(R.id.nodata)));
    }

    @Test
    public void songPageShowsTheKeyItsTypeNamesOrTheErrorText() throws Exception {
        // Each row gives the type, file name, code and expected text; code 4 of prabandham_three
        // has no verse, so the page shows the network error string.
        String[][] pages = {{"SONG_LIST_DASH", "prabandham_three", "3", "Verse 3, line one"},
                {"SONGS_DASHBOARD", "alwar_one_single", "12", "Verse 12, line one"},
                {"MANGALASANAM", "mangalasanam", "101", "Verse 101, line one"},
                {"SONG_LIST_DASH", "prabandham_three", "4", app.getString(R.string.network_problem)}};
        for (String[] page : pages) {
            SongDescriptionActivity song = start(song(page[0], page[1], page[2]));
            // The expected text is also the failure message, so a failing case names itself.
            assertTrue(page[3], waitFor(() -> shows(song, page[3])));
        }
    }

    @Test
    public void recreatedSongPageKeepsItsTextAndSetsFontSizeAndSendsAReport() throws Exception {
        startServer();
        // setup runs create, start and resume; the controller is kept so the same page can be
        // recreated.
        ActivityController<SongDescriptionActivity> page = Robolectric.buildActivity(SongDescriptionActivity.class,
                song("SONG_LIST_DASH", "prabandham_three", "3")).setup();
        assertTrue(waitFor(() -> shows(page.get(), "Verse 3, line one")));
        page.recreate();
        // After recreate the controller holds a new instance, which must show the verse again.
        SongDescriptionActivity song = page.get();
        assertTrue(waitFor(() -> shows(song, "Verse 3, line one")));

        Toolbar toolbar = song.findViewById(R.id.htab_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_select_font, 0);
        ((SeekBar) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).setProgress(2);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, song.getResources().getDisplayMetrics()),
                ((TextView) song.findViewById(R.id.content_horizontal_text)).getTextSize(), 0.01);
        // The preference keeps the step (2), not the size in sp.
        assertEquals(2, pref.getInt("FONT_SIZE", 0));

        List<Request<?>> sent = new ArrayList<>();
        // The queue comes from the app's shared instance, so the report request sent later is
        // captured here once it finishes.
        VolleyNetworkRequest.getInstance(song).getRequestQueue().addRequestFinishedListener(sent::add);
        toolbar.getMenu().performIdentifierAction(R.id.action_select_report, 0);
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) report.findViewById(R.id.text_issue_btn)).setChecked(true);
        ((EditText) report.findViewById(R.id.email_text)).setText("reader@example.com");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> song.getString(R.string.report_success_text_tm).equals(ShadowToast.getTextOfLatestToast())));
        // The body is form-encoded as feedBack=<encoded JSON>; it is decoded first and the prefix
        // dropped after, since the prefix has no escaped characters.
        JSONObject feedBack = new JSONObject(URLDecoder.decode(new String(sent.get(0).getBody(), "UTF-8"), "UTF-8").substring("feedBack=".length()));
        assertEquals("prabandham_three", feedBack.getString("fName"));
        // Code 3 is sent as the object name dp_3.
        assertEquals("dp_3", feedBack.getString("objName"));
    }
}
