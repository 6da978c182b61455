/*
 * Fetches app configuration from a server in the background and stores it in the default shared
 * preferences, where other screens read it (ShareThisApp reads APP_OPEN_CNT_SHARE, for one).
 * onHandleIntent acts only on ACTION_CALL_REMOTE_CONFIG, loads the preferences, and starts the
 * request only when the device is online and the last successful fetch is at least three days old.
 * RemoteConfigConfiguration queues a Volley POST whose listeners write the parsed values back into
 * the same preferences field. IS_REMOTE_CONFIG_CALLED records whether the last attempt succeeded.
 */
package com.dranevia.divyadesam.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfigService extends IntentService {
    private static final String ACTION_CALL_REMOTE_CONFIG = "com.dranevia.divyadesam.ACTION_CALL_REMOTE_CONFIG";

    /**
     * Set only in onHandleIntent; RemoteConfigConfiguration and its callbacks rely on it being
     * assigned first.
     */
    SharedPreferences preferences;
    Context appContext;

    public RemoteConfigService() {
        super("RemoteConfigService");
    }

    public RemoteConfigService(String name) {
        super(name);
    }

    private void RemoteConfigConfiguration() {


        AppUrlConfig appUrlcongig = new AppUrlConfig(this);
        String BASE_URL = appUrlcongig.getAppBaseUrl();
        // The endpoint is built from the base URL of AppUrlConfig, so it follows whatever host
        // that class returns.
        final String REMOTE_CONFIG_URL = BASE_URL + CommonUtilities.REMOTE_CONFIG_URL;


        final String TAG = "REMOTE_CONFIG";

        StringRequest appConfigRequest = new StringRequest(Request.Method.POST, REMOTE_CONFIG_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // A null body takes the failure path, and RM_LAST_UPDATED_TIME is left
                            // untouched, so the next intent tries again.
                            if (null != response) {


                                JSONObject configJson = new JSONObject(response);
                                JSONObject appConfigDataJson = configJson.getJSONObject("data");

                                // Each get* call throws if its key is missing or has the wrong
                                // type; values written before the throw stay stored, and the catch
                                // marks the call as failed.
                                preferences.edit().putString("URL_REG", appConfigDataJson.getString("URL_REG")).apply();
                                preferences.edit().putString("BASE_URL", appConfigDataJson.getString("BASE_URL")).apply();
                                preferences.edit().putInt("APP_CURRENT_VERSION", appConfigDataJson.getInt("APP_CURRENT_VERSION")).apply();
                                preferences.edit().putString("PS_UPDATE_IS_ON", appConfigDataJson.optString("PS_UPDATE_IS_ON")).apply();
                                preferences.edit().putString("PS_UPDATE_TYPE", appConfigDataJson.optString("PS_UPDATE_TYPE")).apply();
                                preferences.edit().putLong("SERVER_CURRENT_TIME", appConfigDataJson.getLong("SERVER_CURRENT_TIME")).apply();
                                preferences.edit().putLong("DATA_EXPIRE_DURATION", appConfigDataJson.getLong("DATA_EXPIRE_DURATION")).apply();
                                preferences.edit().putInt("LIST_DATA_VERSION", appConfigDataJson.getInt("LIST_DATA_VERSION")).apply();

                                // Only a "Y" is stored, so a later response with another value
                                // leaves an earlier stored "Y" in place.
                                if (appConfigDataJson.getString("MANDATORY_UPDATE").equalsIgnoreCase("Y")) {
                                    preferences.edit().putString("MANDATORY_UPDATE", appConfigDataJson.getString("MANDATORY_UPDATE")).apply();
                                }


                                // Set to "Y" before the last fields are read; if one of them
                                // throws, the catch sets it back to "N".
                                preferences.edit().putString("IS_REMOTE_CONFIG_CALLED", "Y").apply();

                                preferences.edit().putInt("APP_OPEN_CNT_RATEUS", appConfigDataJson.getInt("APP_OPEN_CNT_RATEUS")).apply();
                                preferences.edit().putInt("APP_OPEN_CNT_SHARE", appConfigDataJson.getInt("APP_OPEN_CNT_SHARE")).apply();
                                preferences.edit().putString("IMG_HOSTNAME", appConfigDataJson.getString("IMG_HOSTNAME")).apply();

                                // Written last, so the three-day wait in onHandleIntent starts
                                // only after every field was parsed.
                                preferences.edit().putLong("RM_LAST_UPDATED_TIME", System.currentTimeMillis()).apply();


                            } else {
                                preferences.edit().putString("IS_REMOTE_CONFIG_CALLED", "N").apply();
                            }


                        } catch (Exception e) {

                            e.printStackTrace();
                            preferences.edit().putString("IS_REMOTE_CONFIG_CALLED", "N").apply();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors store nothing but the failure flag.
                preferences.edit().putString("IS_REMOTE_CONFIG_CALLED", "N").apply();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as a form field named appDetails, carrying the string that AppDetails
                // builds for this service.
                Map<String, String> params = new HashMap<String, String>();

                AppDetails appDetails = new AppDetails(RemoteConfigService.this);
                params.put("appDetails", appDetails.getAppDetails());

                return params;
            }
        };

        // The request runs asynchronously on the shared Volley queue under the REMOTE_CONFIG tag.
        VolleyNetworkRequest.getInstance(this).addToRequestQueue(appConfigRequest, TAG);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_CALL_REMOTE_CONFIG.equals(intent.getAction())) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);

            // When offline, nothing is requested and no flag is changed.
            if (NetworkUtil.getConnectivityStatusString(this).equalsIgnoreCase("ONLINE")) {

                // A default of 0 means a first run always passes the check below.
                long rmConfigLastUpdatedTime = preferences.getLong("RM_LAST_UPDATED_TIME", 0);

                // 259200000 - 3 days
                if (Math.abs(System.currentTimeMillis() - rmConfigLastUpdatedTime) >= 259200000) {
                    RemoteConfigConfiguration();
                }
            }

        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = getApplicationContext();
        return super.onStartCommand(intent, flags, startId);
    }


}
