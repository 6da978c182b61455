/*
 * Builds simple spacer views: a colored line of a given dp height, a colored view whose dp size
 * becomes its bottom margin, and a fixed gap inflated from a layout resource. The constructor
 * converts the top margin to pixels and caches the primary color before any of these is called.
 */
package com.dranevia.divyadesam.renderviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dranevia.divyadesam.R;

/***
 * This is a class which renders line and gap views
 */

public class RenderViews {
	private Context ctx;
	/**
	 * MARGINTOP holds dp until InitValues replaces it with pixels.
	 */
	private int MARGINTOP = 8 , colorPrimary;

	public RenderViews(Context mContext){
	    this.ctx = mContext;
        InitValues();
	}

	/***
	 * Method used to convert from Dp to pixel value
	 * */
	public static int dpToPx(int dp) {
		// Uses the system density and truncates, so with a density of 1.5, 3 dp gives 4 px.
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		int px = (int) (dp * (displayMetrics.density));
		return px;
	}

    /**
     * A layout of line gives a full-width bar mSize dp tall, with a top margin, in the dark
     * primary color. Any other value gives a primary-colored view that uses mSize dp as its bottom
     * margin instead of its height.
     */
    public View CreateView(int mSize, String layout) {
    	int sizePx = dpToPx(mSize);
        android.view.View mView = new android.view.View(ctx);
        android.widget.LinearLayout.LayoutParams layoutParams;
        int color;
        if(layout.equalsIgnoreCase("line"))
        {
            layoutParams  = new android.widget.LinearLayout.LayoutParams(
        		android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                sizePx);
            mView.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            marginParams.setMargins(0,MARGINTOP, 0, 0);
            color = ContextCompat.getColor(ctx,R.color.colorPrimaryDark);
        }
        else
        {
            layoutParams  = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            mView.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            marginParams.setMargins(0,0, 0, sizePx);
            color = colorPrimary;
        }
        mView.setBackgroundColor(color);
        return mView;
    }


	public View FixedGap(){
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root discards the root element's layout attributes; the container
        // the view is added to supplies default layout params.
        return inflater.inflate(R.layout.fixed_gap, null, false);
    }
    

	public void InitValues(){
		MARGINTOP =  dpToPx(MARGINTOP);
		// Taken from a fixed color resource, whereas RenderText reads colorPrimary from the theme
		// attribute.
		colorPrimary = ContextCompat.getColor(ctx, R.color.colorPrimary);
	}


}
