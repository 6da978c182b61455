/*
 * Returns server addresses, preferring values saved in default shared preferences and falling back
 * to built-in defaults.
 */
package com.dranevia.divyadesam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppUrlConfig {
    static SharedPreferences preferences;
    private static Context mCtx;

    public AppUrlConfig(Context mCtx) {
        this.mCtx = mCtx;
        preferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
    }
    public String getAppBaseUrl(){
        return "http://temples.example";
    }
    /**
     * Names match case-insensitively: "BASE", "REG" and "IMG" each read their own preference key,
     * and IMG's default is a bare host name with no scheme. Any other name gets the default base
     * address, and a null name throws.
     */
    public String getConfigUrl(String urlName) {
        if (urlName.equalsIgnoreCase("BASE"))
            return preferences.getString("BASE_URL", "http://temples.example");

        else if (urlName.equalsIgnoreCase("REG"))
            return preferences.getString("URL_REG", "http://temples.example");

        else if(urlName.equalsIgnoreCase("IMG"))
            return preferences.getString("IMG_HOSTNAME", "temples.example");
        return "http://temples.example";
    }

}
