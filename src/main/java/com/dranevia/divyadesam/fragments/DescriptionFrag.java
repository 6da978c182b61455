/*
 * Renders a content page as native views from a JSON description and forwards data requests to
 * whichever host activity it is attached to. At creation the fragment identifies its host by
 * simple class name, records it in ACTIVITY_ID and calls the host's setup method; later dispatch
 * methods (reset, online or local load, title) cast mActivity according to that id. The host
 * supplies the JSON to buildList, which walks the "list" array and appends one rendered view per
 * item to viewContainer, with audio items hosted as child MediaPlayerFrag fragments. UpdatePage
 * and OpenSameActivity clear the page and reload, either from the local database or online, based
 * on how old the stored data is.
 */
package com.dranevia.divyadesam.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.activity.NativeActivity;
import com.dranevia.divyadesam.alwar.AlwarDescriptionActivity;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.renderviews.RenderAudioPlayer;
import com.dranevia.divyadesam.renderviews.RenderImages;
import com.dranevia.divyadesam.renderviews.RenderText;
import com.dranevia.divyadesam.renderviews.RenderViews;
import com.dranevia.divyadesam.songs.SongDescriptionActivity;
import com.dranevia.divyadesam.temples.ArticleDescriptionActivity;
import com.dranevia.divyadesam.utils.GoogleAnalyticsApp;
import com.dranevia.divyadesam.utils.NetworkUtil;
import com.dranevia.divyadesam.utils.PromoFunction;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every dispatch and render method casts or uses mActivity, so they must only run while the
 * fragment is attached; mActivity is null between onDetach and the next onAttach.
 */
public class DescriptionFrag extends Fragment {

    /**
     * Default shared preferences; supplies APP_LANG, FONT_SIZE, SERVER_CURRENT_TIME and
     * DATA_EXPIRE_DURATION.
     */
    private SharedPreferences pref;
    /**
     * Assigned only in AddAudioFrag, so clearFragment removes child fragments only after at least
     * one audio player has been added.
     */
    private FragmentManager fragmentManager;
    /**
     * viewContainer receives every rendered item in list order; errorTextContainer holds the error
     * message and the retry link.
     */
    private LinearLayout viewContainer, errorTextContainer;
    private FrameLayout progress_container;
    /**
     * Read from FONT_SIZE at creation and read again in setTextSize before sizing bullet images.
     */
    private int fontProgressBar;
    private View view;
    /**
     * Created anew on each buildList call; the render helpers below dereference it, so they need
     * buildList to have run first.
     */
    private RenderText renderText;
    private Activity mActivity;
    private FloatingActionButton fab_share;
    /**
     * code and refId are written by OpenSameActivity and read by getDataForNativeSelfView to
     * select the article to load.
     */
    private String shareStr = "", appLang, code;
    /**
     * ACTIVITY_ID is 1 for ArticleDescriptionActivity, 2 for AlwarDescriptionActivity, 3 for
     * SongDescriptionActivity and 4 for NativeActivity; 0 means no host matched and every dispatch
     * method does nothing.
     */
    private int ACTIVITY_ID = 0, refId;

    public static Fragment newInstance() {
        return new DescriptionFrag();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that host casts and helpers that need a Context work without calling getActivity
        // each time.
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the host outlives the attachment.
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.content_frag_layout, container, false);
        pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Falls back to "en" when no language has been saved; passed to the database lookup in
        // getDataForNativeSelfView.
        appLang = pref.getString("APP_LANG", "en");

