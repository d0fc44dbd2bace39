/*
 * Shows a vertical list of news sections, where each row holds a section title and its own
 * horizontally scrolling list of newspaper items. Each time a row is bound, a new
 * SectionHorizontalListDataAdapter is built from that section's items and given the click
 * listener, so clicks on inner items reach whoever registered through setClickListener. The
 * listener is kept in a static field, so every instance of this adapter shares it, and only rows
 * bound after it is set pass it on to their inner adapters.
 */
package com.telrorio.newzealandnews.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.model.NewsPaperItem;
import com.telrorio.newzealandnews.model.SectionNewsModel;

import java.util.ArrayList;
import java.util.List;

public class SectionNewsPapersAdapter extends RecyclerView.Adapter<SectionNewsPapersAdapter.ViewHolder> {

    private List<SectionNewsModel> sectionNews;
    private ArrayList<SectionNewsModel> sectionNewsCopy;
    /**
     * Static, so one assignment serves every instance; its current value is read at bind time and
     * handed to each new inner adapter.
     */
    private static ClickListener clickListener;
    private final FragmentActivity activity;

    public SectionNewsPapersAdapter(FragmentActivity fragmentActivity, List<SectionNewsModel> sectionNews) {
        this.activity = fragmentActivity;
        this.sectionNews = sectionNews;
        this.sectionNewsCopy = new ArrayList<>();
        this.sectionNewsCopy.addAll(sectionNews);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.section_news_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With an empty list getItemCount is zero, so this guard only returns early and leaves the
        // row untouched.
        if (sectionNews.size() == 0) {
            return;
        }

        String sectionName = sectionNews.get(position).getSectionName();
        ArrayList<NewsPaperItem> singleSectionItems =  sectionNews.get(position).getNewsItems();
        holder.titleView.setText(sectionName);

        // A new inner adapter is created on every bind, so a recycled row drops the previous
        // section's adapter instead of reusing it.
        SectionHorizontalListDataAdapter itemListDataAdapter = new SectionHorizontalListDataAdapter(this.activity, singleSectionItems);

        holder.recyclerView.setHasFixedSize(true);
        // Horizontal and not reversed, so a section's items run left to right inside the
        // vertically scrolling outer list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(itemListDataAdapter);
        itemListDataAdapter.setClickListener(clickListener);
        // Stops the inner list from taking part in nested scrolling with its parent list.
        holder.recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public int getItemCount() {
        return sectionNews.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.itemTitle);
            this.recyclerView = itemView.findViewById(R.id.recycler_view_list);        }
    }

    // Assign a listener to it and its methods for you to bind views
    public interface ClickListener{
        void onItemClick(int position, View v);
    }

    public void setClickListener(ClickListener clickListener) {
        SectionNewsPapersAdapter.clickListener = clickListener;
    }
}
