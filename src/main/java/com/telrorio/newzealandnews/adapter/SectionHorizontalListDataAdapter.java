/*
 * Shows a horizontal row of newspaper images. Glide loads each item's image resource, and each
 * card's root view is tagged with its NewsPaperItem. A tap on a card goes to the single click
 * listener along with the adapter position.
 */
package com.telrorio.newzealandnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.model.NewsPaperItem;

import java.util.ArrayList;

public class SectionHorizontalListDataAdapter extends RecyclerView.Adapter<SectionHorizontalListDataAdapter.SingleItemRowHolder> {

    private ArrayList<NewsPaperItem>     items;
    private Context                                                context;

    /**
     * Static, so every instance of this adapter shares one listener and the latest
     * setClickListener call applies to all of them. onClick calls it directly, so it must be set
     * before cards can be tapped.
     */
    private static SectionNewsPapersAdapter.ClickListener clickListener;

    public SectionHorizontalListDataAdapter(Context context, ArrayList<NewsPaperItem> items) {
        this.items = items;
        this.context = context;
    }


    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        NewsPaperItem singleItem = items.get(i);

        Glide.with(context).load(singleItem.getImageResource()).into(holder.image);

        // The tag lets click handlers get the item from the view itself.
        holder.rootView.setTag(singleItem);

    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The card is inflated without a parent, so its root layout attributes from XML are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.section_news_list_single_card, null);
        return new SingleItemRowHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return (null != items ? items.size() : 0);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public View rootView;
        public ImageView image;

        public SingleItemRowHolder(View view) {
            super(view);
            rootView = view;
            view.setOnClickListener(this);
            image = view.findViewById(R.id.itemImage);
        }
        @Override
        public void onClick(View view) {
            // getAdapterPosition is the current position, and it can be NO_POSITION (-1) while the
            // item is being removed.
            clickListener.onItemClick(getAdapterPosition(), view);
        }
    }

    public void setClickListener(SectionNewsPapersAdapter.ClickListener clickListener) {
        SectionHorizontalListDataAdapter.clickListener = clickListener;
    }

}
