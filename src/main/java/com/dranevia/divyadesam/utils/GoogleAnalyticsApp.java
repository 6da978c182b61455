/*
 * Sends a promotional tap event to Firebase Analytics and to Flurry, but only while the device
 * reports itself online. The constructor gets the Firebase instance once, and each event call
 * builds a Firebase bundle from the label and category, then sends the category, action and label
 * to Flurry.
 */
package com.dranevia.divyadesam.utils;

import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsApp {
    NetworkUtil networkUtil=new NetworkUtil();
    FirebaseAnalytics firebaseAnalytics=null;
    Context context;
    public GoogleAnalyticsApp(Context c) {
        this.context=c;
        firebaseAnalytics= FirebaseAnalytics.getInstance(context);
    }
    public void TrackGoogleAnalytics(String screenName) {


    }


    public void TrackGoogleAnalyticsEvent(String category,String action,String label,long value) {
        // The status must equal exactly "ONLINE"; any other value skips both Firebase and Flurry.
        if(NetworkUtil.getConnectivityStatusString(context).equals("ONLINE")) {
                try {
                    if (firebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, label);
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);

                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }


            // The Flurry call sits outside the try, so an exception thrown by Flurry is not caught
            // here.
            FlurryEventTracking(category,action,label);
        }


    }

    private void FlurryEventTracking(String category,String action,String label) {
        Map<String,String> eventParameters=new HashMap<>();
        // The action becomes the only parameter key: action "button_press" with label "x" logs
        // {button_press=x} under the category name.
        eventParameters.put(action,label);
        FlurryAgent.logEvent(category,eventParameters);
    }


}
