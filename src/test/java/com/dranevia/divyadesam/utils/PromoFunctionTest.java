/*
 * Checks the promotional banner on a temple index screen. Temples 1 to 8 in the app's database
 * each carry a banner action of a different kind. tapBanner opens the index screen with the extras
 * the temple list passes and clicks the banner, and the test reads what the screen started.
 * temple() reads an item through DBOperation. tracked() looks by reflection into FlurryAgent's
 * static events list to see whether a "Promotional" event with a given button label was logged.
 * The second test follows an image action inside a page reached from temple 2's index.
 */
package com.dranevia.divyadesam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.NativeActivity;
import com.dranevia.divyadesam.activity.WebViewActivity;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.donate.DonateActivity;
import com.dranevia.divyadesam.model.ArticleItem;
import com.dranevia.divyadesam.temples.ArticleDescriptionActivity;
import com.dranevia.divyadesam.temples.ArticleIndexActivity;
import com.flurry.android.FlurryAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;

public class PromoFunctionTest extends AppTest {

    /**
     * Opens the database just for one lookup and closes it again, so each call leaves nothing
     * open.
     */
    private static ArticleItem temple(Context app, int refId) {
        DBOperation db = new DBOperation(app);
        db.openSqliteDB();
        ArticleItem temple = db.getArticleItem(refId, "tm");
        db.closeSqliteDB();
        return temple;
    }

    /** The action of a temple's banner in the bundled data. */
    public static JSONObject bannerAction(Context app, int refId) throws Exception {
        // The index data is a JSON string whose "action" object is the banner's action;
        // getJSONObject throws if it is missing.
        return new JSONObject(temple(app, refId).getArticleItemIndexData()).getJSONObject("action");
    }

    /** Opens a temple's index screen as the temple list does, and taps its banner. */
    public static ArticleIndexActivity tapBanner(Context app, int refId) {
        ArticleItem temple = temple(app, refId);
        // refId, title and tdata are the extras the index screen reads, matching what the temple
        // list sends.
        Intent intent = new Intent(app, ArticleIndexActivity.class).putExtra("refId", refId)
                .putExtra("title", temple.getArticleItemName()).putExtra("tdata", temple.getArticleItemIndexData());
        ArticleIndexActivity index = Robolectric.buildActivity(ArticleIndexActivity.class, intent).setup().get();
        // collapse_image_container is the banner that carries the action.
        index.findViewById(R.id.collapse_image_container).performClick();
        return index;
    }

    private static boolean tracked(String label) throws Exception {
        Field events = FlurryAgent.class.getDeclaredField("events");
        events.setAccessible(true);
        // SimpleImmutableEntry equals any Map.Entry with an equal key and value, so this finds an
        // event recorded as key "Promotional" with the map {button_press: label}.
        return ((List<?>) events.get(null)).contains(new AbstractMap.SimpleImmutableEntry<>("Promotional", Collections.singletonMap("button_press", label)));
    }

    @Test
    public void eachBannerActionOpensItsScreenAndTracksWhenAsked() throws Exception {
        // Temple 1 opens its page outside the app with ACTION_VIEW and logs the W_promo label.
        Intent w = shadowOf(tapBanner(app, 1)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, w.getAction());
        assertEquals("http://temples.example/files/pages/promo.html", w.getDataString());
        assertTrue(tracked("W_promo"));
        // Temples 2 and 3 open in-app screens for result with request code 1000; the native screen
        // also gets the code FESTIVAL.
        ShadowActivity.IntentForResult wa = shadowOf(tapBanner(app, 2)).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), wa.intent.getComponent().getClassName());
        assertEquals(1000, wa.requestCode);
        ShadowActivity.IntentForResult na = shadowOf(tapBanner(app, 3)).getNextStartedActivityForResult();
        assertEquals(NativeActivity.class.getName(), na.intent.getComponent().getClassName());
        assertEquals(1000, na.requestCode);
        assertEquals("FESTIVAL", na.intent.getStringExtra("code"));
        assertEquals(DonateActivity.class.getName(), shadowOf(tapBanner(app, 4)).getNextStartedActivity().getComponent().getClassName());
        // Temple 5 shares a fixed text; no S_promo event is expected for it.
        Intent s = shadowOf(tapBanner(app, 5)).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("Temple 5 is open from dawn to dusk. Plan a visit!", s.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(tracked("S_promo"));
        // Temple 6's started intent carries the mail intent as its EXTRA_INTENT, as a chooser
        // does, so the address and body are read from the inner intent.
        Intent e = shadowOf(tapBanner(app, 6)).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@mail.example", e.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello,\n\n", e.getStringExtra(Intent.EXTRA_TEXT));
        // Temple 7 opens a store link and temple 8 a dialer with the number.
        assertEquals("market://details?id=com.example.templeapp", shadowOf(tapBanner(app, 7)).getNextStartedActivity().getDataString());
        Intent c = shadowOf(tapBanner(app, 8)).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, c.getAction());
        assertEquals("tel:+10000000000", c.getDataString());
    }

    @Test
    public void imageActionInATemplePageOpensItsWebPage() throws Exception {
        startServer();
        // Temple 2's index also serves as the route into a page.
        ArticleIndexActivity index = tapBanner(app, 2);
        ((RecyclerView) index.findViewById(R.id.index_recylerview)).getChildAt(0).performClick();
        // The first index row opens the page, and startNext builds the screen that tap started.
        ArticleDescriptionActivity history = startNext(index);
        ViewGroup list = history.findViewById(R.id.view_container);
        // Page views are added only after the content arrives, so the container is polled until it
        // has children.
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        // Every child with a click listener is tapped, so the one with the image action is
        // included wherever it sits; the first activity started for result is then checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).hasOnClickListeners()) {
                list.getChildAt(i).performClick();
            }
        }
        ShadowActivity.IntentForResult wa = shadowOf(history).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), wa.intent.getComponent().getClassName());
        assertEquals("Temple news", wa.intent.getStringExtra("title"));
    }
}
