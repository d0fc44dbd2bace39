package com.telrorio.newzealandnews.fragment.tabfragments;

import android.net.Uri;

/**
 * Supplies two identifiers, an int and a long, plus the item's link.
 */
public interface OnNewsItemSelectedListener {

    void onNewsItemSelected(int apiNewsItemId, long newsItemId, Uri link);

}
