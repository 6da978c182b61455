/*
 * Covers NativeActivity, the screen that shows a content page fetched from the server or taken
 * from a cached ArticleDescription row. setUp starts the server before each test. Pages are
 * reached through a banner tap, an Alwar index tap, or a push message handed to MainActivity. The
 * tests then check the content shown, the font size, the report sent and the isBookmarked result
 * returned on back. The static helpers for building push-launched screens, reaching the toolbar
 * menu, toggling a bookmark and filing a report are also used by WebViewActivityTest.
 */
package com.dranevia.divyadesam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.alwar.AlwarIndexActivity;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.model.ArticleDescription;
import com.dranevia.divyadesam.utils.PromoFunctionTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class NativeActivityTest extends AppTest {

    private SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        // Default shared preferences are where the page stores FONT_SIZE. They are also where the
        // test writes SERVER_CURRENT_TIME to make a cached copy count as old.
        pref = PreferenceManager.getDefaultSharedPreferences(app);
        // Every test here loads pages from the server, so it is started before each one.
        startServer();
    }

    @Test
    public void bannerOpensTheTemplePageFromTheServer() throws Exception {
        // Temple 3's banner leads to temple 1's festival page. The title and the report's refId of
        // "1" below both show this.
        NativeActivity page = start(shadowOf(PromoFunctionTest.tapBanner(app, 3)).getNextStartedActivity());
        View content = page.findViewById(R.id.content_container);
        // Content arrives from the server after the screen is up, so the check goes through
        // waitFor instead of being read once.
        assertTrue(waitFor(() -> texts(content).contains("Festivals")));
        assertEquals("Festivals of Temple 1", page.getSupportActionBar().getTitle());

        menu(page).performIdentifierAction(R.id.action_select_font, 0);
        ((SeekBar) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).setProgress(2);
        assertEquals(2, pref.getInt("FONT_SIZE", 0));
        assertEquals(22f, ((TextView) page.findViewById(R.id.content_para_text)).getTextSize(), 0f);

        String report = report(page);
        // The report is matched as a raw JSON substring. Key order and the string values "1" and
        // "0" must therefore match exactly.
        assertTrue(report, report.contains("\"refId\":\"1\",\"menuCode\":\"FESTIVAL\",\"contentId\":\"0\""));
        page.onBackPressed();
        // Reading false with a default of true proves the page put isBookmarked into its result
        // explicitly, even though nothing was bookmarked.
        assertFalse(shadowOf(page).getResultIntent().getBooleanExtra("isBookmarked", true));

        // The Alwar index is built directly with refId 1 and a title. Tapping its header image
        // must open a NativeActivity showing "Life and songs".
        AlwarIndexActivity alwar = Robolectric.buildActivity(AlwarIndexActivity.class, new Intent(app, AlwarIndexActivity.class)
                .putExtra("refId", 1).putExtra("title", "Alwar One")).setup().get();
        alwar.findViewById(R.id.collapse_image_container).performClick();
        NativeActivity alwarPage = start(shadowOf(alwar).getNextStartedActivity());
        assertTrue(waitFor(() -> texts(alwarPage.findViewById(R.id.content_container)).contains("Life and songs")));
    }

    @Test
    public void notificationPageRefetchesByItsFlagOrByAge() throws Exception {
        // A fresh cached copy with canUpdateData "N" shows "Cached" with no wait. With "Y" the
        // same page is fetched again and shows "Festivals".
        cache();
        NativeActivity fresh = startNext(notification(app, 3, "N"));
        assertTrue(texts(fresh.findViewById(R.id.content_container)).contains("Cached"));
        NativeActivity forced = startNext(notification(app, 3, "Y"));
        assertTrue(waitFor(() -> texts(forced.findViewById(R.id.content_container)).contains("Festivals")));
        // The earlier page still shows "Cached", so a forced refetch changes only the newly opened
        // page.
        assertTrue(texts(fresh.findViewById(R.id.content_container)).contains("Cached"));

        // A fresh copy is stored again, so only the clock change on the next line can make the
        // page refetch.
        cache();
        // SERVER_CURRENT_TIME is set 601 seconds past now, in the same seconds unit as the cached
        // row's time. With "N" the page still refetches, so a copy that old counts as expired.
        pref.edit().putLong("SERVER_CURRENT_TIME", System.currentTimeMillis() / 1000 + 601).apply();
        NativeActivity expired = startNext(notification(app, 3, "N"));
        assertTrue(waitFor(() -> texts(expired.findViewById(R.id.content_container)).contains("Festivals")));

        // One tap on a page that is not yet bookmarked must leave the filled bookmark icon.
        toggleBookmark(expired, true);
        expired.onBackPressed();
        assertTrue(shadowOf(expired).getResultIntent().getBooleanExtra("isBookmarked", false));

        // A message without a version opens its page too, with no bookmark.
        NativeActivity unversioned = startNext(notification(app, 3, "Y", "vCode"));
        assertTrue(waitFor(() -> texts(unversioned.findViewById(R.id.content_container)).contains("Festivals")));
        assertFalse(menu(unversioned).findItem(R.id.action_select_bookmark).isVisible());
    }

    /** Stores a fresh cached copy of temple 1's festival page. */
    private void cache() {
        // Language "tm", menu code "FESTIVAL" and ref id 1 are the same keys the festival page's
        // report carries, so this row is the one that page finds. Its data holds a single "head"
        // entry titled "Cached".
        ArticleDescription row = new ArticleDescription();
        row.setArticleDescLang("tm");
        row.setArticleDescMenuCode("FESTIVAL");
        row.setArticleDescRefId(1);
        row.setArticleDescData("{\"share\":{\"canShare\":\"N\",\"text\":\"\"},\"data\":{\"list\":[{\"type\":\"head\",\"title\":\"Cached\",\"subTitle\":\"\"}]}}");
        // Seconds since the epoch, the same unit the test writes to SERVER_CURRENT_TIME.
        row.setArticleDescTime(System.currentTimeMillis() / 1000);
        DBOperation db = new DBOperation(app);
        db.openSqliteDB();
        db.InsertArticleDescriptionData(row);
        db.closeSqliteDB();
    }

    /** The main screen opened by a push message that carries a temple's banner promotion. */
    static MainActivity notification(Context app, int temple, String canUpdateData, String... without) throws Exception {
        // refId is "3" followed by the temple number as a string, for example "32" for temple 2.
        // promoData is that temple's banner action.
        JSONObject item = new JSONObject().put("nTitle", "Temple " + temple).put("nDesc", "News").put("refId", "3" + temple)
                .put("pDate", "1-1-2025").put("promoData", PromoFunctionTest.bannerAction(app, temple)).put("canShowFav", "Y")
                .put("cType", "PROMO").put("vCode", "1").put("canUpdateData", canUpdateData).put("tImg", "");
        // Each key named in without is dropped, so a test can build a message that lacks a field
        // such as vCode.
        for (String key : without) {
            item.remove(key);
        }
        // PROMO "ONESIGNAL" with the item as PROMO_DATA makes MainActivity start the promoted page
        // during setup. Callers take that page with startNext.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("PROMO", "ONESIGNAL").putExtra("PROMO_DATA", item.toString())).setup().get();
    }

    static Menu menu(Activity page) {
        // The page's menu items live on the htab_toolbar toolbar, so they are found and run
        // through its menu.
        return ((Toolbar) page.findViewById(R.id.htab_toolbar)).getMenu();
    }

    /** Taps the page's bookmark and checks the icon that follows. */
    static void toggleBookmark(Activity page, boolean bookmarked) {
        MenuItem bookmark = menu(page).findItem(R.id.action_select_bookmark);
        assertTrue(bookmark.isVisible());
        menu(page).performIdentifierAction(R.id.action_select_bookmark, 0);
        // getCreatedFromResId gives the resource the icon was loaded from. This tells
        // menu_bookmark (marked) apart from menu_bookmark_border (unmarked).
        assertEquals(bookmarked ? R.mipmap.menu_bookmark : R.mipmap.menu_bookmark_border, shadowOf(bookmark.getIcon()).getCreatedFromResId());
    }

    /** Reports wrong information from the page's menu; returns the report the server stand-in stored. */
    static String report(Activity page) throws Exception {
        menu(page).performIdentifierAction(R.id.action_select_report, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.wrong_info_btn)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.email_text)).setText("reader@mail.example");
        // The wrong-information box is ticked and an email address filled in before the positive
        // button sends the report.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String done = page.getString(R.string.report_success_text_tm);
        // The report counts as sent once the success toast appears. waitFor covers the network
        // round trip.
        assertTrue(waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        // The relative path resolves against the test run's working directory. The last line of
        // the log is the report just sent.
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/feedback.log"));
        return lines.get(lines.size() - 1);
    }
}
