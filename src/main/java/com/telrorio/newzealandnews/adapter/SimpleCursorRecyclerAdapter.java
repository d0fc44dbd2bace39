/*
 * Binds rows from a database cursor into news list items, each with a title, an optional
 * source-and-date subtitle and an icon. Column positions are looked up by name once per cursor: at
 * construction, and again in swapCursor before the base class takes the new cursor. Every bind
 * then reads columns through those cached indexes. When a row has an image URL, Glide loads the
 * downloaded image into the icon, with a colored tile of the source's initials as placeholder and
 * error image; otherwise the icon shows the tile alone.
 */
package com.telrorio.newzealandnews.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.utils.NetworkUtils;
import com.telrorio.newzealandnews.utils.StringUtils;

public class SimpleCursorRecyclerAdapter extends CursorRecyclerViewAdapter<SimpleCursorRecyclerAdapter.SimpleViewHolder> {
    /**
     * Cached by initColumnIndexes; they keep their previous values (zero before any lookup) when a
     * cursor is null or empty.
     */
    private int idColumnIndex;
    private int titleColumnIndex;
    private int imageUrlColumnIndex;
    private int dateColumnIndex;
    private int favoriteColumnIndex;
    private int nameColumnIndex;
    private int feedIdColumnIndex;
    /**
     * When false, bind never writes the subtitle.
     */
    private final boolean showSource;

    /**
     * This view holder is needed by the RecyclerView widget.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final Context context;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView iconView;
        public boolean favorite;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.titleView = itemView.findViewById(android.R.id.text1);
            this.subtitleView = itemView.findViewById(android.R.id.text2);
            this.iconView = itemView.findViewById(R.id.main_icon);
        }
    }

    public SimpleCursorRecyclerAdapter(Uri newsUri, Cursor cursor, boolean showSource) {
        super(cursor);
        this.showSource = showSource;
        initColumnIndexes(cursor);
    }

    private void initColumnIndexes(Cursor newCursor) {
        // A null or empty cursor leaves the cached indexes as they were.
        if (newCursor != null && newCursor.getCount() > 0) {
            idColumnIndex = newCursor.getColumnIndex("_id");
            titleColumnIndex = newCursor.getColumnIndex("title");
            imageUrlColumnIndex = newCursor.getColumnIndex("image_url");
            dateColumnIndex = newCursor.getColumnIndex("date");
            favoriteColumnIndex = newCursor.getColumnIndex("favorite");
            nameColumnIndex = newCursor.getColumnIndex("name");
            feedIdColumnIndex = newCursor.getColumnIndex("feedid");
        }
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, Cursor cursor) {
        final String title = cursor.getString(titleColumnIndex);
        viewHolder.titleView.setText(title);

        long feedId = cursor.getLong(feedIdColumnIndex);

        String sourceName = cursor.getString(nameColumnIndex);

        String imageUrl = cursor.getString(imageUrlColumnIndex);
        String imageFilePath = null;
        // Only a non-empty URL yields a file path; a null path below selects the tile-only branch.
        if(!TextUtils .isEmpty(imageUrl)) {
            imageFilePath = NetworkUtils.getImagePath(cursor.getLong(idColumnIndex), imageUrl);
        }
        // The color is picked from the library's material palette by feed id, so rows of the same
        // feed get the same tile color.
        int color = ColorGenerator.MATERIAL.getColor(feedId);
        String nameToRender = "";
        if (sourceName != null) {
            // Takes at most the first two letters, uppercased: "abc" gives "AB" and "x" gives "X";
            // a null name leaves the empty string.
            if (sourceName.length() < 2) {
                nameToRender = sourceName.toUpperCase();
            } else {
                nameToRender = sourceName.substring(0, 2).toUpperCase();
            }
        }

        TextDrawable drawable = TextDrawable.builder().buildRect(nameToRender, color);

        // The tile serves as placeholder while loading and as fallback if the load fails;
        // center-crop fills the icon view.
        if(imageFilePath != null) {
            RequestBuilder<Drawable> request = Glide.with(viewHolder.context).load(imageFilePath);
            RequestOptions options = new RequestOptions().placeholder(drawable).error(drawable);
            request.apply(RequestOptions.centerCropTransform());
            request.apply(options);

            request.into(viewHolder.iconView);
        } else {
            // Clears any pending Glide request on this recycled view, so a late image from an
            // earlier row cannot replace the tile.
            Glide.with(viewHolder.context).clear(viewHolder.iconView);
            viewHolder.iconView.setImageDrawable(drawable);
        }


        // Only a stored value of exactly 1 counts as favorite; 0 or any other number gives false.
        viewHolder.favorite = cursor.getInt(favoriteColumnIndex) == 1;

        // getColumnIndex returns -1 when the cursor has no name column, so the subtitle is built
        // only when that column exists.
        if (showSource && nameColumnIndex > -1) {
            if (sourceName != null) {
                // The source name is wrapped in a font tag to color it, followed by a comma and
                // the formatted date; for example, name "abc" gives a colored "abc, " followed by
                // the date text.
                Spanned spannedSubtitle = Html.fromHtml("<font color='#247ab0'>" + sourceName
                        + "</font>, " + StringUtils.formatDate(
                        cursor.getLong(dateColumnIndex)));
                viewHolder.subtitleView.setText(spannedSubtitle);
            } else {
                viewHolder.subtitleView.setText(StringUtils.formatDate(cursor.getLong(
                        dateColumnIndex)));
            }
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Type 0 comes only from position 0 in getItemViewType; since that method returns only 0
        // or 1, this adapter's own types never reach the null default.
        switch (viewType) {
            case 0: {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_image_text_item, parent, false);
                return new SimpleViewHolder(itemView);
            }
            case 1: {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entry_list, parent, false);
                return new SimpleViewHolder(itemView);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Indexes are refreshed before the base swap, so binds that follow use the new cursor's
        // column positions.
        initColumnIndexes(newCursor);
        return super.swapCursor(newCursor);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 0 (the recycler_image_text_item layout); every other position gets
        // type 1.
        if (position == 0) {
            return 0;
        }
        return 1;
    }
}
