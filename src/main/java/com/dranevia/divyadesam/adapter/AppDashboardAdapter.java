/*
 * Shows dashboard entries in a RecyclerView using one of three row layouts, chosen once by the
 * mode integer passed to the constructor: 0 selects the state layout, 1 the city layout, and 2 or
 * 3 the alwar layout. onCreateViewHolder picks the holder from that mode, and onBindViewHolder
 * fills it after testing the holder's class. Each holder's tap hands the DashboardItem at its
 * current adapter position to the listener registered through AdpaterOnItemClickListener. The
 * list, context and visited-count map are kept as passed and read on every bind, so changes to
 * them appear once the RecyclerView rebinds.
 */
package com.dranevia.divyadesam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.model.DashboardItem;

import java.util.ArrayList;
import java.util.HashMap;

public class AppDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<DashboardItem> dashboardArrayList;
    private Context ctx;
    /**
     * Layout mode, fixed at construction. getItemViewType is not overridden and this value is
     * never reassigned, so every row of one adapter uses the same holder type.
     */
    private int position;
    private OnItemClickListener mItemClickListener;
    /**
     * Maps an item code, as returned by getDashBoardItemCode, to a visited count; only city rows
     * read it.
     */
    private HashMap<Integer, Integer> countList ;

    public AppDashboardAdapter(Context ctx, ArrayList<DashboardItem> dashboardArrayList, HashMap<Integer,Integer> visitedTemplesPerCity, int position){
        this.ctx = ctx;
        this.dashboardArrayList = dashboardArrayList;
        this.position = position;
        this.countList = visitedTemplesPerCity;
    }
    /**
     * Registers the tap receiver; until this is called, taps do nothing because every holder
     * checks the listener for null.
     */
    public void AdpaterOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return dashboardArrayList == null ? 0 : dashboardArrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StateViewHolder) {
            DashboardItem dashboardItem = dashboardArrayList.get(position);
            StateViewHolder stateViewHolder = (StateViewHolder) holder;
            stateViewHolder.item_name.setText(dashboardItem.getDashBoardItemName());
            // A count of exactly 1 takes the singular word, while 0 or anything above 1 takes the
            // plural; for example 3 gives "3 " followed by the temples string.
            if(dashboardItem.getDashBoardItemCount() == 1)
                stateViewHolder.item_count.setText(dashboardItem.getDashBoardItemCount()+" "+this.ctx.getResources().getString(R.string.temple));
            else
                stateViewHolder.item_count.setText(dashboardItem.getDashBoardItemCount()+" "+this.ctx.getResources().getString(R.string.temples));
            // The image is resolved by resource name at bind time, so getDashBoardItemImage must
            // name a drawable in this package; getIdentifier returns 0 for a name it cannot find.
            Drawable drawable = this.ctx.getResources().getDrawable(
                    this.ctx.getResources().getIdentifier(dashboardItem.getDashBoardItemImage(), "drawable", this.ctx.getPackageName())
            );
            stateViewHolder.item_img.setImageDrawable(drawable);
        } else {
            if (holder instanceof CityViewHolder) {
                DashboardItem dashboardItem = dashboardArrayList.get(position);
                CityViewHolder cityViewHolder = (CityViewHolder) holder;
                cityViewHolder.item_name.setText(dashboardItem.getDashBoardItemName());
                // The visited label shows only when the map holds an entry for this item's code;
                // otherwise it is set to GONE, so a recycled row does not keep another city's
                // count. Example: code 7 mapped to 2 gives the visited_tab_text string followed by
                // " (2) ".
                if(countList.size() !=0 && countList.get(dashboardItem.getDashBoardItemCode()) != null) {
                    cityViewHolder.visited_item_count.setVisibility(View.VISIBLE);
                    cityViewHolder.visited_item_count.setText(this.ctx.getResources().getString(R.string.visited_tab_text)+" (" + String.valueOf(countList.get(dashboardItem.getDashBoardItemCode())) + ") ");
                }
                else{
                    cityViewHolder.visited_item_count.setVisibility(View.GONE);
                }
                if(dashboardItem.getDashBoardItemCount() == 1)
                    cityViewHolder.item_count.setText(dashboardItem.getDashBoardItemCount()+" "+this.ctx.getResources().getString(R.string.temple));
                else
                    cityViewHolder.item_count.setText(dashboardItem.getDashBoardItemCount()+" "+this.ctx.getResources().getString(R.string.temples));
                Drawable drawable = this.ctx.getResources().getDrawable(
                        this.ctx.getResources().getIdentifier(dashboardItem.getDashBoardItemImage(), "drawable", this.ctx.getPackageName())
                );
                cityViewHolder.item_img.setImageDrawable(drawable);
            } else {
                if (holder instanceof AlwarViewHolder) {
                    DashboardItem dashboardItem = dashboardArrayList.get(position);
                    AlwarViewHolder alwarViewHolder = (AlwarViewHolder) holder;
                    alwarViewHolder.item_name.setText(dashboardItem.getDashBoardItemName());
                    // Mode 3 shows the songs string with the index in parentheses, and mode 2
                    // hides the label. The mode never changes within one adapter, so a hidden
                    // label never has to be made visible again.
                    if(this.position == 3)
                        alwarViewHolder.song_index.setText(this.ctx.getResources().getString(R.string.songs)+" ( " + dashboardItem.getPrabandhamSongIndex()+ " ) ");
                    else
                        alwarViewHolder.song_index.setVisibility(View.GONE);
                    Drawable drawable = this.ctx.getResources().getDrawable(
                            this.ctx.getResources().getIdentifier(dashboardItem.getDashBoardItemImage(), "drawable", this.ctx.getPackageName())
                    );
                    alwarViewHolder.item_img.setImageDrawable(drawable);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted; the mode alone selects the layout and holder.
        if(this.position == 0) {
            View view = LayoutInflater.from(this.ctx)
                    .inflate(R.layout.state_list_item, parent, false);
            return new StateViewHolder(view);
        }
        if(this.position == 1) {
            View view = LayoutInflater.from(this.ctx)
                    .inflate(R.layout.city_list_item, parent, false);
            return new CityViewHolder(view);
        }
        if(this.position == 2 || this.position == 3) {
            View view = LayoutInflater.from(this.ctx)
                    .inflate(R.layout.alwar_list_item, parent, false);
            return new AlwarViewHolder(view);
        }
        return null;
    }

    private class StateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView item_name;
        private final TextView item_count;
        private final ImageView item_img;

        StateViewHolder(View itemView) {
            super(itemView);
            item_name = itemView.findViewById(R.id.item_name);
            item_count = itemView.findViewById(R.id.item_count);
            item_img = itemView.findViewById(R.id.item_img);
            // The holder acts as its own click listener, so each row view needs only this one
            // registration.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition gives the row's index at tap time, not the index it had when
                // bound, so the listener gets the item currently shown.
                mItemClickListener.onItemClick(dashboardArrayList.get(getAdapterPosition()));
            }
        }
    }

    private class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView item_name;
        private final TextView item_count;
        private final ImageView item_img;
        private final TextView visited_item_count;

        CityViewHolder(View itemView) {
            super(itemView);
            item_name = itemView.findViewById(R.id.item_name);
            item_count = itemView.findViewById(R.id.item_count);
            item_img = itemView.findViewById(R.id.item_img);
            // Only the city layout has this view; state and alwar rows carry no visited label.
            visited_item_count = itemView.findViewById(R.id.visited_item_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(dashboardArrayList.get(getAdapterPosition()));
            }
        }
    }

    private class AlwarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView item_name;
        private final TextView song_index;
        private final ImageView item_img;

        AlwarViewHolder(View itemView) {
            super(itemView);
            item_name = itemView.findViewById(R.id.item_name);
            song_index = itemView.findViewById(R.id.song_index);
            item_img = itemView.findViewById(R.id.item_img);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(dashboardArrayList.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Callback that receives the tapped DashboardItem; all three holders share it.
     */
    public interface OnItemClickListener {
        void onItemClick(DashboardItem dashboardItem);
    }
}