        progress_container = view.findViewById(R.id.progress_container);
        viewContainer = view.findViewById(R.id.view_container);
        // Defaults to 0 when the user has never changed the font size.
        fontProgressBar = pref.getInt("FONT_SIZE", 0);
        errorTextContainer = view.findViewById(R.id.onloaderror);
        fab_share = view.findViewById(R.id.webview_share);
        // Runs last, after every view field is bound, because the host's setup call may lead
        // straight back into this fragment's render or error methods.
        FindActivity();
        return view;
    }

    /**
     * Matching uses the simple class name, case-insensitively, so a subclass with a different name
     * is not recognised and ACTIVITY_ID stays 0.
     */
    public void FindActivity() {

        // Each branch calls the host's own setup method before recording the id, so the id is
        // still 0 while that setup call runs.
        if (mActivity.getClass().getSimpleName().equalsIgnoreCase("ArticleDescriptionActivity")) {
            ((ArticleDescriptionActivity) mActivity).SetTempleData();
            ACTIVITY_ID = 1;
        } else if (mActivity.getClass().getSimpleName().equalsIgnoreCase("AlwarDescriptionActivity")) {
            ((AlwarDescriptionActivity) mActivity).SetAlwarData();
            ACTIVITY_ID = 2;
        } else if (mActivity.getClass().getSimpleName().equalsIgnoreCase("SongDescriptionActivity")) {
            ((SongDescriptionActivity) mActivity).LoadDescription();
            ACTIVITY_ID = 3;
        } else if (mActivity.getClass().getSimpleName().equalsIgnoreCase("NativeActivity")) {
            ((NativeActivity) mActivity).SetTempleData();
            ACTIVITY_ID = 4;
        }
    }

    /**
     * Passes the new version, menu code and reference id to the host; a song host (id 3) is not
     * reset.
     */
    public void ResetTheValues(int version, String code, int refId) {
        if (ACTIVITY_ID == 1) {
            ((ArticleDescriptionActivity) mActivity).Reset(version, code, refId);
        } else if (ACTIVITY_ID == 2) {
            ((AlwarDescriptionActivity) mActivity).Reset(version, code, refId);
        } else if (ACTIVITY_ID == 4) {
            ((NativeActivity) mActivity).Reset(version, code, refId);
        }

    }

    /**
     * Online fetch is delegated to the host; ids 0 and 3 do nothing.
     */
    public void LoadOnlineDescription() {
        if (ACTIVITY_ID == 1) {
            ((ArticleDescriptionActivity) mActivity).getOnlineTempleDescription();
        } else if (ACTIVITY_ID == 2) {
            ((AlwarDescriptionActivity) mActivity).getOnlineAlwarDescription();
        } else if (ACTIVITY_ID == 4) {
            ((NativeActivity) mActivity).getOnlineTempleDescription();
        }
    }

    /**
     * Local database read is delegated to the host; ids 0 and 3 do nothing.
     */
    public void LoadLocalDescription() {
        if (ACTIVITY_ID == 1) {
            ((ArticleDescriptionActivity) mActivity).ReadLocalData();
        } else if (ACTIVITY_ID == 2) {
            ((AlwarDescriptionActivity) mActivity).ReadLocalData();
        } else if (ACTIVITY_ID == 4) {
            ((NativeActivity) mActivity).ReadLocalData();
        }
    }

    /**
     * The only dispatch method that also covers the song host (id 3).
     */
    public void SetTitle(String title) {
        if (ACTIVITY_ID == 1) {
            ((ArticleDescriptionActivity) mActivity).SetActionBarTitle(title);
        } else if (ACTIVITY_ID == 2) {
            ((AlwarDescriptionActivity) mActivity).SetActionBarTitle(title);
        } else if (ACTIVITY_ID == 3) {
            ((SongDescriptionActivity) mActivity).SetActionBarTitle(title);
        } else if (ACTIVITY_ID == 4) {
            ((NativeActivity) mActivity).SetActionBarTitle(title);
        }
    }

    /**
     * The listener builds the share text only when tapped, so the current shareText is captured by
     * the closure and stored in shareStr at click time.
     */
    public void ShowShareButton(String canShare, final String shareText) {
        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null share text falls back to the app promo URL string resource.
                shareStr = (shareText != null && !shareText.isEmpty()) ? shareText : getString(R.string.app_promo_url);
                startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareStr));
            }
        });
        // Only "Y" in any case shows the button; any other value, including "N" or an empty
        // string, hides it. A null canShare would throw here.
        fab_share.setVisibility((canShare.equalsIgnoreCase("Y")) ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the spinner with the error panel; the retry link re-runs the online load for the
     * same host.
     */
    public void ErrorStatus(String msg) {
        progress_container.setVisibility(View.GONE);
        errorTextContainer.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.set_error_msg)).setText(msg);
        TextView tryagain = view.findViewById(R.id.tryagain);
        tryagain.setText(getResources().getString(R.string.tryagain));
        tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner again before retrying; the error panel is left as it is here.
                progress_container.setVisibility(View.VISIBLE);
                LoadOnlineDescription();
            }
        });

    }

    /**
     * Resets the page: error panel hidden, all rendered views removed, child audio fragments
     * removed, spinner shown.
     */
    public void UpdatePage(String fromLocal){
        errorTextContainer.setVisibility(View.GONE);
        viewContainer.removeAllViews();
        clearFragment();
        progress_container.setVisibility(View.VISIBLE);
        // Only "Y" in any case loads local data here; for any other value nothing is loaded and
        // the spinner stays visible.
        if (fromLocal.equalsIgnoreCase("Y")) {
           LoadLocalDescription();
        }
    }

    /**
     * Expects an object with "data.list" (array of items) and "share" (canShare, text). Each
     * item's "type" selects the renderer; unknown types are skipped.
     */
    public void buildList(String mainData) {
        // Null or empty input means the host got no content and is treated as a load failure (see
        // the else branch).
        if (mainData != null && !mainData.isEmpty()) {
            JSONArray mainArray;
            progress_container.setVisibility(View.GONE);
            // Recreated per build so caption, paragraph, table and heading helpers all use a
            // renderer bound to the current activity.
            renderText = new RenderText(mActivity);
            try {

                JSONObject objectData = new JSONObject(mainData);
                JSONObject contenObject = objectData.getJSONObject("data");
                JSONObject shareObject = objectData.getJSONObject("share");

                // Placeholder tokens are turned back into characters: [NL] to newline, [TAB] to
                // tab, [SQ] to single quote, [DQ] to double quote. The same decoding is applied to
                // every displayed string below.
                ShowShareButton(shareObject.getString("canShare"), shareObject.getString("text").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\""));

                mainArray = contenObject.getJSONArray("list");
                // Items are appended in array order, so the JSON order is the on-screen order.
                int arrayCount = mainArray.length();
                for (int i = 0; i < arrayCount; i++) {
                    JSONObject obj = mainArray.getJSONObject(i);
                    if (obj.getString("type").equalsIgnoreCase("line")) {
                        // Numeric fields such as height arrive as JSON strings and are parsed to
                        // int here.
                        DummyViews(Integer.parseInt(obj.getString("height")), "line");
                    } else if (obj.getString("type").equalsIgnoreCase("gap")) {
                        DummyViews(Integer.parseInt(obj.getString("height")), "Gap");
                    } else if (obj.getString("type").equalsIgnoreCase("head")) {
                        Heading(obj.getString("title").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\""), obj.getString("subTitle").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\""));
                    } else if (obj.getString("type").equalsIgnoreCase("subHead")) {
                        SubHead(obj.getString("align"), obj.getString("title").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\""));
                    } else if (obj.getString("type").equalsIgnoreCase("para")) {
                        ParagraphText(obj.getString("desc").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\""), obj.getString("cType"), obj.getString("align"), obj.getString("style"), obj.getString("isFooter"), obj.getString("footer").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\""));
                    } else if (obj.getString("type").equalsIgnoreCase("fixedGap")) {
                        ShowFixedGap();
                    } else if (obj.getString("type").equalsIgnoreCase("image")) {
                        // canResize, imgWidth, imgHeight, imgurl and isDrawable go to
                        // RenderImages; action is a JSON string used later by PromoFunction, or
                        // "NO" for a non-clickable image.
                        ImageViews(obj.getString("canResize"), Integer.parseInt(obj.getString("imgWidth")), Integer.parseInt(obj.getString("imgHeight")), obj.getString("imgurl"), obj.getString("imgCaption").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\""), obj.getString("action"), obj.getString("isDrawable"));
                    } else if (obj.getString("type").equalsIgnoreCase("audio")) {
                        // instanceId identifies the player layout that the audio child fragment is
                        // attached to.
                        PlayerView(obj.getString("audioUrl"), Integer.parseInt(obj.getString("instanceId")));
                    } else if (obj.getString("type").equalsIgnoreCase("table")) {

                        // The "weight" value goes into TableView's rows parameter; header and rows
                        // stay raw strings for RenderText to parse.
                        TableView(obj.getString("titleStyle"), obj.getString("showHeader"), obj.getString("divider"), Integer.parseInt(obj.getString("weight")), obj.getString("header"), obj.getString("rows"));
                    } else if (obj.getString("type").equalsIgnoreCase("horizontalSV")) {
                        HorizondalScrollView(obj.getString("songNum"), obj.getString("style"), obj.getString("desc").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\""), obj.getString("cType"));
                    }
                }

            } catch (JSONException e) {
                // A missing key or a malformed item stops the loop; views added before it stay on
                // screen under the error panel, and the spinner is already hidden.
                e.printStackTrace();
                ErrorStatus(getResources().getString(R.string.network_problem));
            }
        } else {
            // Chooses the message by connectivity: if the device reports "ONLINE" the failure is
            // shown as a network problem, otherwise as no internet.
            ErrorStatus((NetworkUtil.getConnectivityStatusString(mActivity).equalsIgnoreCase("ONLINE")) ? getResources().getString(R.string.network_problem) : getResources().getString(R.string.no_internet));
        }
    }

    public void clearFragment() {
        if (fragmentManager != null) {
            // The list is iterated while each removal is committed separately; each commit is
            // asynchronous, so the list is not changed during the loop.
            List<Fragment> fragList = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragList) {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }

    }

    /**
     * Adds a spacer whose size RenderViews decides, unlike DummyViews where the height comes from
     * the JSON.
     */
    public void ShowFixedGap() {
        RenderViews renderViews = new RenderViews(mActivity);
        viewContainer.addView(renderViews.FixedGap());
    }

    public void ImageViews(String type, int width, int height, String url, final String caption, final String action, String drawble) {

        RenderImages renderImages = new RenderImages(mActivity);
        View images = renderImages.Images(type, width, height, url, caption, action, drawble);
        // "NO" in any case leaves the image without a click listener.
        if (!action.equalsIgnoreCase("NO")) {
            images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty action string gives a listener that does nothing; otherwise the
                    // action JSON travels to PromoFunction through the view tag.
                    if (!action.isEmpty()) {
                        v.setTag(action);
                        PromoFunction(v);
                    }
                }
            });
        }
        viewContainer.addView(images);

        // The caption is a separate view placed directly under the image, and only when non-empty.
        if (!caption.isEmpty()) {
            viewContainer.addView(renderText.ImageCaption(caption));
        }

    }

    /**
     * Used for both "line" and "Gap" items; the name tells RenderViews which kind to build with
     * the given height.
     */
    public void DummyViews(int height, String name) {
        RenderViews renderViews = new RenderViews(mActivity);
        viewContainer.addView(renderViews.CreateView(height, name));
    }

    public void TableView(String titleStyle, String showHeader, String divider, int rows, String header, String itemRows) {
        viewContainer.addView(renderText.TableView(titleStyle, showHeader, divider, rows, header, itemRows));
    }

    public void ParagraphText(String para, String contentType, String align, String style, String isFooter, String footer) {
        viewContainer.addView(renderText.Paragraph(para, contentType, align, style, isFooter, footer));
    }

    /**
     * Reads the JSON stored in the view tag: "actionType" chooses the behaviour and "data" carries
     * its payload.
     */
    public void PromoFunction(View v) {
        JSONObject object;
        try {
            object = new JSONObject(v.getTag().toString());
            String type = object.getString("actionType");
            String promoId = object.getString("data");
            // "N0" does nothing and "NA-S" reloads this same page with new content; every other
            // type goes to PromoFunction.setPromotion with the host activity.
            if (type.equalsIgnoreCase("N0") || type.equalsIgnoreCase("NA-S")) {
                if (type.equalsIgnoreCase("NA-S")) {
                    OpenSameActivity(promoId);
                }
            } else {
                PromoFunction promoFunction = new PromoFunction();
                promoFunction.setPromotion(type, promoId, mActivity);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * data is itself JSON: pageTitle, a "value" object with menuCode and refId, canTrack and
     * analyticsValue.
     */
    public void OpenSameActivity(String data) {
        JSONObject promoObject;

        try {
            promoObject = new JSONObject(data);
            JSONObject valueObject = promoObject.getJSONObject("value");
            String title = promoObject.getString("pageTitle").replace("[NL]", "\n").replace("[TAB]", "\t").replace("[SQ]", "'").replace("[DQ]", "\"");
            // The title is set before the content is cleared, so the new title shows while the
            // spinner runs.
            SetTitle(title);

            viewContainer.removeAllViews();
            clearFragment();
            progress_container.setVisibility(View.VISIBLE);


            code = valueObject.getString("menuCode");
            refId = valueObject.getInt("refId");
            // An analytics event is sent only when canTrack is "Y"; the event value is 0.
            if (promoObject.getString("canTrack").equalsIgnoreCase("Y")) {
                new GoogleAnalyticsApp(mActivity).TrackGoogleAnalyticsEvent("Promotional", "button_press", promoObject.getString("analyticsValue"), 0L);
            }
            // Any exception here or inside the database and freshness check is caught below,
            // leaving the spinner visible with an empty page.
            getDataForNativeSelfView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses online or local loading from data age. Example: SERVER_CURRENT_TIME 1000, stored
     * localTimeStamp 400, DATA_EXPIRE_DURATION 500 gives 600 > 500, so it loads online; a stored
     * time of 600 gives 400, so it reads locally.
     */
    public void getDataForNativeSelfView() {


        DBOperation db = new DBOperation(mActivity);
        db.openSqliteDB();
        HashMap<String, String> verValue = db.ArticleDescDataTimeStamp(code, refId, appLang);
        // The database is closed before the values are used; only the returned map is needed
        // afterwards.
        db.closeSqliteDB();
        long localInfTime = Long.parseLong(verValue.get("localTimeStamp"));
        // The host is reset with the stored version and the new code and refId before either load
        // runs, so the load targets the new article.
        ResetTheValues(Integer.parseInt(verValue.get("version")), code, refId);
        // With no saved server time this is 0, the difference is zero or negative, and the local
        // copy is always used unless the expiry duration is negative.
        long timeStamp = pref.getLong("SERVER_CURRENT_TIME", 0);
        long diffForReadAndWriteDB = (timeStamp - localInfTime);
        long expDuration = pref.getLong("DATA_EXPIRE_DURATION", 0);
        if (diffForReadAndWriteDB > expDuration) {
            LoadOnlineDescription();
        } else {
            LoadLocalDescription();
        }
    }

    public void HorizondalScrollView(String songNumber, String type, String description, String cType) {

        // A song number heading is added above the scrolling text only when present.
        if (songNumber != null && !songNumber.isEmpty()) {
            viewContainer.addView(renderText.SongNumberText(songNumber));
        }
        viewContainer.addView(renderText.HorizontalView(type, description, cType));
    }

    /**
     * Each audio slot gets a child fragment tagged with its container id, so the same slot is not
     * given a second player while the first is visible.
     */
    public void AddAudioFrag(LinearLayout view, String url) {
        fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(view.getId()));
        // No fragment with this tag yet: create a non-local player for the URL.
        if (fragment == null) {

            FragmentTransaction ft = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("audioUrl", url);
            bundle.putString("isLocal", "N");
            ft.add(view.getId(), MediaPlayerFrag.newInstance(bundle), String.valueOf(view.getId())).commit();

        } else if (!fragment.isVisible()) {

            FragmentTransaction ft = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("audioUrl", url);
            bundle.putString("isLocal", "N");
            ft.add(view.getId(), MediaPlayerFrag.newInstance(bundle), String.valueOf(view.getId())).commit();
        }

    }

    public void SubHead(String align, String title) {


        // RenderText receives the fixed style name "SubHead" together with the JSON alignment.
        viewContainer.addView(renderText.SubHeading(align, "SubHead", title));
    }

    public void Heading(String title, String subtitle) {

        viewContainer.addView(renderText.HeadingText(title, subtitle));
    }

    /**
     * AudioPlayer(refId) is called twice: once to obtain the container whose id hosts the player
     * fragment, and once for the view added to the page.
     */
    public void PlayerView(String url, int refId) {

        RenderAudioPlayer renderAudioPlayer = new RenderAudioPlayer(mActivity);
        AddAudioFrag(renderAudioPlayer.AudioPlayer(refId), url);
        viewContainer.addView(renderAudioPlayer.AudioPlayer(refId));
    }

    /**
     * Applies a font-size offset to rendered text. The first pass covers TextViews directly inside
     * horizontal scroll views; the second walks LinearLayouts up to four levels below the
     * container.
     */
    public void ChangeTextSize(int progress) {

        int childCount = viewContainer.getChildCount();
        if (childCount != 0) {
            for (int i = 0; i < childCount; i++) {
                View child = viewContainer.getChildAt(i);
                // Only direct TextView children of a HorizontalScrollView are resized; views
                // nested deeper inside it are not reached.
                if (child instanceof HorizontalScrollView) {
                    HorizontalScrollView horizontalscrollViewChild = (HorizontalScrollView) child;
                    int horizontalScrollchildCount = horizontalscrollViewChild.getChildCount();

                    if (horizontalScrollchildCount != 0) {
                        for (int j = 0; j < horizontalScrollchildCount; j++) {

                            View horizontalChild = horizontalscrollViewChild.getChildAt(j);
                            if (horizontalChild instanceof TextView) {

                                setTextSize(horizontalChild, progress);

                            }

                        }

                    }


                }

            }
        }

        if (childCount != 0) {
            for (int i = 0; i < childCount; i++) {
                View child = viewContainer.getChildAt(i);
                // Top-level TextViews and ImageViews are sized directly; LinearLayouts are
                // descended into, and any other kind of view is ignored.
                if (child instanceof TextView || child instanceof ImageView) {
                    setTextSize(child, progress);
                } else {
                    if (child instanceof LinearLayout) {
                        LinearLayout linearChild = (LinearLayout) child;
                        int layoutChild = linearChild.getChildCount();
                        if (layoutChild != 0) {
                            for (int j = 0; j < layoutChild; j++) {
                                View subLinearChild = linearChild.getChildAt(j);
                                if (subLinearChild instanceof TextView || subLinearChild instanceof ImageView) {
                                    setTextSize(subLinearChild, progress);
                                } else {
                                    if (subLinearChild instanceof LinearLayout) {
                                        LinearLayout subLinearLayout = (LinearLayout) subLinearChild;
                                        int layoutSubChild = subLinearLayout.getChildCount();
                                        if (layoutSubChild != 0) {
                                            for (int z = 0; z < layoutSubChild; z++) {
                                                View updateSubLayout = subLinearLayout.getChildAt(z);
                                                if (updateSubLayout instanceof TextView || updateSubLayout instanceof ImageView) {
                                                    setTextSize(updateSubLayout, progress);
                                                } else {
                                                    if (updateSubLayout instanceof LinearLayout) {
                                                        LinearLayout subSubLinearChild = (LinearLayout) updateSubLayout;
                                                        int SubSubLayoutChild = subSubLinearChild.getChildCount();
                                                        if (SubSubLayoutChild != 0) {
                                                            for (int k = 0; k < SubSubLayoutChild; k++) {
                                                                View updateSubSubLayout = subSubLinearChild.getChildAt(k);
                                                                if (updateSubSubLayout instanceof TextView || updateSubSubLayout instanceof ImageView) {
                                                                    setTextSize(updateSubSubLayout, progress);
                                                                } else {
                                                                    if (updateSubSubLayout instanceof LinearLayout) {
                                                                        LinearLayout subSubSubLinearChild = (LinearLayout) updateSubSubLayout;
                                                                        int SubSubSubLayoutChild = subSubSubLinearChild.getChildCount();
                                                                        if (SubSubSubLayoutChild != 0) {
                                                                            // The deepest level visited; views nested below this
                                                                            // layout are not resized.
                                                                            for (int m = 0; m < SubSubSubLayoutChild; m++) {
                                                                                View subSubLayoutMain = subSubSubLinearChild.getChildAt(m);
                                                                                if (subSubLayoutMain instanceof TextView || subSubLayoutMain instanceof ImageView) {
                                                                                    setTextSize(subSubLayoutMain, progress);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }


    /**
     * Text size is a base plus the offset, in scaled pixels, and chosen by view id. Example:
     * progress 2 gives 20 for a paragraph, 18 for a caption and 19 for a sub-heading. TextViews
     * with other ids are left unchanged.
     */
    public void setTextSize(View view, int progress) {

        if (view instanceof TextView) {

            TextView textView = (TextView) view;
            if (textView.getId() == R.id.content_heading_text ||
                    textView.getId() == R.id.content_para_text ||
                    textView.getId() == R.id.content_bullet_text ||
                    textView.getId() == R.id.content_table_title ||
                    textView.getId() == R.id.content_table_right_text ||
                    textView.getId() == R.id.content_table_left_text ||
                    textView.getId() == R.id.content_table_splitter_text ||
                    textView.getId() == R.id.content_horizontal_text) {
                textView.setTextSize(18 + progress);
            } else if (textView.getId() == R.id.content_footer_text ||
                    textView.getId() == R.id.content_img_caption_text) {
                textView.setTextSize(16 + progress);
            } else if (textView.getId() == R.id.content_sub_heading_text) {
                textView.setTextSize(17 + progress);
            }
        } else if (view instanceof ImageView) {
            // Bullet images are sized from the stored FONT_SIZE preference, not from the progress
            // argument.
            fontProgressBar = pref.getInt("FONT_SIZE", 0);
            ImageView imageBullet = (ImageView) view;
            // Only bullet images are resized; other ImageViews, such as content images, are left
            // as they are.
            if (imageBullet.getId() == R.id.content_bullet_img_text) {
                // The same size is used as both minimum width and minimum height, keeping the
                // bullet square.
                int bulletSize = renderText.setBulletSize(fontProgressBar, imageBullet);
                imageBullet.setMinimumWidth(bulletSize);
                imageBullet.setMinimumHeight(bulletSize);
            }
        }
    }

}
