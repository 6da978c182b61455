/*
 * Decides when to ask the user to rate the app and shows that prompt. The description screens
 * count launches in APP_LAUNCH_COUNT (default preferences), at most once every five minutes. When
 * the count reaches APP_OPEN_CNT_RATEUS, a value stored by the remote config and 6 by default, the
 * rate dialog shows unless rta_opt_out is set. Rating opens the store page and opts out; "later"
 * starts the count again.
 */
package com.dranevia.divyadesam.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranevia.divyadesam.R;

public class RateThisApp {

    public static void incrementRateUsCount(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt("APP_LAUNCH_COUNT", preferences.getInt("APP_LAUNCH_COUNT", 0) + 1).apply();
    }

    /**
     * The launch itself is counted by the caller through incrementRateUsCount.
     */
    public static void onStart(Context context) {
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("rta_opt_out", false)
                || preferences.getInt("APP_LAUNCH_COUNT", 0) < preferences.getInt("APP_OPEN_CNT_RATEUS", 6)) {
            return;
        }
        AlertDialog.Builder ald = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_exit_dialog, null);
        ((TextView) view.findViewById(R.id.exitview)).setText(R.string.rate_dialog_desc);
        ald.setView(view);
        ald.setIcon(R.drawable.ic_launcher);
        ald.setTitle(R.string.app_name);
        ald.setPositiveButton(R.string.rate_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                preferences.edit().putBoolean("rta_opt_out", true).apply();
                context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + context.getPackageName())));
            }
        });
        ald.setNegativeButton(R.string.share_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                preferences.edit().putInt("APP_LAUNCH_COUNT", 0).apply();
            }
        });
        ald.create().show();
    }
}
