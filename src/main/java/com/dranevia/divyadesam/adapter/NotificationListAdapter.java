/*
 * Shows notifications in a RecyclerView, each with a title, description, date, thumbnail and
 * bookmark toggle, and can also show the saved bookmark list (any listType other than "LIST"). A
 * null entry in the backing list stands for a loading row with a spinner. A scroll listener calls
 * OnLoadMoreListener when the end is near, and the caller must call setLoaded() after appending
 * data before another load can fire. Bookmark taps write through DBOperation at once, opening and
 * closing the database around each change, while updateListData lets other screens push bookmark
 * changes back into the rows.
 */
package com.dranevia.divyadesam.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.archive.NotificationBookmarks;
import com.dranevia.divyadesam.database.DBOperation;
import com.dranevia.divyadesam.interfaces.OnLoadMoreListener;
import com.dranevia.divyadesam.model.NotificationListItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

/**
 * Rows are typed by nullness: real items use VIEW_TYPE_ITEM and null placeholders use
 * VIEW_TYPE_LOADING.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context ctx;
    private ArrayList<NotificationListItem> notificationArrayList;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions doption = null;
    private OnLoadMoreListener mOnLoadMoreListener;
    private SharedPreferences pref;
    private String appLang;
    private DBOperation dbOperation;
    /**
     * True from the moment a load-more is triggered until setLoaded() is called, so scrolling
     * cannot fire repeated requests.
     */
    private boolean isLoading;
    private int totalItemCount, lastVisibleItem;
    /**
     * How many rows before the end trigger a load: with 20 items, a load fires once the last
     * visible position reaches 17, because 20 <= 17 + 3.
     */
    private int visibleThreshold = 3;
    /**
     * "LIST" means the toggle adds and removes bookmarks; any other value means the toggle only
     * removes a row from the bookmark list.
     */
    private String listType = "";
    private OnNotificationListItemClickListener mItemClickListener;

    public void AdpaterOnNotificationItemClickListener(OnNotificationListItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public NotificationListAdapter(Context ctx, RecyclerView recyclerView, ArrayList<NotificationListItem> notificationArrayList, String listType) {
        this.ctx = ctx;
        this.notificationArrayList = notificationArrayList;
        pref = PreferenceManager.getDefaultSharedPreferences(this.ctx);
        // The language code read here is passed with every archive insert and delete, so bookmarks
        // are stored per language.
        appLang = pref.getString("APP_LANG", "en");
        dbOperation = new DBOperation(this.ctx);
        this.listType = listType;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.ctx)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .diskCacheSize(40 * 1024 * 1024)
                .build();
        // ImageLoader is a process-wide singleton, so only the first adapter's configuration takes
        // effect and later adapters reuse it.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(config);
        }
        doption = (new DisplayImageOptions.Builder())
                .cacheInMemory(true).cacheOnDisc(true)
                .showImageOnLoading(R.drawable.temple_holder)
                .showImageForEmptyUri(R.drawable.temple_holder)
                .showImageOnFail(R.drawable.temple_holder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The RecyclerView must already have a LinearLayoutManager, or this cast fails.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // The flag is raised after the callback returns, so a setLoaded() call made
                    // inside onLoadMore is overwritten and loading stays blocked.
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notificationArrayList == null ? 0 : notificationArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every entry is read here, so a null placeholder must sit at a valid index and is never
        // passed to onBindViewHolder as an item.
        return notificationArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            NotificationListItem notificationListItem = notificationArrayList.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.notification_desc.setText(notificationListItem.getDesc());
            itemViewHolder.notification_title.setText(notificationListItem.getTitle());
            itemViewHolder.notification_date.setText(notificationListItem.getStrDate());
            // The flags are matched to "Y" ignoring case, and any other value counts as no; both
            // getters must return non-null or this line throws.
            itemViewHolder.toogle_container.setClickable(notificationListItem.getCanShowFav().equalsIgnoreCase("Y") ? true : false);
            itemViewHolder.toggleButton.setBackground(notificationListItem.getIsFav().equalsIgnoreCase("Y") ? ctx.getResources().getDrawable(R.drawable.bookmark_solid) : ctx.getResources().getDrawable(R.drawable.bookmark_outline));
            itemViewHolder.toggleButton.setVisibility(notificationListItem.getCanShowFav().equalsIgnoreCase("Y") ? View.VISIBLE : View.INVISIBLE);
            // Each bind wraps the recycled ImageView afresh, which lets the loader cancel a
            // pending load for the row's previous image.
            ImageViewAware imageViewAware = new ImageViewAware(itemViewHolder.notify_img, false);
            imageLoader.displayImage(notificationListItem.getThumbImg(), imageViewAware, doption);
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.notification_list_item, parent, false);
            viewHolder = new NotificationListAdapter.ItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.progress_item, parent, false);
            viewHolder = new NotificationListAdapter.LoadingViewHolder(view);
        }
        return viewHolder;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView notification_desc, notification_title, notification_date;
        private ToggleButton toggleButton;
        private ImageView notify_img;
        private LinearLayout toogle_container;

        ItemViewHolder(View itemView) {
            super(itemView);
            notification_desc = itemView.findViewById(R.id.notification_desc);
            notification_title = itemView.findViewById(R.id.notification_title);
            notification_date = itemView.findViewById(R.id.notification_date);
            notify_img = itemView.findViewById(R.id.notify_img);
            toggleButton = itemView.findViewById(R.id.fav_toggle);
            toogle_container = itemView.findViewById(R.id.toogle_container);
            itemView.setOnClickListener(this);
            toogle_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time, not bind time, because removals shift rows;
                    // a click during a layout pass can yield NO_POSITION (-1), which is ignored.
                    int currentPosition = getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) return;
                    NotificationListItem item = notificationArrayList.get(currentPosition);
                    // In list mode the row stays and only its flag, icon and stored archive record
                    // change, with the item object changed in place.
                    if (listType.equalsIgnoreCase("LIST")) {
                        if (item.getIsFav().equalsIgnoreCase("Y")) {
                            item.setIsFav("N");
                            toggleButton.setBackground(ctx.getResources().getDrawable(R.drawable.bookmark_outline));
                            dbOperation.openSqliteDB();
                            dbOperation.deleteNotificationArchived(item.getRefId(), appLang);
                        } else {
                            item.setIsFav("Y");
                            toggleButton.setBackground(ctx.getResources().getDrawable(R.drawable.bookmark_solid));
                            dbOperation.openSqliteDB();
                            dbOperation.insertNotificationArchive(item, appLang);
                        }
                        dbOperation.closeSqliteDB();
                    } else {
                        // The item is removed before the database delete, and the local reference
                        // keeps its ref id available for the delete.
                        notificationArrayList.remove(currentPosition);
                        dbOperation.openSqliteDB();
                        dbOperation.deleteNotificationArchived(item.getRefId(), appLang);
                        dbOperation.closeSqliteDB();
                        // When the last bookmark goes, the Context must be a NotificationBookmarks
                        // so it can show its empty view.
                        if (notificationArrayList.size() == 0) {
                            ((NotificationBookmarks) NotificationListAdapter.this.ctx).updateEmptyView();
                        }
                    }
                    // A full refresh is used instead of notifyItemRemoved, so removals are not
                    // animated.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onClick(View view) {
            // The position is read again inside, and the listener gets both the item and its
            // current adapter position.
            if (mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(notificationArrayList.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    public interface OnNotificationListItemClickListener {
        void onItemClick(NotificationListItem notificationListItem, int position);
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Applies a bookmark change made elsewhere: "LIST" updates the flag at position, "BOOKMARK"
     * drops the row only when it was unbookmarked, and any other type does nothing. The position
     * must be in range.
     */
    public void updateListData(int position, boolean isFav, String type) {
        if (type.equalsIgnoreCase("LIST")) {
            NotificationListItem item = notificationArrayList.get(position);
            item.setIsFav(isFav ? "Y" : "N");
            notificationArrayList.set(position, item);
            notifyDataSetChanged();
        }else if(type.equalsIgnoreCase("BOOKMARK")){
            if(!isFav) {
                notificationArrayList.remove(position);
                notifyDataSetChanged();
            }
        }
    }
}
