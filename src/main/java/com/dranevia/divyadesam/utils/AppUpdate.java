/*
 * Opens the update screen, flagged as a normal update, when the installed version code is below
 * the APP_CURRENT_VERSION preference, at most once every three days. The time of the last prompt
 * is kept in LAST_UPDATED_DATE and is refreshed each time the screen opens.
 */
package com.dranevia.divyadesam.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dranevia.divyadesam.activity.ForceUpdateActivity;

public class AppUpdate {
    private static  SharedPreferences pref;
    public static void checkAppUpdate(Context context){

        pref = PreferenceManager.getDefaultSharedPreferences(context);
        int lastUpdatedVersionCode = pref.getInt("APP_CURRENT_VERSION", 1);
      int currentVersionCode =  new AppDetails(context).getAppVersionCode();
        if(currentVersionCode < lastUpdatedVersionCode){
            long lastUpdatedDate = pref.getLong("LAST_UPDATED_DATE", 0L);
            if(lastUpdatedDate ==0){
                pref.edit().putLong("LAST_UPDATED_DATE", System.currentTimeMillis()).apply();
            }
            // With no stored date, diff is measured from 0, which is far beyond the 259,200,000 ms
            // (3 days) window, so the first check prompts at once. Math.abs also lets a clock set
            // backwards by three days trigger a prompt.
            long diff = System.currentTimeMillis() - lastUpdatedDate;
            long updateAvailable = 3 * 24 * 60 * 60 * 1000;
            if (Math.abs(diff) >= updateAvailable) {
                showAppUpdateDialog(context);
            }

        }
    }
    private static void showAppUpdateDialog(Context context){
        pref.edit().putLong("LAST_UPDATED_DATE", System.currentTimeMillis()).apply();
        Intent forceUpdateIntent = new Intent(context, ForceUpdateActivity.class);
        forceUpdateIntent.putExtra("openFrom", "NORMAL_UPDATE");
        context.startActivity(forceUpdateIntent);

    }
}
