/*
 * Creates ImageViews for content images and has the shared Universal Image Loader fill them. The
 * constructor reads the image host from the app URL config, converts the top margin to pixels and
 * sets up the loader and display options. Images then sizes the view, turns its source into a URI
 * and hands both to the loader.
 */
package com.dranevia.divyadesam.renderviews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.utils.AppUrlConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class RenderImages {

    private Context ctx;
    private SharedPreferences pref;
    private int SCREENMARGINE = 16;
    private int MARGINTOP = 8;
    private ImageLoader imageLoader;
    private DisplayImageOptions doption = null;
    private int IMGMARGINRIGHT=20;
    private String IMG_PATH;

    public RenderImages(Context ctx) {
        this.ctx = ctx;
        InitValues();
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density);
        return px;
    }

    /**
     * canResize and isDrawable are used without null checks, so both must be non-null. Only "Y"
     * enables resizing, and only "N" marks data as a URL; any other isDrawable value is looked up
     * as a drawable name.
     */
    public ImageView Images(String canResize,int imgWidth,int imgHeight,String data,String caption,String action,String isDrawable)
    {
        ImageView iv_image = new ImageView(ctx);
        iv_image.setBackgroundColor(ContextCompat.getColor(ctx, R.color.img_bg));
        LinearLayout.LayoutParams lp;
        int iScreenwidth=0;
        int iOriginalWidth=0,iOriginalHeight=0;
        int iChangedHeight=0,iChangedWidth=0;
        if(canResize.equalsIgnoreCase("Y"))
        {
            // Resizing happens only on displays up to 1200 px wide and only when both source
            // dimensions are non-zero. Every other case falls back to wrap-content, centred.
            if(getScreenWidth() <= 1200) {
                iScreenwidth = getScreenWidth();
                if (imgWidth != 0 && imgHeight != 0) {
                    iOriginalHeight = imgHeight;
                    iOriginalWidth = imgWidth;
                    // scale to screen width minus margin, keeping the aspect ratio
                    iChangedWidth = iScreenwidth - (IMGMARGINRIGHT * getDensity());
                    // For example, on a 1080 px screen at density 3 the width is 1080 - 60 = 1020,
                    // so an 800x600 image gets a height of 1020 * 600 / 800 = 765.
                    iChangedHeight = (iChangedWidth * iOriginalHeight) / iOriginalWidth;
                    lp = new LinearLayout.LayoutParams(iChangedWidth, iChangedHeight);
                } else {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                }
            }
            else
            {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
            }
        }
        else
        {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
        }
        iv_image.setLayoutParams(lp);
        ((ViewGroup.MarginLayoutParams) iv_image.getLayoutParams()).setMargins(0, MARGINTOP, 0, 0);
        String tempURI="";
        // Passing false tells the loader not to use the view's measured size when choosing the
        // decode size.
        ImageViewAware imageAware = new ImageViewAware(iv_image, false);
        if(isDrawable.equalsIgnoreCase("N"))
        {
            // Remote paths carry an [IMG_HOSTNAME] placeholder, which is swapped for the
            // configured image host.
            tempURI=data.replace("[IMG_HOSTNAME]",IMG_PATH).trim();
        }
        else
        {
            tempURI= "drawable://"+getLocalDrawable(data);
        }

        imageLoader.displayImage(tempURI, imageAware, doption);
        return iv_image;

    }


    public void InitValues() {
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        MARGINTOP = dpToPx(MARGINTOP);
        AppUrlConfig appConf = new AppUrlConfig(ctx);
        IMG_PATH = appConf.getConfigUrl("IMG");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCacheSize(40 * 1024 * 1024) //40 MB
                .build();
        // The loader is a process-wide singleton, so only the first RenderImages to reach this
        // point initialises it, and the configurations built by later instances are dropped.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(config);
        }
        // Loading, empty-URI and failed images all show error_image. Images are cached in memory
        // and on disk and decoded as RGB_565.
        doption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true) // for storing in device
                .showImageOnLoading(R.drawable.error_image)
                .showImageForEmptyUri(R.drawable.error_image)
                .showImageOnFail(R.drawable.error_image)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public int getDensity() {
        // Truncated to a whole number, so a density of 2.75 counts as 2 in the right-margin
        // subtraction.
        return (int) ctx.getResources().getDisplayMetrics().density;
    }

    public int getLocalDrawable(String data)
    {
        Resources resources = ctx.getResources();
        final int resourceId = resources.getIdentifier(data, "drawable", ctx.getApplicationContext().getPackageName());
        return resourceId;
    }

    public int getScreenWidth() {
        Resources resources = Resources.getSystem();
        // Reads the system display metrics rather than this Context's resources.
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.widthPixels;
    }
}
