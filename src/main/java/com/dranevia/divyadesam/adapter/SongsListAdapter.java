/*
 * Shows a list of song names in a RecyclerView, adding a secondary line and endless loading only
 * for the "SONG_LIST_DP" and "SONG_LIST_DASH" types. As in the notification adapter, a null entry
 * in the list becomes a loading row, and the caller must call setLoaded() after each load before
 * the next can start. Taps on a real row pass its DashboardItem to the registered
 * OnItemClickListener.
 */
package com.dranevia.divyadesam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.interfaces.OnLoadMoreListener;
import com.dranevia.divyadesam.model.DashboardItem;

import java.util.ArrayList;

public class SongsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context ctx;
    private ArrayList<DashboardItem> arrayList;
    /**
     * Fixed for the adapter's lifetime, so every row is bound the same way and hiding
     * sub_item_name never needs to be undone on recycled rows.
     */
    private String type;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;
    private int totalItemCount, lastVisibleItem;
    private int visibleThreshold = 3;
    private OnItemClickListener mItemClickListener;

    public void AdpaterOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public SongsListAdapter(Context ctx, RecyclerView recyclerView, ArrayList<DashboardItem> arrayList, String type) {
        this.ctx = ctx;
        this.arrayList = arrayList;
        this.type = type;
        // For any other type no scroll listener is added, so OnLoadMoreListener is never called
        // even if it is set.
        if (type.equalsIgnoreCase("SONG_LIST_DP") || type.equalsIgnoreCase("SONG_LIST_DASH")) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // With 15 items and the last visible position at 12, 15 <= 12 + 3 so a load
                    // fires; at position 11 it does not.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set after the callback returns, so a setLoaded() made synchronously
                        // inside onLoadMore is undone.
                        isLoading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading placeholder the caller appends while a page loads.
        return arrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongListViewHolder) {
            DashboardItem item = arrayList.get(position);
            SongListViewHolder songListViewHolder = (SongListViewHolder) holder;
            songListViewHolder.item_name.setText(item.getSongItemName());
            if (type.equalsIgnoreCase("SONG_LIST_DP") || type.equalsIgnoreCase("SONG_LIST_DASH")) {
                songListViewHolder.sub_item_name.setText(item.getSongSubItemName());
            } else {
                // GONE rather than INVISIBLE, so the row takes no space for the missing subtitle.
                songListViewHolder.sub_item_name.setVisibility(View.GONE);
            }
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 come from getItemViewType, so null is never actually returned.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.song_list_item, parent, false);
            viewHolder = new SongsListAdapter.SongListViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.progress_item, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    private class SongListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView item_name, sub_item_name;

        SongListViewHolder(View itemView) {
            super(itemView);
            item_name = itemView.findViewById(R.id.item_name);
            sub_item_name = itemView.findViewById(R.id.sub_item_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Position is read at click time, so it can be NO_POSITION (-1) if the row is
                // leaving the adapter; such a tap is ignored.
                mItemClickListener.onItemClick(arrayList.get(getAdapterPosition()));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(DashboardItem dashboardItem);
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

}
