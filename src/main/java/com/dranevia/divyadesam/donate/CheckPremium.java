/*
 * Reports premium status from default shared preferences: a non-blank AD_SETTING always counts as
 * premium, otherwise IS_PREMIUM must equal "Y", ignoring case.
 */
package com.dranevia.divyadesam.donate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CheckPremium {

    public static boolean isPremium(Context c) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(c);

        // IS_OLD_USER is rewritten on every call, and apply() updates the in-memory values at
        // once, so the read below sees it.
        if (!mPrefs.getString("AD_SETTING", "").trim().isEmpty()) {
            mPrefs.edit().putBoolean("IS_OLD_USER", true).apply();
        } else {
            mPrefs.edit().putBoolean("IS_OLD_USER", false).apply();
        }

        boolean isUserOld = mPrefs.getBoolean("IS_OLD_USER", false);
        if (!isUserOld) {
            return (mPrefs.getString("IS_PREMIUM", "N").equalsIgnoreCase("Y"));
        } else {
            return true;
        }

    }
}
