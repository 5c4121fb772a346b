/*
 * Reads one value from the app's manifest meta-data through the package manager.
 */
package com.eldevex.jdsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtil {

    /**
     * 读取 application 的 meta-data，数字值也按文字返回；没有该项时返回 null
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                // String.valueOf turns non-string values into text, so a value stored as the
                // integer 2001 comes back as "2001".
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the bundle or the key is missing, or when the package lookup fails.
        return null;
    }
}
