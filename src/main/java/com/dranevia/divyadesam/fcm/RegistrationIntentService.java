/*
 * Makes sure the current FCM token is registered with the app server. onHandleIntent fetches a
 * token asynchronously when none is stored, saves it, clears the sent flag and posts it; a stored
 * token that has not been sent is posted directly. postTokenIdToServer sends a Volley POST with
 * the new token, the previous TOKEN_OLD, the version code and the install id. On status S it
 * records the token as TOKEN_OLD, sets sentTokenToServer and saves appInstallId.
 * MyFirebaseMessagingService.onNewToken writes the same preference keys.
 */
package com.dranevia.divyadesam.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.divyadesam.utils.AppUrlConfig;
import com.dranevia.divyadesam.utils.CommonUtilities;
import com.dranevia.divyadesam.utils.VolleyNetworkRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    /**
     * Filled by postTokenIdToServer before the request is queued and read later by getParams.
     */
    String oldToken = null;

    PackageInfo packageInfo = null;

    /**
     * Assigned in onHandleIntent; postTokenIdToServer reads it, so it must not be called before
     * onHandleIntent runs.
     */
    SharedPreferences prefs = null;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String token = prefs.getString("TOKEN_NEW", "");
        boolean sentTokenToServer = prefs.getBoolean("sentTokenToServer", false);
        // An empty TOKEN_NEW means no token has been stored yet, so one is requested from
        // Firebase.
        if (token.isEmpty()) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // The lock covers only the call that starts the fetch; the listener runs later,
                // after the lock is released.
                synchronized (TAG) {
                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(@NonNull Task<String> task) {
                                    // On failure nothing is stored, so TOKEN_NEW stays empty and
                                    // the next run fetches again.
                                    if (!task.isSuccessful()) {
                                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                        return;
                                    }
                                    String mToken = task.getResult();
                                    //Store token on local shared preference
                                    prefs.edit().putString("TOKEN_NEW", mToken).apply();
                                    prefs.edit().putBoolean("sentTokenToServer", false).apply();
                                    prefs.edit().putInt("appVersion", pInfo.versionCode).apply();
                                    // An empty or null result is still stored but never posted.
                                    if (mToken == null || mToken.isEmpty()) return;
                                    //Post using vloley
                                    postTokenIdToServer(mToken);
                                }
                            });

                }
            } catch (Exception e) {
                // Resets TOKEN_NEW so that the next run retries the fetch.
                prefs.edit().putString("TOKEN_NEW", "").apply();
            }
        } else {
            // A stored token that is already marked as sent leads to no request.
            if (!sentTokenToServer) {
                postTokenIdToServer(token);
            }
        }
    }

    public void postTokenIdToServer(final String token) {
        try {
            // TOKEN_OLD is empty before the first successful registration, so oldregId is sent as
            // an empty string.
            oldToken = prefs.getString("TOKEN_OLD", "");
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUrlConfig appUrlConfig = new AppUrlConfig(this);
        // The endpoint is the configured "REG" base URL followed by SERVER_URL.
        StringRequest sr = new StringRequest(Request.Method.POST, appUrlConfig.getConfigUrl("REG") + CommonUtilities.SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response == null) return;

                try {
                    JSONObject result = new JSONObject(response);
                    String status = result.getString("status");
                    // Only status S (any case) is recorded. Any other status leaves
                    // sentTokenToServer false, so the next run posts again.
                    if (status.equalsIgnoreCase("S")) {
                        prefs.edit().putString("regId", "").apply();
                        prefs.edit().putString("TOKEN_OLD", token).apply();
                        prefs.edit().putBoolean("sentTokenToServer", true).apply();
                        // getString throws when appInstallId is missing, but by then the three
                        // earlier writes, including the sent flag, have already been applied.
                        prefs.edit().putString("app_InstallId", result.getString("appInstallId")).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored; the flag stays false and the next run retries.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("regId", token);
                params.put("oldregId", oldToken);
                params.put("appVersion", String.valueOf(packageInfo.versionCode));
                // Sends "0" until the server has assigned an install id.
                params.put("appInstallId", String.valueOf(prefs.getString("app_InstallId", "0")));
                return params;
            }
        };

        // 20 seconds per attempt, up to 3 retries, with the default backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Runs on the shared Volley queue; the listeners above fire after this method has
        // returned.
        VolleyNetworkRequest.getInstance(this).addToRequestQueue(sr);
    }
}
