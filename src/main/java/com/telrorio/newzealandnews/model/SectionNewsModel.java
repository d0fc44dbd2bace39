/*
 * Holds a named section and its news items as a plain mutable holder; the list is stored and
 * returned as the same reference, not copied.
 */
package com.telrorio.newzealandnews.model;

import java.util.ArrayList;

public class SectionNewsModel {
    private String sectionName;
    private ArrayList<NewsPaperItem> newsItems;

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
    public String getSectionName() {
        return sectionName;
    }
    public ArrayList<NewsPaperItem> getNewsItems() {
        return newsItems;
    }

    public void setNewsItems(ArrayList<NewsPaperItem> newsItems) {
        this.newsItems = newsItems;
    }
}
