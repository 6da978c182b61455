/*
 * Shows a paged list of articles with remote images and asks for more data as the user nears the
 * end. The constructor sets up the shared image loader and attaches a scroll listener to the given
 * RecyclerView. When the last visible row comes within three rows of the end and no load is
 * running, that listener calls the OnLoadMoreListener and sets isLoading, which stays set until
 * the caller calls setLoaded. A null element in the list is shown as a progress row, so a caller
 * can append null while loading and remove it afterwards. Each article row shows title, location,
 * number, a visited mark, and a lock state that depends on the number and premium status.
 */
package com.dranevia.divyadesam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.donate.CheckPremium;
import com.dranevia.divyadesam.interfaces.OnLoadMoreListener;
import com.dranevia.divyadesam.model.ArticleItem;
import com.dranevia.divyadesam.utils.ChangeAppTheme;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class ArticleListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ArticleItem> articleArrayList;
    private Context ctx;
    private final int VIEW_TYPE_ITEM =0;
    private final int VIEW_TYPE_LOADING =1;
    /**
     * Number of rows before the end at which a load is requested; see the check in onScrolled.
     */
    private int visibleThreshold = 3;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions doption = null;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Stops repeated load requests while scrolling continues; only setLoaded clears it.
     */
    private boolean isLoading;
    private int lastVisibleItem, totalItemCount;
    private OnArticleItemClickListener mItemClickListener;

    public ArticleListingAdapter(Context ctx, RecyclerView mRecyclerView, ArrayList<ArticleItem> articleArrayList){
        this.ctx = ctx;
        this.articleArrayList = articleArrayList;
        // The disk cache is 40*1024*1024 = 41,943,040 bytes, and load tasks run first in, first
        // out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.ctx)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCacheSize(40*1024*1024)
                .build();

        imageLoader = ImageLoader.getInstance();

        // ImageLoader is a process-wide singleton, so only the configuration built by the first
        // adapter takes effect; later adapters reuse the loader as already set up.
        if(!imageLoader.isInited()){
            imageLoader.init(config);
        }

        // Images are cached in memory and on disk and decoded as RGB_565 (2 bytes per pixel). The
        // temple placeholder shows while loading, for an empty URI and on failure.
        doption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.temple_holder)
                .showImageForEmptyUri(R.drawable.temple_holder)
                .showImageOnFail(R.drawable.temple_holder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The RecyclerView must already have a LinearLayoutManager set, because both the cast and
        // the visibility check depend on it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager
                        .findLastVisibleItemPosition();
                // Example: with 20 rows, last visible index 17 gives 20 <= 17 + 3, so a load
                // starts, while index 16 does not. The flag is set even when no listener is
                // registered.
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }

        });
    }
    public void AdpaterOnArticleItemClickListener(ArticleListingAdapter.OnArticleItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return articleArrayList == null ? 0 : articleArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks the loading row.
        if(articleArrayList.get(position)==null)
            return VIEW_TYPE_LOADING;
        else
            return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ArticleItem articleItem = articleArrayList.get(position);
            ArticleListingAdapter.ItemViewHolder articleViewHolder = (ArticleListingAdapter.ItemViewHolder) holder;
            articleViewHolder.article_title.setText(articleItem.getArticleItemName());
            articleViewHolder.location_name.setText(articleItem.getArticleItemLocation());
            // The row number comes from getArticleItemRefId, followed by the temple_no_tm string.
            articleViewHolder.article_no.setText(articleItem.getArticleItemRefId() +" "+this.ctx.getResources().getString(R.string.temple_no_tm));
            // getIsVisited is compared ignoring case, so "y" also counts. Any other value clears
            // the icon, which also resets a recycled row.
            if(articleItem.getIsVisited().equalsIgnoreCase("Y")) {
                articleViewHolder.visited_image.setImageDrawable(ContextCompat.getDrawable(this.ctx, R.drawable.visited_icon));
            }
            else
                articleViewHolder.visited_image.setImageDrawable(null);

            // Articles numbered 12 and above show locked unless CheckPremium reports premium; the
            // lock is tinted with the theme's primary colour and the unlock with grey. For
            // example, number 11 always shows unlocked.
            if(articleItem.getArticleItemRefId() >= 12 && !CheckPremium.isPremium(this.ctx.getApplicationContext())) {
                articleViewHolder.lock_unlock.setImageResource(R.drawable.lock);
                articleViewHolder.lock_unlock.setColorFilter(ChangeAppTheme.getThemeColor(this.ctx, R.attr.colorPrimary));
            }
            else {
                articleViewHolder.lock_unlock.setImageResource(R.drawable.unlock);
                articleViewHolder.lock_unlock.setColorFilter(ContextCompat.getColor(this.ctx, R.color.grey));
            }
            ImageViewAware imageViewAware = new ImageViewAware(articleViewHolder.article_image, false);
            // The loader fills the wrapped view with the options built above; a missing or empty
            // image URL gets the placeholder.
            imageLoader.displayImage(articleItem.getArticleItemImage(), imageViewAware, doption);
        } else {
            if (holder instanceof ArticleListingAdapter.LoadingViewHolder) {
                ArticleListingAdapter.LoadingViewHolder loadingViewHolder
                        = (ArticleListingAdapter.LoadingViewHolder) holder;
                // The spinner is indeterminate and carries no progress value.
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(this.ctx)
                    .inflate(R.layout.article_list_item, parent, false);
            return new ItemViewHolder(view);
        }
        if(viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(this.ctx)
                    .inflate(R.layout.progress_item, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }
    /**
     * Must be called after each load finishes; otherwise the scroll check never requests another
     * page.
     */
    public void setLoaded() {
        isLoading = false;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView article_title;
        private final TextView article_no;
        private final TextView location_name;
        private final ImageView article_image;
        private final ImageView visited_image;
        private final ImageView lock_unlock;


        ItemViewHolder(View itemView) {
            super(itemView);
            article_title = itemView.findViewById(R.id.article_title);
            article_no = itemView.findViewById(R.id.article_no);
            location_name = itemView.findViewById(R.id.location_name);
            article_image = itemView.findViewById(R.id.article_image);
            visited_image = itemView.findViewById(R.id.visited_icon);
            lock_unlock = itemView.findViewById(R.id.lock_unlock);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            if (mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The loading row has no click listener, so a null item is never passed;
                // getAdapterPosition can be -1 during removal, and such a tap is ignored.
                mItemClickListener.onItemClick(articleArrayList.get(getAdapterPosition()));
            }
        }
    }
    /**
     * Receiver of load-more requests. If it is unset, reaching the end still sets isLoading.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }
    /**
     * Holds the spinner row; it has no click listener, so taps on it are ignored.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
    public interface OnArticleItemClickListener {
        void onItemClick(ArticleItem articleItem);
    }
}
