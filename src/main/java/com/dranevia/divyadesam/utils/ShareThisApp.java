/*
 * Decides when to ask the user to share the app and shows that prompt. InitShare counts launches
 * in SHARE_APP_LAUNCH_COUNT, at most once every five minutes and only while online. When the count
 * reaches APP_OPEN_CNT_SHARE, a value stored by the remote config and 6 by default, it shows the
 * share dialog and resets the count to zero.
 */
package com.dranevia.divyadesam.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranevia.divyadesam.R;

public class ShareThisApp {
    Context context;
    SharedPreferences preferences;

    public ShareThisApp(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    //Dialog asking the user to SHARE
    private void shareDialog() {

        String message = context.getResources().getString(R.string.share_dialog_desc);
        String positive = context.getResources().getString(R.string.share_positive);
        String negative = context.getResources().getString(R.string.share_negative);

        AlertDialog.Builder ald = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = factory.inflate(R.layout.custom_exit_dialog, null);

        ald.setView(view);
        ald.setIcon(R.drawable.ic_launcher);
        ald.setCancelable(true);
        ald.setTitle(R.string.app_name);

        TextView message_dialog = view.findViewById(R.id.exitview);
        message_dialog.setText(message);

        ald.setPositiveButton(positive, new
                DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Sends a plain-text share intent containing the promo URL, launched
                        // directly from the given context.
                        context.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_promo_url)));
                    }
                });

        ald.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        final AlertDialog alert = ald.create();
        alert.show();

        // The buttons exist only once the dialog has been shown, so the colours are applied after
        // show().
        final Button cButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        cButton.setTextColor(ChangeAppTheme.getThemeColor(context, R.attr.colorAccent));

        final Button yButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        yButton.setTextColor(ChangeAppTheme.getThemeColor(context, R.attr.colorAccent));

    }


    public void InitShare() {

        //Initialize counters if needed
        long SHARElastupdated = preferences.getLong("SHARE_LAST_UPDATED_TIME", 0);

        // On the first call the stored time is set, but the local value is still 0. The check
        // below then passes too, so the first launch is counted at once.
        if (SHARElastupdated == 0) {
            preferences.edit().putLong("SHARE_LAST_UPDATED_TIME", System.currentTimeMillis()).apply();
        }

        // Launches less than five minutes apart count only once. For example, launches at 0, 3 and
        // 6 minutes give increments at 0 and 6.
        if (System.currentTimeMillis() - SHARElastupdated >= 5 * 60 * 1000) { // 5 min interval = 5* 60 * 1000

            incrementShareCount(context);
            preferences.edit().putLong("SHARE_LAST_UPDATED_TIME", System.currentTimeMillis()).apply();
        }


        int APP_OPEN_CNT_SHARE = preferences.getInt("APP_OPEN_CNT_SHARE", 6);

        //counter comparison
        int counter = preferences.getInt("SHARE_APP_LAUNCH_COUNT", 0);

        // Using >= means a lowered threshold from the remote config also fires at once when the
        // stored count is already above it.
        if (counter >= APP_OPEN_CNT_SHARE) {
            shareDialog();
            preferences.edit().putInt("SHARE_APP_LAUNCH_COUNT", 0).apply();
        }


    }


    /**
     * Reads its own preferences from the given context. Offline launches are not counted, but the
     * caller still advances SHARE_LAST_UPDATED_TIME.
     */
    public void incrementShareCount(Context context) {
        if (NetworkUtil.getConnectivityStatusString(context).equals("ONLINE")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int counter = preferences.getInt("SHARE_APP_LAUNCH_COUNT", 0);
            counter++;
            preferences.edit().putInt("SHARE_APP_LAUNCH_COUNT", counter).apply();
        }
    }

}
