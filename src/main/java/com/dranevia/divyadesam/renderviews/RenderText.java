/*
 * Builds Android views in code for content pages: paragraphs, bullet lines, footers, headings,
 * sub-headings, captions, scrollable text blocks, song-number badges and two-column tables, each
 * returned for the caller to add to its own container. The constructor reads the saved font-size
 * step and the colors once, and text builders add that step's offset to their base size, so an
 * instance reflects the preference as it was when the instance was created. Structured inputs
 * arrive as JSON strings. TableView drives TableHeading and TableValues for each row, while
 * Paragraph and HeadingText compose BulletText, FooterText and SubHeading.
 */
package com.dranevia.divyadesam.renderviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.utils.ChangeAppTheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module which is used to render paragraphs, headings and tables of content
 */
public class RenderText {
    private Context ctx;
    /**
     * Spacing constants in dp. InitValues replaces MARGINTOP with its pixel value, so after
     * construction it holds pixels, while PADDINGLEFT stays in dp and goes through dpToPx at each
     * use.
     */
    private int MARGINTOP = 8, MARGINRIGHT = 15, PADDINGLEFT = 6;
    /**
     * PROGRESSVALUE is the stored font-size step (the switches below handle 0 to 3), and
     * PREFONTSIZE is the sp offset that getTextSize derives from it.
     */
    private int PROGRESSVALUE, PREFONTSIZE;
    /**
     * Resolved once in InitValues: colorPrimary comes from the current theme attribute, the other
     * two from fixed color resources.
     */
    private int colorPrimary, blackColor,whiteColor;
    private SharedPreferences pref;

    public RenderText(Context mContext){
        this.ctx = mContext;
        // Must run before any builder, because every builder reads the cached colors and sizes.
        InitValues();
    }
    /***
     * Method for converting DP to PixelValue
     *
     **/
    public static int dpToPx(int dp) {
        // Uses the system display density, not the context's resources, and the cast truncates
        // toward zero: with a density of 2.75, 8 dp gives 22 px and 1 dp gives 2 px.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density));
        return px;
    }


    /***
     * Render Paragraphs with bullet points
     *
     **/
    public LinearLayout BulletText(String value, String textType) {

        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);


        android.widget.ImageView img = new ImageView(ctx);
        LinearLayout.LayoutParams imgParams;

        imgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        img.setLayoutParams(imgParams);
        // The cast holds because img now carries LinearLayout.LayoutParams, which extend the
        // margin params.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
        marginParams.setMargins(0, dpToPx(1), this.MARGINRIGHT, 0);

