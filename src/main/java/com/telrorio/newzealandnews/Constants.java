package com.telrorio.newzealandnews;

import android.database.Cursor;
import android.database.MatrixCursor;

public final class Constants {

    /**
     * Stands in for a cursor that has not loaded yet; it has the _id column the adapters ask for.
     */
    public static final Cursor EMPTY_CURSOR = new MatrixCursor(new String[]{"_id"});
}
