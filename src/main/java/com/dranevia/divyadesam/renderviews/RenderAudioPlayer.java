/*
 * Builds an empty, full-width vertical LinearLayout with the primary colour as its background, a
 * top margin and a caller-given view id, for a parent to fill. The constructor converts the margin
 * from dp to pixels before any layout is built.
 */
package com.dranevia.divyadesam.renderviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dranevia.divyadesam.R;

public class RenderAudioPlayer {

    private Context ctx;
    private int MARGINTOP = 8;

    public RenderAudioPlayer(Context ctx) {
        this.ctx = ctx;
        InitValues();
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // The cast truncates, so 5 dp at density 1.5 gives 7 px, not 7.5.
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    public LinearLayout AudioPlayer(int index) {

        LinearLayout rl_header = new LinearLayout(ctx);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The margin step below casts these params to MarginLayoutParams, so they must be set
        // first.
        rl_header.setLayoutParams(lp);
        rl_header.setOrientation(LinearLayout.VERTICAL);

        ((ViewGroup.MarginLayoutParams) rl_header.getLayoutParams()).setMargins(0, MARGINTOP, 0, 0);

        rl_header.setBackgroundColor(ContextCompat.getColor(ctx, R.color.colorPrimary));

        rl_header.setId(index);

        return rl_header;

    }

    public void InitValues() {
        // Overwrites the dp value with pixels in place, so each further call multiplies it by the
        // density again.
        MARGINTOP = dpToPx(MARGINTOP);
    }
}