        // Called after the layout params are attached because setBulletSize edits them. For steps
        // 0 to 3 it overwrites the margins set just above with its own step-dependent values.
        int pxImgHeight = setBulletSize(PROGRESSVALUE, img);
        img.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.content_bullet_dot));
        img.setMinimumHeight(pxImgHeight);
        img.setMinimumWidth(pxImgHeight);
        img.setId(R.id.content_bullet_img_text);


        TextView tc = new TextView(ctx);
        android.widget.LinearLayout.LayoutParams textLayoutParam = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

        tc.setLayoutParams(textLayoutParam);
        tc.setId(R.id.content_bullet_text);
        // Sizes are in sp: a base of 18 plus the preference offset, so step 2 gives 22 sp.
        tc.setTextSize(this.PREFONTSIZE + 18);

        // Adds 10 px of extra space between lines, with a multiplier of 1.
        tc.setLineSpacing(10, 1);

        tc.setTextColor(this.blackColor);

        // Here any type other than plainText is parsed as HTML, whereas Paragraph and
        // HorizontalView parse only when the type is html.
        if (!textType.equalsIgnoreCase("plainText")) {
            tc.setText(fromHtml(value));
        } else {
            tc.setText(value);
        }
        layout.addView(img);
        layout.addView(tc);
        return layout;
    }


    /***
     * Method is used to render the footer text for paragraphs
     **/

    public TextView FooterText(String footerStr) {
        // The empty defaults keep the view buildable when parsing fails: bad JSON or a missing key
        // leaves the values not yet read empty, giving regular-weight, unaligned text.
        String textAlignment = "", footerText = "", footerTextStyle = "";
        try {
            JSONObject footerObject = new JSONObject(footerStr);
            textAlignment = footerObject.getString("align");
            footerText = footerObject.getString("note");
            footerTextStyle = footerObject.getString("style");
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView ftrText = new TextView(ctx);
        android.widget.LinearLayout.LayoutParams lps = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

        ftrText.setLayoutParams(lps);
        ftrText.setTextSize(this.PREFONTSIZE + 16);
        ftrText.setTextColor(this.blackColor);
        ftrText.setLineSpacing(10, 1);
        ftrText.setId(R.id.content_footer_text);
        if (footerTextStyle.equalsIgnoreCase("bold"))
            ftrText.setTypeface(Typeface.DEFAULT_BOLD);

        // Gravity is set only for the three known values; anything else keeps the TextView
        // default.
        if (textAlignment.equalsIgnoreCase("right")) {
            ftrText.setGravity(Gravity.RIGHT);
        } else if (textAlignment.equalsIgnoreCase("center")) {
            ftrText.setGravity(Gravity.CENTER);
        } else if (textAlignment.equalsIgnoreCase("left")) {
            ftrText.setGravity(Gravity.LEFT);
        }

        ftrText.setText(footerText);
        return ftrText;
    }


    /**
     * Builds a primary-colored block with a centered, bold, white title. When subName is
     * non-empty, the title gets small margins instead of padding, and a centered sub-heading of
     * type Head follows it, which takes the primary-colored branch of SubHeading.
     */
    public LinearLayout HeadingText(String headName, String subName) {
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layout.setLayoutParams(layoutParams);

        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams layoutLayoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        // MARGINTOP is already in pixels here.
        layoutLayoutParams.setMargins(0, MARGINTOP, 0, 0);

        layout.setBackgroundColor(colorPrimary);

        TextView tv = new TextView(ctx);
        android.widget.LinearLayout.LayoutParams lps = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

        tv.setLayoutParams(lps);
        // Fetched before the branch so the non-empty case can set margins on the same params
        // object that tv uses.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
        tv.setGravity(Gravity.CENTER);
        tv.setLineSpacing(5, 1);
        tv.setId(R.id.content_heading_text);

        tv.setTextColor(whiteColor);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setText(headName);
        tv.setTextSize(PREFONTSIZE + 18);
        if (!subName.isEmpty()) {
            params.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(2));
        } else {
            tv.setPadding(dpToPx(this.PADDINGLEFT), dpToPx(10), dpToPx(1), dpToPx(10));
        }

        layout.addView(tv);
        if (!subName.isEmpty()) {
            layout.addView(SubHeading("center", "Head", subName));
        }
        return layout;
    }


    /**
     * Wraps one text block in a horizontal scroller with a light grey background. hText is parsed
     * as HTML only when hmlText equals html, ignoring case.
     */
    public HorizontalScrollView HorizontalView(String style, String hText, String hmlText) {
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(ctx);
        // fillViewport stretches the child to at least the scroller's width when the text is
        // narrower than the scroller.
        horizontalScrollView.setFillViewport(true);
        horizontalScrollView.setPadding(0, MARGINTOP, 0, 0);
        // The scrollbar stays drawn instead of fading out after scrolling stops.
        horizontalScrollView.setScrollbarFadingEnabled(false);

        TextView scrlTxt = new TextView(ctx);
        LinearLayout.LayoutParams scrlTxtlayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        scrlTxt.setLayoutParams(scrlTxtlayout);
        scrlTxt.setPadding(dpToPx(5), dpToPx(18), dpToPx(5), dpToPx(18));
        scrlTxt.setBackgroundColor(ContextCompat.getColor(ctx, R.color.light_grey));
        scrlTxt.setLineSpacing(10, 1);
        scrlTxt.setId(R.id.content_horizontal_text);
        scrlTxt.setTextSize(PREFONTSIZE + 18);
        scrlTxt.setTextColor(blackColor);

        if (style.equalsIgnoreCase("bold"))
            scrlTxt.setTypeface(null, Typeface.BOLD);

        if (hmlText.equalsIgnoreCase("html"))
            scrlTxt.setText(fromHtml(hText));
        else
            scrlTxt.setText(hText);


        horizontalScrollView.addView(scrlTxt);
        return horizontalScrollView;
    }


    /**
     * Returns a centered, bold caption 2 sp smaller than body text, with a 5 dp top margin.
     */
    public TextView ImageCaption(String imgText) {
        TextView caption = new TextView(ctx);
        android.widget.LinearLayout.LayoutParams captionLayoutParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        caption.setId(R.id.content_img_caption_text);
        caption.setLayoutParams(captionLayoutParams);
        ViewGroup.MarginLayoutParams captionParams = (ViewGroup.MarginLayoutParams) caption.getLayoutParams();
        captionParams.setMargins(0, dpToPx(5), 0, 0);
        caption.setGravity(Gravity.CENTER);

        caption.setLineSpacing(10, 1);
        caption.setTextSize(PREFONTSIZE + 16);
        caption.setTextColor(blackColor);
        caption.setTypeface(Typeface.DEFAULT_BOLD);
        caption.setText(imgText);
        return caption;
    }


    /***
     * Method to initialize Variable for Methods
     *
     **/
    public void InitValues() {
        // Converts the field in place; with a density of 3, the 8 dp default becomes 24 px.
        this.MARGINTOP = dpToPx(MARGINTOP);

        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        colorPrimary = ChangeAppTheme.getThemeColor(ctx, R.attr.colorPrimary);
        blackColor = ContextCompat.getColor(ctx, R.color.black);
        whiteColor = ContextCompat.getColor(ctx, R.color.white);
        // A missing preference defaults to step 0, which gives no size offset.
        this.PROGRESSVALUE = this.pref.getInt("FONT_SIZE", 0);
        this.PREFONTSIZE = getTextSize(PROGRESSVALUE);
    }


    /**
     * Builds a vertical block with a top margin that holds either a bullet line or a single
     * aligned TextView, followed by a footer when footerFlag is Y. footerText is the JSON string
     * that FooterText parses. On the bullet path textStyle is not applied.
     */
    public LinearLayout Paragraph(String text, String textType, String alignValue, String textStyle, String footerFlag, String footerText) {
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layout.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams layoutLayoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        layout.setOrientation(LinearLayout.VERTICAL);
        layoutLayoutParams.setMargins(0, MARGINTOP, 0, 0);

        if (alignValue.equalsIgnoreCase("bullet")) {
            layout.addView(BulletText(text, textType));
            if (footerFlag.equalsIgnoreCase("Y"))
                layout.addView(FooterText(footerText));
        } else {

            TextView tv = new TextView(ctx);
            android.widget.LinearLayout.LayoutParams lps = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

            tv.setLayoutParams(lps);
            tv.setId(R.id.content_para_text);
            tv.setTextSize(PREFONTSIZE + 18);
            tv.setTextColor(blackColor);
            tv.setLineSpacing(10, 1);
            if (textStyle.equalsIgnoreCase("bold"))
                tv.setTypeface(Typeface.DEFAULT_BOLD);

            // Each alignment branch sets gravity and then sets the text the same way; the text is
            // parsed as HTML only when textType is html.
            if (alignValue.equalsIgnoreCase("left")) {
                tv.setGravity(Gravity.LEFT);
                if (textType.equalsIgnoreCase("html")) {
                    tv.setText(fromHtml(text));
                } else
                    tv.setText(text);
            } else if (alignValue.equalsIgnoreCase("right")) {
                tv.setGravity(Gravity.RIGHT);
                if (textType.equalsIgnoreCase("html")) {
                    tv.setText(fromHtml(text));
                } else
                    tv.setText(text);
            } else if (alignValue.equalsIgnoreCase("center")) {
                tv.setGravity(Gravity.CENTER);
                if (textType.equalsIgnoreCase("html"))
                    tv.setText(fromHtml(text));
                else
                    tv.setText(text);
            }

            layout.addView(tv);
            if (footerFlag.equalsIgnoreCase("Y"))
                layout.addView(FooterText(footerText));
        }
        return layout;
    }


    /**
     * Produces a fixed 80 by 30 dp badge centered in its parent. Its 16 sp size is not shifted by
     * the font preference.
     */
    public TextView SongNumberText(String songNumber) {
        TextView songNum = new TextView(ctx);
        android.widget.LinearLayout.LayoutParams lps = new android.widget.LinearLayout.LayoutParams(
                dpToPx(80),
                dpToPx(30));

        lps.setMargins(0, MARGINTOP, 0, 0);
        songNum.setBackground(ContextCompat.getDrawable(ctx, R.drawable.song_num_bg));
        // Layout gravity centers the badge inside its LinearLayout parent, while setGravity below
        // centers the text within the badge.
        lps.gravity = Gravity.CENTER;
        songNum.setLayoutParams(lps);
        songNum.setText(songNumber);
        songNum.setTextColor(blackColor);
        songNum.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        songNum.setTypeface(null, Typeface.BOLD);
        songNum.setTextSize(16);
        return songNum;
    }


    /**
     * Returns the dash separator that TableValues places between row cells. Its wrap-content width
     * carries no weight, so LinearLayout measures it first and the two weighted cells share the
     * remaining width.
     */
    public TextView Splitter() {
        TextView ttableSplitter = new TextView(ctx);
        android.widget.LinearLayout.LayoutParams lps = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        ttableSplitter.setLayoutParams(lps);

        ttableSplitter.setId(R.id.content_table_splitter_text);
        ttableSplitter.setTextSize(PREFONTSIZE + 18);
        ttableSplitter.setPadding(0, dpToPx(4), 0, 0);
        ttableSplitter.setTextColor(blackColor);
        ttableSplitter.setText(" -  ");
        return ttableSplitter;
    }


    /***
     * Method for converting Font size to value
     *
     **/
    public int getTextSize(int position) {
        // Maps steps 0 to 3 onto offsets of 0, 2, 4 and 6 sp. Any other value falls through to 0,
        // the same as step 0.
        int textSize = 0;

        switch (position) {
            case 0:
                textSize = 0;
                break;
            case 1:
                textSize = 2;
                break;
            case 2:
                textSize = 4;
                break;
            case 3:
                textSize = 6;
                break;
        }
        return textSize;
    }


    /**
     * Type SubHead gives an accent-colored band with a top margin and padding. Any other type
     * gives a primary-colored block with 5 dp side margins and a 10 dp bottom margin. An alignment
     * other than center, left or right leaves the default gravity.
     */
    public LinearLayout SubHeading(String textAlign, String type, String subHead) {
        LinearLayout layout = new LinearLayout(ctx);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView subHeadingText = new TextView(ctx);

        android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        subHeadingText.setLayoutParams(p);
        subHeadingText.setLineSpacing(5, 1);
        subHeadingText.setTextColor(whiteColor);
        subHeadingText.setId(R.id.content_sub_heading_text);
        if (type.equalsIgnoreCase("SubHead")) {
            // The cast holds because setLayoutParams above attached LinearLayout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            params.setMargins(0,MARGINTOP, 0, 0);

            // The left padding is a raw 15 px and the top adds 3 px to 3 dp; only the bottom value
            // is purely in dp.
            layout.setPadding(15,3+dpToPx(3),0,dpToPx(7));
            layout.setBackgroundColor(ChangeAppTheme.getThemeColor(ctx, R.attr.colorAccent));
            subHeadingText.setBackgroundColor(ChangeAppTheme.getThemeColor(ctx, R.attr.colorAccent));

        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            params.setMargins(dpToPx(5), 0, dpToPx(5), dpToPx(10));
            layout.setBackgroundColor(colorPrimary);
        }

        if (textAlign.equalsIgnoreCase("center"))
            subHeadingText.setGravity(Gravity.CENTER);
        if (textAlign.equalsIgnoreCase("left"))
            subHeadingText.setGravity(Gravity.LEFT);
        if (textAlign.equalsIgnoreCase("right"))
            subHeadingText.setGravity(Gravity.RIGHT);

        subHeadingText.setText(subHead);
        // One sp smaller than body text, so step 1 gives 19 sp.
        subHeadingText.setTextSize(PREFONTSIZE + 17);

        layout.addView(subHeadingText);
        return layout;
    }

    /***
     * Method to render Table Heading using Linear Layout
     *
     **/

    public LinearLayout TableHeading(String line, int weightSum, String headerText, String styleHeading) {
        String txtAlign = "", leftText = "", rightText = "";
        try {
            JSONObject object = new JSONObject(headerText);
            leftText = object.getString("hText1");
            // Placeholder tokens are expanded into newline, tab, single quote and double quote,
            // the same decoding TableView applies to each row.
            leftText = leftText.replace("[NL]", "\n");
            leftText = leftText.replace("[TAB]", "\t");
            leftText = leftText.replace("[SQ]", "'");
            leftText = leftText.replace("[DQ]", "\"");

            rightText = object.getString("hText2");
            rightText = rightText.replace("[NL]", "\n");
            rightText = rightText.replace("[TAB]", "\t");
            rightText = rightText.replace("[SQ]", "'");
            rightText = rightText.replace("[DQ]", "\"");

            txtAlign = object.getString("headerAlign");
        } catch (Exception e) {
            // Values already read are kept. If hText2 is missing, leftText is set but rightText
            // stays empty, so the single-column header below is used.
            e.printStackTrace();
        }

        LinearLayout lHeading = new LinearLayout(ctx);

        lHeading.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lpsLHeading = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lHeading.setLayoutParams(lpsLHeading);
        lHeading.setBackgroundColor(colorPrimary);
        View renderTable;
        // Two non-empty texts give a two-column head row that uses the table's split weight.
        // Otherwise leftText spans the full width. In both cases headerAlign sets the alignment.
        if( (!leftText.isEmpty())  && (!rightText.isEmpty()))
        {
            // The Head line type gives white text with 10 dp of vertical padding and never adds
            // the dash splitter, which TableValues adds only for rows.
            renderTable = TableValues  (styleHeading,styleHeading, "Head",leftText, rightText, line , txtAlign , txtAlign , weightSum);
        }
        else
        {
            renderTable = TableSingleHeaderView(txtAlign,leftText,  line,  styleHeading) ;
        }
        lHeading.addView(renderTable);

        return lHeading;
    }


    public TextView TableSingleHeaderView(String txt_align, String headingText, String line_Splitter,String text_head_style) {
        // Builds a full-width white header cell. Only center alignment is honored and anything
        // else falls back to left; B adds the border drawable.
        TextView tHeading = new TextView(ctx);
        android.widget.LinearLayout.LayoutParams lps = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tHeading.setLayoutParams(lps);
        tHeading.setId(R.id.content_table_title);
        tHeading.setTextColor(whiteColor);
        tHeading.setLineSpacing(10, 1);

        if (line_Splitter.equalsIgnoreCase("B"))
            tHeading.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.border));

        int gravity = txt_align.equalsIgnoreCase("center") ?  Gravity.CENTER :  Gravity.LEFT;
        tHeading.setGravity(gravity);

        tHeading.setPadding(dpToPx(this.PADDINGLEFT), dpToPx(10), dpToPx(1), dpToPx(10));
        if (text_head_style.equalsIgnoreCase("bold"))
            tHeading.setTypeface(Typeface.DEFAULT_BOLD);

        tHeading.setTextSize(this.PREFONTSIZE + 18);
        tHeading.setText(headingText);

        return tHeading;
    }


    /***
     * Method Used for Rendering Table Values  using Linear Layout
     * Parameters - leftStyle - style text1 , rightStyle - style text2 , lineType - "Head" or "Row" , textLeft - col1 , textRight - col2, lineSplitter B or S
     **/

    public LinearLayout TableValues(String leftStyle, String rightStyle, String lineType, String textLeft, String textRight, String lineSplitter, String txtAlignLeft,String txtAlignRight,int splitWeight) {
        // Builds one horizontal row of two cells whose widths come from weights. B puts the border
        // drawable on each cell, and a dash splitter goes between the cells only for Row lines
        // with S.
        LinearLayout table = new LinearLayout(ctx);
        table.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lpsTable = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        table.setLayoutParams(lpsTable);

        boolean renderSpliter = false;

        // The weights assume a total of 100: a splitWeight of 30 gives the left cell 30 and the
        // right cell 70, so the left takes 30 percent of the width left after any splitter.
        int other_weight = 100 - splitWeight;

        TextView leftTxt = new TextView(ctx);
        // A width of 0 with a weight lets LinearLayout divide the row purely by weight.
        // MATCH_PARENT height makes both cells as tall as the row, so their borders line up when
        // one cell wraps onto more lines.
        android.widget.LinearLayout.LayoutParams lpsLeft = new android.widget.LinearLayout.LayoutParams(
                0 ,
                LinearLayout.LayoutParams.MATCH_PARENT,
                splitWeight);
        leftTxt.setLayoutParams(lpsLeft);
        leftTxt.setId(R.id.content_table_left_text);
        leftTxt.setLineSpacing(10, 1);

        if (lineSplitter.equalsIgnoreCase("B"))
            leftTxt.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.border));

        // Only center is recognized; every other value, including right, falls back to left.
        int gravityleft = txtAlignLeft.equalsIgnoreCase("center") ?  Gravity.CENTER :  Gravity.LEFT;
        leftTxt.setGravity(gravityleft);

        if (lineType.equalsIgnoreCase("head")) {
            leftTxt.setPadding(dpToPx(this.PADDINGLEFT), dpToPx(10), dpToPx(2), dpToPx(10));
            leftTxt.setTextColor(whiteColor);
        } else {
            leftTxt.setPadding(dpToPx(this.PADDINGLEFT), dpToPx(5), dpToPx(2), dpToPx(5));
            leftTxt.setTextColor(blackColor);
            // The splitter is decided only in the row branch, so head rows never get one.
            if (lineSplitter.equalsIgnoreCase("S")) {
                renderSpliter = true;
            }
        }

        if (leftStyle.equalsIgnoreCase("bold"))
            leftTxt.setTypeface(Typeface.DEFAULT_BOLD);

        leftTxt.setTextSize(this.PREFONTSIZE + 18);
        leftTxt.setText(textLeft);

        TextView rightText = new TextView(ctx);
        android.widget.LinearLayout.LayoutParams lpsRight = new android.widget.LinearLayout.LayoutParams(
                0 ,
                LinearLayout.LayoutParams.MATCH_PARENT,
                other_weight);
        rightText.setLayoutParams(lpsRight);
        rightText.setId(R.id.content_table_right_text);
        rightText.setTextSize(this.PREFONTSIZE + 18);
        rightText.setLineSpacing(10, 1);

        if (lineSplitter.equalsIgnoreCase("B"))
            rightText.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.border));

        int gravityright = txtAlignRight.equalsIgnoreCase("center") ?  Gravity.CENTER :  Gravity.LEFT;

        rightText.setGravity(gravityright);
        if (lineType.equalsIgnoreCase("head")) {
            rightText.setPadding(dpToPx(this.PADDINGLEFT), dpToPx(10), dpToPx(2), dpToPx(10));
            rightText.setTextColor(whiteColor);
        } else {
            rightText.setPadding(dpToPx(this.PADDINGLEFT), dpToPx(5), dpToPx(2), dpToPx(5));
            rightText.setTextColor(blackColor);
        }

        if (rightStyle.equalsIgnoreCase("bold"))
            rightText.setTypeface(Typeface.DEFAULT_BOLD);
        rightText.setText(textRight);

        // The add order sets the visual order: left cell, then the optional splitter, then the
        // right cell.
        table.addView(leftTxt);
        if (renderSpliter) {
            table.addView(Splitter());
        }
        table.addView(rightText);
        return table;
    }


    /***
     * Method to Render Table View
     * show Header is used to indicate whether to show the header or not
     **/
    public LinearLayout TableView(String headStyle, String showHeader, String lineSplitter, int splitWeight, String tableHeaderData,String dataTableList) {
        // Builds the table: an optional header from tableHeaderData when showHeader is Y, then one
        // TableValues row for each entry in the list array of dataTableList. Each entry supplies
        // title and desc, while the styles and alignments come from the top-level object.
        LinearLayout tableLayout = new LinearLayout(ctx);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tableLayout.setLayoutParams(layoutParams);

        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) tableLayout.getLayoutParams();
        marginParams.setMargins(0,MARGINTOP, 0, 0);
        // The outer layout gets border_layout, while the cells get border in TableValues.
        if (lineSplitter.equalsIgnoreCase("B"))
            tableLayout.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.border_layout));
        LinearLayout tbLayout = new LinearLayout(ctx);
        tbLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lpsContainer = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tbLayout.setLayoutParams(lpsContainer);
        if(showHeader.equalsIgnoreCase("Y")){
            tbLayout.addView(TableHeading(lineSplitter, splitWeight , tableHeaderData,headStyle));
        }
        int rowCount;

        try{
            JSONObject object = new JSONObject(dataTableList);
            // list, rowTitleStyle and rowDescStyle are required; if any is missing, no rows are
            // added.
            JSONArray jsonarray = object.getJSONArray("list");
            String rowOneStyle = object.getString("rowTitleStyle");
            String rowTwoStyle = object.getString("rowDescStyle");

            rowCount = jsonarray.length();
            for(int i=0;i < rowCount;i++){
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                String sText = jsonobject.getString("title");
                sText = sText.replace("[NL]", "\n");
                sText = sText.replace("[TAB]", "\t");
                sText = sText.replace("[SQ]","'");
                sText = sText.replace("[DQ]", "\"");

                String eText = jsonobject.getString("desc");
                eText = eText.replace("[NL]", "\n");
                eText = eText.replace("[TAB]", "\t");
                eText = eText.replace("[SQ]","'");
                eText = eText.replace("[DQ]", "\"");

                // Read from the outer object, so every row uses the same alignments.
                String rowTitleAlign = object.getString("titleAlign");
                String rowDescAlign = object.getString("descAlign");

                View renderTable = TableValues(rowOneStyle,rowTwoStyle, "Row",sText,eText , lineSplitter, rowTitleAlign,rowDescAlign,splitWeight);
                tbLayout.addView(renderTable);

            }
        }
        catch (JSONException e){
            // A JSON error stops the loop but keeps the rows already added, so a malformed third
            // entry gives a table with its first two rows.
            e.printStackTrace();
        }

        tableLayout.addView(tbLayout);
        return tableLayout;

    }

    public Spanned fromHtml(String htmlString) {
        // On API 24 and later, legacy mode separates block elements with blank lines, as the older
        // single-argument overload used on earlier versions does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(htmlString);
    }


    /* Method to Return Value for Each Font Setting*/

    public int setBulletSize(int position, final ImageView img) {
        // Maps the font step to a bullet size of 10, 11, 12 or 12 dp and a top margin of 9, 10, 11
        // or 13 dp, with an 8 dp right margin in each case. Step 2 returns dpToPx(12). The image
        // must already hold margin layout params. Other steps leave the margins untouched and
        // return 0.
        int pxImgHeight = 0;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
        switch (position) {
            case 0:
                pxImgHeight = 10;
                params.setMargins(0, dpToPx(9), dpToPx(8), 0);
                break;
            case 1:
                pxImgHeight = 11;
                params.setMargins(0, dpToPx(10), dpToPx(8), 0);
                break;
            case 2:
                pxImgHeight = 12;
                params.setMargins(0, dpToPx(11), dpToPx(8), 0);
                break;
            case 3:
                pxImgHeight = 12;
                params.setMargins(0, dpToPx(13), dpToPx(8), 0);
                break;
        }

        return dpToPx(pxImgHeight);
    }


}
