package com.telrorio.newzealandnews.fragment.tabfragments;

import android.net.Uri;

/**
 * Supplies the tapped row's position, its entry's id and the URI of the entries it was listed from.
 */
public interface OnNewsItemSelectedListener {

    void onNewsItemSelected(int position, long entryId, Uri entriesUri);

}
