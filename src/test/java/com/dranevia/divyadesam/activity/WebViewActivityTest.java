/*
 * Covers WebViewActivity, opened either from temple 2's banner or from a push notification, along
 * with its WebView's client and script interfaces. The tests check the URL built for the page,
 * sharing and the clipboard through the "content" and "webPages" interfaces, and how marked links
 * are handled. They also cover library requests answered from app copies, the offline error view
 * with retry, reporting, and a bookmark round trip through NotificationBookmarks. openBannerPage
 * fills the page and webView fields that most tests use.
 */
package com.dranevia.divyadesam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.AppTest;
import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.archive.NotificationBookmarks;
import com.dranevia.divyadesam.utils.MyJavaScriptInterface;
import com.dranevia.divyadesam.utils.PromoFunctionTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;

public class WebViewActivityTest extends AppTest {

    private WebViewActivity page;
    private WebView webView;

    /** Temple 2's banner opens the promotion page. */
    private void openBannerPage() throws Exception {
        page = start(shadowOf(PromoFunctionTest.tapBanner(app, 2)).getNextStartedActivity());
        webView = page.findViewById(R.id.webViewID);
    }

    @Test
    public void bannerPageLoadsWithItsTokensAndScriptInterfaces() throws Exception {
        openBannerPage();
        assertEquals("Temple news", page.getSupportActionBar().getTitle());
        // The query carries v=8, a 13-digit dt, the network as WIFI or MOBILE, theme=1, api=35 and
        // lang=tm. The regex also fixes their order.
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches(
                "http://temples\\.example/files/pages/promo\\.html\\?v=8&dt=\\d{13}&nw=(WIFI|MOBILE)&theme=1&api=35&lang=tm"));

        ((WebViewActivity.MyContentShareInterface) shadowOf(webView).getJavascriptInterface("content")).setShareText("Temple news");
        // The share button sends whatever text the page last set through the "content" interface.
        page.findViewById(R.id.webview_share).performClick();
        assertEquals("Temple news", shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        MyJavaScriptInterface webPages = (MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("webPages");
        // shareText copies the note to the clipboard with a toast and starts a share whose text
        // begins with the note. Idling runs that work once it is posted to the main thread.
        webPages.shareText("A note");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A note", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("A note"));

        // The page's button runs temple 3's promotion; an unknown action type does nothing.
        JSONObject action = PromoFunctionTest.bannerAction(app, 3);
        // put replaces the type in the same object, so the real type is saved first. The first
        // call sends "XYZ" and must start nothing, and the second call restores the real type.
        String type = action.getString("actionType");
        webPages.OpenPromoAct(new JSONObject().put("header", new JSONObject().put("action", action.put("actionType", "XYZ"))).toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
        webPages.OpenPromoAct(new JSONObject().put("header", new JSONObject().put("action", action.put("actionType", type))).toString());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(NativeActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The promotion opens NativeActivity for a result with request code 1000.
        assertEquals(1000, opened.requestCode);
    }

    @Test
    public void markedLinksLeaveThePageOrStayInIt() throws Exception {
        openBannerPage();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link marked "#store" returns true and becomes a market details link for the package
        // named as the host.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://com.example.templeapp/#store"));
        assertEquals("market://details?id=com.example.templeapp", shadowOf(page).getNextStartedActivity().getDataString());
        // "#share" shares the URL with its fragment removed.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://temples.example/files/pages/promo.html#share"));
        assertEquals("http://temples.example/files/pages/promo.html", shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // "#self" returns false, which leaves the WebView to load the link itself. An unmarked
        // link returns true yet starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://temples.example/files/privacy.html#self"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://temples.example/files/privacy.html"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void pageLibrariesAreAnsweredFromTheAppsCopies() throws Exception {
        openBannerPage();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Each entry is a file name, its expected MIME type and a text its content must contain.
        String[][] libs = {{"bootstrap.min.css", "text/css", "Bootstrap v3"}, {"bootstrap.min.js", "text/javascript", "Bootstrap v3"},
                {"jquery.min.js", "text/javascript", "jQuery v3"}, {"jquery.lazyload.min.js", "text/javascript", "Lazy Load - jQuery plugin"}};
        for (String[] lib : libs) {
            WebResourceResponse answer = client.shouldInterceptRequest(webView, "http://temples.example/files/pages/lib/" + lib[0]);
            assertEquals(lib[1], answer.getMimeType());
            try (Scanner s = new Scanner(answer.getData(), "UTF-8")) {
                assertTrue(lib[0], s.useDelimiter("\\A").next().contains(lib[2]));
            }
        }
        // A null answer for an image tells the WebView to fetch it over the network itself.
        assertNull(client.shouldInterceptRequest(webView, "http://temples.example/files/images/banner.png"));
    }

    @Test
    public void offlinePageOffersTryAgainAndReportPostsWA() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared, so it can be put back for the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openBannerPage();
        View error = page.findViewById(R.id.onloaderror);
        // With no network, the WebView is hidden and the error view shows no_internet and then
        // tryagain, in that order.
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("[" + app.getString(R.string.no_internet) + ", " + app.getString(R.string.tryagain) + "]", texts(error).toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        // After the network is restored, tryagain hides the error and loads the page URL with its
        // query.
        page.findViewById(R.id.tryagain).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://temples.example/files/pages/promo.html?v=8"));

        startServer();
        // The server is started here for the report. A web page's report carries menuCode "WA".
        assertTrue(NativeActivityTest.report(page).contains("\"menuCode\":\"WA\""));
    }

    @Test
    public void bookmarkRoundTripFromANotification() throws Exception {
        // Temple 2's push message opens this web page. Marking it and going back returns
        // isBookmarked true.
        page = startNext(NativeActivityTest.notification(app, 2, "N"));
        NativeActivityTest.toggleBookmark(page, true);
        page.onBackPressed();
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("isBookmarked", false));

        // A fresh bookmarks screen loads the stored bookmark as its only row, titled "Temple 2".
        NotificationBookmarks bookmarks = Robolectric.buildActivity(NotificationBookmarks.class).setup().get();
        RecyclerView rows = bookmarks.findViewById(R.id.notification_list_recylerview);
        assertTrue(waitFor(() -> rows.getChildCount() == 1));
        assertEquals("Temple 2", texts(rows.getChildAt(0)).get(0));
        rows.getChildAt(0).performClick();
        // The row reopens the page for a result. Unmarking it and passing the result back must
        // leave the list showing nofavourites.
        ShadowActivity.IntentForResult again = shadowOf(bookmarks).getNextStartedActivityForResult();
        page = start(again.intent);
        NativeActivityTest.toggleBookmark(page, false);
        page.onBackPressed();
        shadowOf(bookmarks).receiveResult(again.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals(app.getString(R.string.nofavourites), ((TextView) bookmarks.findViewById(R.id.nodata_view)).getText().toString());
    }
}
