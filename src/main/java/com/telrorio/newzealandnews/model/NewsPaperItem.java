/*
 * Holds one newspaper's image resource, web address and display title. All three are fixed at
 * construction and read only through the getters.
 */
package com.telrorio.newzealandnews.model;

public class NewsPaperItem {
    private final int imageResource;
    private final String url;
    private final String title;

    public NewsPaperItem(int imageResource, String url, String title) {
        this.imageResource = imageResource;
        this.url = url;
        this.title = title;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
