/*
 * Lists article index entries, each with a name and a drawable looked up by name, and ends the
 * list with an empty spacer row when there is more than one entry. The spacer is a null element
 * that the constructor appends to the caller's own list. getItemViewType maps null to the gap type
 * and any other element to the item type, and onCreateViewHolder inflates the matching layout.
 * Taps on item rows pass that entry to the listener set through
 * AdpaterOnArticleIndexClickListener.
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
import com.dranevia.divyadesam.model.ArticleIndexItem;

import java.util.ArrayList;

public class ArticleIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ArticleIndexItem> articleArrayList;
    private Context ctx;
    /**
     * View type ids returned by getItemViewType and read back by onCreateViewHolder; the two
     * values must differ.
     */
    private final int VIEW_TYPE_ITEM =0;
    private final int VIEW_TYPE_GAP =1;
    private ArticleIndexAdapter.OnArticleIndexClickListener mItemClickListener;

    public ArticleIndexAdapter(Context ctx, ArrayList<ArticleIndexItem> articleArrayList){
        this.ctx = ctx;
        this.articleArrayList = articleArrayList;
        // The null goes into the passed list itself, so the caller sees one extra element. A list
        // of 1 entry gets no spacer, while a list of 5 becomes 6 with null last. The list must be
        // non-null here, even though getItemCount allows null.
        if(articleArrayList.size() >1) {
            this.articleArrayList.add(this.articleArrayList.size(), null);
        }
    }
    public void AdpaterOnArticleIndexClickListener(ArticleIndexAdapter.OnArticleIndexClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return articleArrayList == null ? 0 : articleArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks the spacer row.
        if(articleArrayList.get(position)==null)
            return VIEW_TYPE_GAP;
        else
            return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ArticleIndexItem articleIndexItem = articleArrayList.get(position);
            ArticleIndexAdapter.ItemViewHolder articleIndexHolder = (ArticleIndexAdapter.ItemViewHolder) holder;
            articleIndexHolder.article_index_name.setText(articleIndexItem.getArticleIndexItemName());
            // The drawable is resolved by name at bind time; getArticleIndexItemImage must name a
            // drawable in this package.
            Drawable drawable = this.ctx.getResources().getDrawable(
                    this.ctx.getResources().getIdentifier(articleIndexItem.getArticleIndexItemImage(), "drawable", this.ctx.getPackageName())
            );
            articleIndexHolder.article_index_image.setImageDrawable(drawable);
        } else {
            // The gap row has nothing to bind, because its layout is static.
            if (holder instanceof GapViewHolder) {

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(this.ctx)
                    .inflate(R.layout.article_index_item, parent, false);
            return new ItemViewHolder(view);
        }
        if(viewType == VIEW_TYPE_GAP) {
            View view = LayoutInflater.from(this.ctx)
                    .inflate(R.layout.gap_item, parent, false);
            return new GapViewHolder(view);
        }
        return null;
    }
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView article_index_name;
        private final ImageView article_index_image;

        ItemViewHolder(View itemView) {
            super(itemView);
            article_index_name = itemView.findViewById(R.id.article_index_name);
            article_index_image = itemView.findViewById(R.id.article_index_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // A tap arrives here only for item rows, so the listener never gets the null
                // spacer; getAdapterPosition can be -1 during removal, and such a tap is ignored.
                mItemClickListener.onItemClick(articleArrayList.get(getAdapterPosition()));
            }
        }
    }

    /**
     * Holds only the spacer view and sets no click listener, so taps on the spacer reach no
     * callback.
     */
    private class GapViewHolder extends RecyclerView.ViewHolder {

        GapViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Callback that receives the tapped entry; it is only ever fired from item rows.
     */
    public interface OnArticleIndexClickListener {
        void onItemClick(ArticleIndexItem articleItem);
    }
}
