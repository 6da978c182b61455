/*
 * Serves bundled copies of common CSS and JavaScript libraries from raw resources as
 * WebResourceResponse objects, the type a WebView uses for intercepted requests. getLocalSCripts
 * matches the requested URL to an internal key. The private helpers then open the raw resource for
 * that key and wrap it in a UTF-8 response with a CSS or script MIME type. URLs that match nothing
 * yield null.
 */
package com.dranevia.divyadesam.utils;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.WebResourceResponse;

import com.dranevia.divyadesam.R;

import java.io.InputStream;

public class LoadLocalScripts {
    private Context ctx;
    public LoadLocalScripts(Context ctx){
        this.ctx=ctx;
    }

    private WebResourceResponse getCssWebResourceResponseFromRawResource(String url) {
        if (url.equalsIgnoreCase("bootstrap_min.css")) {
            InputStream stream = ctx.getResources().openRawResource(R.raw.bootstrap_min);
            return getUtf8EncodedCssWebResourceResponse(stream);
        }
        return null;
    }

    /**
     * Keys are internal names, not file names: the key "bootstrap_min.css" selects the
     * bootstrap_min_js resource here.
     */
    private WebResourceResponse getScriptWebResourceResponseFromRawResource(String url) {
        InputStream stream=null;
        if (url.equalsIgnoreCase("bootstrap_min.css")){
            stream = ctx.getResources().openRawResource(R.raw.bootstrap_min_js);
        }else if (url.equalsIgnoreCase("jquery_min.js")) {
            stream = ctx.getResources().openRawResource(R.raw.jquery_min);
        }else if (url.equalsIgnoreCase("lazyload_min.js")) {
            stream = ctx.getResources().openRawResource(R.raw.lazyload_min);
        }else{
            return null;
        }
        return getUtf8EncodedScriptWebResourceResponse(stream);
    }

    private WebResourceResponse getUtf8EncodedCssWebResourceResponse(InputStream data) {
        // The opened stream goes straight into the response, and nothing in this class closes it.
        return new WebResourceResponse("text/css", "UTF-8", data);

    }
    private WebResourceResponse getUtf8EncodedScriptWebResourceResponse(InputStream data) {
        return new WebResourceResponse("text/javascript", "UTF-8", data);
    }

    public WebResourceResponse getLocalSCripts(String url) {
        // Matching uses contains on the whole URL, so a path prefix or query string still matches,
        // e.g. "lib/bootstrap.min.css?v=3" maps to the CSS key. The ".css" test runs first, so a
        // URL containing both ".css" and ".js" takes the CSS branch.
        if (url.contains(".css")) {
            return url.contains("bootstrap.min.css") ? getCssWebResourceResponseFromRawResource("bootstrap_min.css") : null;
        }else if (url.contains(".js")) {
            String fileName;
            // This key goes to the script helper, which maps it to the bundled Bootstrap
            // JavaScript and serves it as text/javascript.
            if (url.contains("bootstrap.min.js")) {
                fileName="bootstrap_min.css";
            }else if (url.contains("jquery.min.js")) {
                fileName="jquery_min.js";
            }else if (url.contains("jquery.lazyload.min.js")){
                fileName="lazyload_min.js";
            }else {
                return null;
            }
            return getScriptWebResourceResponseFromRawResource(fileName);
        }else{
            return null;
        }
    }
}
