/*
 * Checks whether a package is installed by asking PackageManager for its info. A
 * NameNotFoundException means it is missing, and the method returns false.
 */
package com.telrorio.aboutus.fragments.aboutpage;

import android.content.Context;
import android.content.pm.PackageManager;

public class AboutPageUtils {
    public static Boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
