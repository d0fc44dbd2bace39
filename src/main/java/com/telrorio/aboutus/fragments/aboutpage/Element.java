package com.telrorio.aboutus.fragments.aboutpage;

import android.content.Intent;
import android.view.View;

public class Element {
    private String title;
    private Integer icon;
    private Intent intent;
    private Integer iconTint;
    private Boolean enabled;
    private Integer gravity;
    private View.OnClickListener onClickListener;

    public Element() {
        // No setter changes enabled after this, so isEnabled returns true for every Element.
        enabled = true;
    }

    public Element setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public Element setGravity(Integer gravity) {
        this.gravity = gravity;

        return this;
    }

    public Integer getGravity() {
        return gravity;
    }

    public Integer getIcon() {
        return icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getTitle() {
        return title;
    }

    public Element setTitle(String title) {
        this.title = title;
        return this;
    }

    public Element setDescription(String description) {
        return this;
    }

    public Integer getIconTint() {
        return iconTint;
    }

    /**
     * The icon is a drawable resource ID, and the tint is a colour int, as resolved with
     * ContextCompat.getColor in the fragment.
     */
    public Element setIcon(Integer icon) {
        this.icon = icon;
        return this;
    }

    public Element setIconTint(Integer iconTint) {
        this.iconTint = iconTint;
        return this;
    }

    public Element setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public Boolean isEnabled() {
        return enabled;
    }
}
