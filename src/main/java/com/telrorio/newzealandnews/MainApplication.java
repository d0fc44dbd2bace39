package com.telrorio.newzealandnews;

import android.app.Application;
import android.content.Context;

import com.telrorio.newzealandnews.utils.PrefUtils;

public class MainApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // A new process has no refresh running, whatever an ended one left in the preferences.
        PrefUtils.putBoolean("IS_REFRESHING", false);
    }
}
