/*
 * Lists mangalasanam entries, each showing a name and a song count with singular or plural
 * wording. Every row uses the same layout and holder. A tap passes that row's DashboardItem to the
 * listener set through AdpaterOnItemClickListener, if one has been set.
 */
package com.dranevia.divyadesam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.divyadesam.R;
import com.dranevia.divyadesam.model.DashboardItem;

import java.util.ArrayList;

public class MangalasanamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private ArrayList<DashboardItem> arrayList;
    Context context;

    private OnItemClickListener mItemClickListener;




    public MangalasanamAdapter(Context context, ArrayList<DashboardItem> arrayList) {

        this.context = context;
        this.arrayList = arrayList;

    }

    public void AdpaterOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MangalasanamViewHolder) {
            DashboardItem dashboardItem = arrayList.get(position);
            MangalasanamViewHolder mangalasanamViewHolder = (MangalasanamViewHolder) holder;
            mangalasanamViewHolder.item_name.setText(dashboardItem.getMangalasanamName());

            // Exactly 1 uses the song string, and any other count, including 0, uses songs; for
            // example 4 gives "4 " followed by the songs string.
            if(dashboardItem.getMangalasanamCount() == 1)
            mangalasanamViewHolder.item_count.setText(dashboardItem.getMangalasanamCount()+" "+this.context.getResources().getString(R.string.song));
            else
                mangalasanamViewHolder.item_count.setText(dashboardItem.getMangalasanamCount()+" "+this.context.getResources().getString(R.string.songs));

            }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // There is only one view type, so viewType is not checked.
            View view = LayoutInflater.from(this.context)
                    .inflate(R.layout.mangalasanam_list_item, parent, false);
            return new MangalasanamViewHolder(view);

    }

    public interface OnItemClickListener {
        void onItemClick(DashboardItem dashboardItem);
    }

    private class MangalasanamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView item_name;
        private final TextView item_count;

        MangalasanamViewHolder(View itemView) {
            super(itemView);

            item_name = itemView.findViewById(R.id.item_name);
            item_count = itemView.findViewById(R.id.item_count);
            // The holder acts as its own click listener, one registration per row view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The item is looked up by the row's position at tap time, so it matches what the
                // row currently shows.
                mItemClickListener.onItemClick(arrayList.get(getAdapterPosition()));
            }
        }
    }

}
