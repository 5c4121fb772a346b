/*
 * Locks an activity's orientation from the SDKScreenOrientation manifest meta-data: "0" gives
 * sensor landscape, "1" gives portrait, and any other value throws RuntimeException. A null value
 * throws NullPointerException from the string switch.
 */
package com.eldevex.jdsdk.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

public class OrientationUtils {
    public static void applyOrientation(Activity activity) {
        switch (ManifestUtil.getMetaData(activity, "SDKScreenOrientation")) {
            case "0":
                // 横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case "1":
                // 竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                Log.d("JDSDK","参数有误，请检查AndroidManifest配置文件");
                throw new RuntimeException("参数有误，请检查AndroidManifest配置文件");
        }
    }
}
