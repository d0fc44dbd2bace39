package com.telrorio.newzealandnews.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UiUtils {

    /**
     * @return the feed's favicon from the icon column, or null when it has none
     */
    public static Bitmap getFaviconBitmap(long feedId, Cursor cursor, int iconColumn) {
        byte[] icon = cursor.getBlob(iconColumn);
        if (icon == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(icon, 0, icon.length);
    }
}
