package com.syvivia.common.utility;

import android.content.Context;
import android.content.pm.PackageManager;

public class LibraryUtils {
    // The versionName of the installed app, or "" when the package can't be read.
    public static String appVersion(Context context) {
        try {
            // Flags 0 asks for the basic PackageInfo, which already carries versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
