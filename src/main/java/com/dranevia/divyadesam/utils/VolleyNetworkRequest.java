package com.dranevia.divyadesam.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One request queue for the whole app, kept on the application context so that activities and
 * services can share it and cancel their requests by tag.
 */
public class VolleyNetworkRequest {

    private static VolleyNetworkRequest mInstance;
    private RequestQueue mRequestQueue;
    private final Context mCtx;

    private VolleyNetworkRequest(Context context) {
        mCtx = context.getApplicationContext();
    }

    public static synchronized VolleyNetworkRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyNetworkRequest(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
