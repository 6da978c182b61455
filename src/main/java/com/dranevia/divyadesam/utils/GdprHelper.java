/*
 * Decides whether Firebase messaging, analytics and OneSignal may run, using the consent SDK's
 * status and an isGdprAgreed flag kept in default shared preferences. initialise asks for the
 * current status. A personalized status turns the services on, an unknown one shows a terms dialog
 * to users who have not agreed yet, and a failed lookup falls back to the stored flag. Agreeing in
 * the dialog records consent, turns the services on and saves the flag. Turning services on also
 * starts token registration when no valid token is stored as sent.
 */
package com.dranevia.divyadesam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.BrowserActivity;
import com.dranevia.divyadesam.fcm.RegistrationIntentService;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;

public class GdprHelper {

    private final Context context;
    private SharedPreferences pref;

    public GdprHelper(Context context){
        this.context = context;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public void initialise() {

        String publisherId = "pub-XXXXXXXXXXXXXXXX";
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {publisherId};
        // A non-personalized status takes no action, so the services keep the state they already
        // had.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // User's consent status successfully updated.
                if(consentStatus == consentStatus.NON_PERSONALIZED){
                } else if(consentStatus == ConsentStatus.PERSONALIZED){
                    enableGoogleServices();
                } else if(consentStatus == ConsentStatus.UNKNOWN){
                    try {
                        // The terms dialog is shown only to users who have not agreed before, and
                        // only on a live activity, since a dialog needs a window; an earlier
                        // agreement turns the services on.
                        if (!getIsGdprAgreed()) {
                            if (context instanceof Activity) {
                                Activity activity = (Activity) context;
                                if (activity != null && !activity.isFinishing()) {
                                    TermsDialog();
                                }
                            }
                        } else {
                            enableGoogleServices();
                        }
                    }catch
                    (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // When the status cannot be fetched, only an earlier recorded agreement turns the
                // services on.
                if ( getIsGdprAgreed()) {
                    enableGoogleServices();
                }
            }
        });
    }
    private void TermsDialog() {
        String termsDesc = context.getString(R.string.terms_dialog_desc_en);
        String btnText = context.getString(R.string.terms_positive_en);
        String neutral_btnText = context.getString(R.string.terms_neutral_en);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_exit_dialog, null);
        builder.setView(dialogView);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setCancelable(true);
        builder.setTitle(R.string.app_terms);
        TextView simpleText = dialogView.findViewById(R.id.exitview);
        simpleText.setText(termsDesc);
        // This overrides the setCancelable(true) above, so back or an outside touch cannot dismiss
        // the dialog; only its buttons can.
        builder.setCancelable(false);
        builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Consent is recorded with the SDK first; agreedGdprTerms then turns the services
                // on and saves the local flag.
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                agreedGdprTerms();
                dialog.cancel();
            }
        });
        builder.setNeutralButton(neutral_btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Pressing a dialog button dismisses it, so once the browser screen is launched
                // the terms dialog is built and shown again, unless the activity is finishing.
                Intent intent = new Intent(context, BrowserActivity.class);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity != null && !activity.isFinishing()) {
                        TermsDialog();
                    }
                }

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Buttons exist only after show(), so their text color is set here from the theme's
        // colorAccent.
        Button dialogButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialogButton.setTextColor(ChangeAppTheme.getThemeColor(context, R.attr.colorAccent));

        Button dialogButtonNeg = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        dialogButtonNeg.setTextColor(ChangeAppTheme.getThemeColor(context, R.attr.colorAccent));


    }

    public void enableGoogleServices() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);

        // OneSignal consent is given only if not already given, while sendRegToken runs on every
        // call.
        if (!OneSignal.userProvidedPrivacyConsent()) {
            OneSignal.provideUserConsent(true);
        }
        sendRegToken();
    }

    private void agreedGdprTerms() {
        OneSignal.provideUserConsent(true);
        enableGoogleServices();
        setIsGdprAgreed(true);
    }

    public void setIsGdprAgreed(boolean isAgreed) {
        pref.edit().putBoolean("isGdprAgreed", isAgreed).apply();
    }

    public boolean getIsGdprAgreed(){
        return pref.getBoolean("isGdprAgreed",false);
    }

    /**
     * Returns the stored token only when it is non-empty, was saved under the current version code
     * and is marked as sent. For example, a stored appVersion 5 with version 6 installed returns
     * "" and clears TOKEN_NEW. A failed package lookup leaves the current code at 0, which differs
     * from any nonzero stored code.
     */
    private String getRegistrationToken() {
        String regkey = "";
        int lastVersionCode = pref.getInt("appVersion", 0);
        boolean isTokenSent2Server = pref.getBoolean("sentTokenToServer", false);
        int currentVersionCode = 0;
        try {
            currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException r) {

            r.printStackTrace();
        }
        regkey = pref.getString("TOKEN_NEW", "");
        if (regkey.isEmpty()) {
            regkey = "";
        } else if (lastVersionCode != currentVersionCode) {
            // a changed version code invalidates the stored token
            regkey = "";
            pref.edit().putString("TOKEN_NEW", "").apply();
        } else if (!isTokenSent2Server) {
            // token not yet confirmed as sent to the server
            regkey = "";
        }

        return regkey;
    }

    public void sendRegToken() {
        // An empty result starts RegistrationIntentService; a usable sent token means nothing is
        // started.
        if (getRegistrationToken().isEmpty()) {
            Intent intent = new Intent(context, RegistrationIntentService.class);
            context.startService(intent);
        }
    }

}
