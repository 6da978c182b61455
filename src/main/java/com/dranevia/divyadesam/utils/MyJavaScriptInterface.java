/*
 * Exposes two methods to JavaScript running in a WebView. One starts a promotion from a JSON
 * payload; the other copies text to the clipboard and opens a share chooser. JavaScript interface
 * calls arrive off the main thread, so each method posts its work to a Handler on the main looper.
 * The constructor reads the app language from default shared preferences and uses "en" when none
 * is stored.
 */
package com.dranevia.divyadesam.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dranevia.divyadesam.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJavaScriptInterface {
    private Context ctx;
    private String appLang;

    public MyJavaScriptInterface(Context ctx) {
        this.ctx = ctx;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        appLang = prefs.getString("APP_LANG", "en");
    }

    /**
     * Expects JSON shaped as header.action.actionType and header.action.data, where data is a
     * string passed on unparsed to PromoFunction.setPromotion(String, String, Context).
     */
    @JavascriptInterface
    public void OpenPromoAct(final String json) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String actionType = "NO";
                String data = null;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject promoObj = jsonObject.getJSONObject("header");
                    actionType = promoObj.getJSONObject("action").getString("actionType");
                    data = promoObj.getJSONObject("action").getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If parsing fails before data is read, data stays null, so setPromotion returns
                // at its null check without tracking or navigating.
                if (!actionType.equalsIgnoreCase("N0")) {
                    new PromoFunction().setPromotion(actionType, data, ctx);
                }

                // Each call creates its own Handler, so this clears only messages posted through
                // that Handler.
                handler.removeCallbacksAndMessages(null);
            }
        });

    }

    @JavascriptInterface
    public void shareText(final String shareTxt) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The clipboard copy runs only on API 11 and later; the share intent below runs on
                // every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(ctx.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", shareTxt);
                    clipboard.setPrimaryClip((clip));
                    Toast.makeText(ctx, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                }
                // The promo URL follows the text after a space and a blank line, so "Hello" is
                // shared as "Hello \n\n" followed by the app_promo_url string.
                String url = "\n\n" + ctx.getString(R.string.app_promo_url);
                ctx.startActivity(new Intent(android.content.Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareTxt + " " + url));
                handler.removeCallbacksAndMessages(null);
            }
        });

    }
}
