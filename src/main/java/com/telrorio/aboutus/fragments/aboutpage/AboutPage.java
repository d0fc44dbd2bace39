/*
 * Builds an about page as a view tree. Each add call at once appends a bold header or a tappable
 * row to one vertical item list, while the image, description and layout direction given to the
 * setters are read only when create wraps the image, the description and that list in a scroll
 * view. Every call but create returns the page, so calls chain. create places the same item list
 * in each page it builds, and a view can have only one parent, so create can run only once per
 * page.
 */
package com.telrorio.aboutus.fragments.aboutpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds an about page: an image, a description and a list of items, each a group header or an
 * element that opens something when tapped.
 */
public class AboutPage {

    private final Context context;
    private final LinearLayout itemsView;
    /**
     * 16 dp in pixels. At density 2.0 this is 32 px, and headers and rows use half of it, 16 px,
     * as their smaller vertical padding.
     */
    private final int padding;
    private boolean isRTL = false;
    /**
     * Stays 0 unless setImage is called. create adds the image view either way.
     */
    private int image = 0;
    private String description;

    public AboutPage(Context context) {
        this.context = context;
        this.itemsView = new LinearLayout(context);
        itemsView.setOrientation(LinearLayout.VERTICAL);
        this.padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
    }

    public AboutPage isRTL(boolean value) {
        this.isRTL = value;
        return this;
    }

    public AboutPage setImage(int resource) {
        this.image = resource;
        return this;
    }

    public AboutPage setDescription(String description) {
        this.description = description;
        return this;
    }

    public AboutPage addGroup(String name) {
        TextView header = new TextView(context);
        header.setText(name);
        header.setTypeface(null, Typeface.BOLD);
        header.setPadding(padding, padding, padding, padding / 2);
        itemsView.addView(header);
        return this;
    }

    public AboutPage addItem(final Element element) {
        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        // Gravity, icon and tint are optional objects. Null keeps the row's default gravity, adds
        // no icon view, or leaves the icon untinted.
        if (element.getGravity() != null) {
            row.setGravity(element.getGravity());
        }
        if (element.getIcon() != null) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(element.getIcon());
            if (element.getIconTint() != null) {
                icon.setColorFilter(element.getIconTint());
            }
            icon.setPadding(0, 0, padding, 0);
            row.addView(icon);
        }
        TextView title = new TextView(context);
        title.setText(element.getTitle());
        row.addView(title);

        // A listener set on the element wins over its intent, and with neither a tap does nothing.
        // The element is read at tap time, not when the row is built.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (element.getOnClickListener() != null) {
                    element.getOnClickListener().onClick(view);
                } else if (element.getIntent() != null) {
                    context.startActivity(element.getIntent());
                }
            }
        });
        itemsView.addView(row);
        return this;
    }

    public AboutPage addEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        return addItem(new Element().setTitle(email).setIntent(intent));
    }

    public AboutPage addFacebook(String id) {
        return addItem(new Element().setTitle("Facebook")
                .setIntent(viewIntent("com.facebook.katana", "fb://page/" + id, "https://www.facebook.com/" + id)));
    }

    public AboutPage addTwitter(String id) {
        return addItem(new Element().setTitle("Twitter")
                .setIntent(viewIntent("com.twitter.android", "twitter://user?screen_name=" + id, "https://twitter.com/" + id)));
    }

    public AboutPage addPlayStore(String packageName) {
        return addItem(new Element().setTitle("Play Store")
                .setIntent(viewIntent("com.android.vending", "market://details?id=" + packageName,
                        "https://play.google.com/store/apps/details?id=" + packageName)));
    }

    /**
     * Opens the link in the given app when it is installed, else the web page.
     */
    private Intent viewIntent(String appPackage, String appLink, String webLink) {
        // This is decided when the item is added, not when it is tapped. An app installed later
        // still gets the web link until the page is built again.
        boolean installed = AboutPageUtils.isPackageInstalled(context, appPackage);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(installed ? appLink : webLink));
    }

    public View create() {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        // Set only on the page. Its children inherit the direction by default.
        page.setLayoutDirection(isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(image);
        imageView.setPadding(padding, padding, padding, padding);
        page.addView(imageView);

        // A description that is unset or empty adds no view, so the items follow the image
        // directly.
        if (!TextUtils.isEmpty(description)) {
            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            descriptionView.setPadding(padding, 0, padding, padding);
            page.addView(descriptionView);
        }
        // The items span the full width, even though the page centers its children horizontally.
        page.addView(itemsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // ScrollView takes a single child, which is why the image, the description and the items
        // are first gathered in the one page layout.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(page);
        return scrollView;
    }
}
