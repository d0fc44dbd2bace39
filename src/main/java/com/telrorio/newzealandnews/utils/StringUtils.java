package com.telrorio.newzealandnews.utils;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.telrorio.newzealandnews.MainApplication;

import java.util.Date;

public class StringUtils {

    /**
     * The time for a date of today, the date otherwise, in the device's format.
     */
    public static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        if (DateUtils.isToday(timestamp)) {
            return DateFormat.getTimeFormat(MainApplication.getContext()).format(date);
        }
        return DateFormat.getDateFormat(MainApplication.getContext()).format(date);
    }
}
