/*
 * Turns a promotion action into a navigation step: email, Play Store page, plain-text share, link
 * view, dialer, in-app web page, native screen or donation screen. Two overloads share the same
 * switch. One reads actionType and a nested JSON string data from a notification item; the other
 * takes both directly, as the JavaScript bridge passes them. Both parse data for value, canTrack
 * and analyticsValue, log an analytics event when tracking is on, then dispatch on the upper-cased
 * type. JSON errors are printed and end the action.
 */
package com.dranevia.divyadesam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.NativeActivity;
import com.dranevia.divyadesam.activity.WebViewActivity;
import com.dranevia.divyadesam.donate.DonateActivity;
import com.dranevia.divyadesam.model.NotificationListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoFunction {
    /**
     * Notification-list variant: the WA branch passes the item's ref id, and both in-app branches
     * pass its list content and favourite flag, to WebViewActivity or NativeActivity with
     * isNotificationListing set to "Y".
     */
    public void setPromotion(NotificationListItem notificationListItem,Context context){
        try {
            // The notification data must be a JSON object with actionType and data; a missing key
            // throws JSONException, caught at the end, so nothing happens.
            JSONObject json=new JSONObject(notificationListItem.getNotificationData());
            String actionType= json.getString("actionType");
            String data= json.getString("data");
            // An empty data string means no tracking and no action.
            if(data==null||data.isEmpty())
                return;
            JSONObject actionData=new JSONObject(data);
            String value=actionData.getString("value");
            // value, canTrack and analyticsValue are required for every action type, including
            // DONATE; if any is missing, the method stops before tracking or dispatch.
            String canTrack= actionData.getString("canTrack");
            String analyticsValue= actionData.getString("analyticsValue");
            // Tracking runs before the switch, so it is recorded even when the type is unknown or
            // the chosen branch later fails; GoogleAnalyticsApp only sends it while online.
            if(canTrack.equalsIgnoreCase("Y"))
                new GoogleAnalyticsApp(context).TrackGoogleAnalyticsEvent("Promotional", "button_press",analyticsValue,0);
            // Upper-casing makes the type case-insensitive, e.g. "na-b" matches "NA-B"; unknown
            // types fall to default and do nothing.
            switch (actionType.toUpperCase()){
                case "E" :
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/email");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, actionData.getString("subject"));
                    // Placeholder tokens are decoded in order: [NL] to a newline, [TAB] to a tab,
                    // [SQ] to a single quote and [DQ] to a double quote. So "Hi[NL][SQ]x[SQ]"
                    // becomes "Hi", a newline, then "'x'".
                    emailIntent.putExtra(Intent.EXTRA_TEXT, actionData.getString("bodyText").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]","'")
                            .replace("[DQ]","\""));
                    context.startActivity(Intent.createChooser(emailIntent, "Send Message:"));
                    break;
                case "P" :
                    context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+value)));
                    break;
                case "S" :
                    context.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, value));
                    break;
                case "W" :
                    // value is parsed unchanged as the URI to view.
                    context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(value)));
                    break;
                case "C" :
                    Intent intentDial = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only fills in the number in the dialer; it does not place the
                    // call.
                    intentDial.setData(Uri.parse("tel:" + value));
                    context.startActivity(intentDial);
                    break;
                case "WA" :
                    // In this overload only the two in-app screens check connectivity; offline
                    // users get a toast and no navigation.
                    if(NetworkUtil.getConnectivityStatusString(context).equalsIgnoreCase("ONLINE")) {
                        // startActivityForResult is an Activity method, so context must be an
                        // Activity; any other Context throws ClassCastException at this cast.
                        Activity activity = (Activity) context;
                        Intent intent = new Intent(context, WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", value);
                        bundle.putInt("refId", notificationListItem.getRefId());
                        bundle.putString("isNotificationListing", "Y");
                        bundle.putString("notificationFavData", notificationListItem.getNotificationListContent());
                        bundle.putString("canShowFav", notificationListItem.getCanShowFav());
                        bundle.putString("textShare", actionData.getString("textShare"));
                        bundle.putString("title", actionData.getString("pageTitle").replace("[NL]", "\n").replace("[TAB]", "\t")
                                .replace("[SQ]", "'").replace("[DQ]", "\""));
                        // adBanner and adFS arrive as JSON strings and are parsed to int; a
                        // non-numeric value throws NumberFormatException, which the JSONException
                        // catch does not handle.
                        bundle.putInt("adBanner", Integer.parseInt(actionData.getString("adBanner")));
                        bundle.putInt("adFS", Integer.parseInt(actionData.getString("adFS")));
                        intent.putExtras(bundle);
                        // Both in-app screen branches use request code 1000.
                        activity.startActivityForResult(intent, 1000);
                    }else{
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "NA-B" :
                    if(NetworkUtil.getConnectivityStatusString(context).equalsIgnoreCase("ONLINE")) {
                        try {
                            // For NA-B, value is itself a JSON string with type, menuCode and
                            // refId; its errors are caught by this inner try, so only this
                            // navigation is skipped.
                            JSONObject navData = new JSONObject(value);
                            Activity activity = (Activity) context;
                            Intent intent = new Intent(context, NativeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("canShowFav", notificationListItem.getCanShowFav());
                            bundle.putString("isNotificationListing", "Y");
                            bundle.putString("notificationFavData", notificationListItem.getNotificationListContent());
                            bundle.putString("type", navData.getString("type"));
                            bundle.putString("code", navData.getString("menuCode"));
                            // Here refId comes from the payload, whereas the WA branch takes it
                            // from the notification item.
                            bundle.putInt("refId", navData.getInt("refId"));
                            bundle.putString("title", actionData.getString("pageTitle").replace("[NL]", "\n").replace("[TAB]", "\t")
                                    .replace("[SQ]", "'").replace("[DQ]", "\""));
                            bundle.putString("isLocalNotification", "N");
                            bundle.putInt("adBanner", Integer.parseInt(actionData.getString("adBanner")));
                            bundle.putInt("adFS", Integer.parseInt(actionData.getString("adFS")));
                            intent.putExtras(bundle);
                            activity.startActivityForResult(intent, 1000);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "DONATE" :
                    context.startActivity(new Intent(context, DonateActivity.class));
                    break;
                default:
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Direct variant with no notification item: the web and native screens get canShowFav "Y" and
     * isNotificationListing "N", the web screen gets no refId, and neither in-app branch checks
     * connectivity.
     */
    public void setPromotion(String actionType,String data,Context context){
        // Null or empty data returns before any parsing, e.g. when the JavaScript payload lacked a
        // data field.
        if(data==null||data.isEmpty())
            return;
        try {
            JSONObject actionData=new JSONObject(data);
            String value=actionData.getString("value");
            String canTrack= actionData.getString("canTrack");
            String analyticsValue= actionData.getString("analyticsValue");
            if(canTrack.equalsIgnoreCase("Y"))
                new GoogleAnalyticsApp(context).TrackGoogleAnalyticsEvent("Promotional", "button_press",analyticsValue,0);
            // Same dispatch as the other overload, with the same value format for each type.
            switch (actionType.toUpperCase()){
                case "E" :
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/email");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, actionData.getString("subject"));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, actionData.getString("bodyText").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]","'")
                            .replace("[DQ]","\""));
                    context.startActivity(Intent.createChooser(emailIntent, "Send Message:"));
                    break;
                case "P" :
                    context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+value)));
                    break;
                case "S" :
                    context.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, value));
                    break;
                case "W" :
                    context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(value)));
                    break;
                case "C" :
                    Intent intentDial = new Intent(Intent.ACTION_DIAL);
                    intentDial.setData(Uri.parse("tel:" + value));
                    context.startActivity(intentDial);
                    break;
                case "WA" :
                    // Variables declared in the WA case stay in scope for the whole switch block.
                    // The NA-B case reassigns them instead of redeclaring them, which Java allows
                    // even when WA did not run, because each is assigned before use.
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(context, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", value);
                    bundle.putString("canShowFav", "Y");
                    bundle.putString("isNotificationListing", "N");
                    bundle.putString("textShare",actionData.getString("textShare"));
                    bundle.putString("title",actionData.getString("pageTitle").replace("[NL]","\n").replace("[TAB]","\t").replace("[SQ]","'").replace("[DQ]","\""));
                    bundle.putInt("adBanner",Integer.parseInt(actionData.getString("adBanner")));
                    bundle.putInt("adFS",Integer.parseInt(actionData.getString("adFS")));
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent,1000);
                    break;
                case "NA-B" :
                    try {
                        // A malformed nested value is caught here, so it skips only this
                        // navigation.
                        JSONObject navData=new JSONObject(value);
                        activity = (Activity) context;
                        intent = new Intent(context, NativeActivity.class);
                        bundle = new Bundle();
                        bundle.putString("isNotificationListing","N");
                        bundle.putString("canShowFav", "Y");
                        bundle.putString("type",navData.getString("type"));
                        bundle.putString("code",navData.getString("menuCode"));
                        bundle.putInt("refId",navData.getInt("refId"));
                        bundle.putString("title",actionData.getString("pageTitle").replace("[NL]","\n").replace("[TAB]","\t").replace("[SQ]","'").replace("[DQ]","\""));
                        bundle.putString("isLocalNotification","N");
                        bundle.putInt("adBanner",Integer.parseInt(actionData.getString("adBanner")));
                        bundle.putInt("adFS",Integer.parseInt(actionData.getString("adFS")));
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent,1000);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case "DONATE" :
                    // DONATE ignores value, although value must still be present to get this far.
                    context.startActivity(new Intent(context, DonateActivity.class));
                    break;
                default:
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
