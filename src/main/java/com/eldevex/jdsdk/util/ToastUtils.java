/*
 * Shows short, long, top-anchored and single reused toasts. showShort and showLong are suppressed
 * when showEnabled is false, while showTopToast and showUpdatingToast ignore the flag.
 */
package com.eldevex.jdsdk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 显示Toast的工具类
 *
 */
public class ToastUtils {



    public static boolean showEnabled = true;

    private static Toast singleToast = null;

    public static void showShort(Context context, CharSequence message) {
        if (showEnabled) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
    private static Toast lastToast;

    /**
     *
     * 弹出使用自定义布局的Toast，显示在屏幕顶部
     */
    public static void showTopToast(Context cxt, String msg) {
        // Each call inflates the jd_toast layout by name and builds a new Toast, kept in
        // lastToast.
        View v = View.inflate(cxt, ResourceUtils.getLayoutId(cxt, "jd_toast"), null);
        TextView tv = (TextView) v.findViewById(ResourceUtils.getId(cxt, "jd_toast_msg"));
        lastToast = new Toast(cxt);
        tv.setText(msg);
        lastToast.setView(v);
        lastToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);// 设置Toast显示在顶部并横向铺满，x轴偏移量为0，y轴偏移量为0
        lastToast.setDuration(Toast.LENGTH_SHORT);// 设置Toast显示时间
        lastToast.show();

    }

    public static void showLong(Context context, CharSequence message) {
        if (showEnabled) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 用一个全局单例的toast，避免toast堆积显示
     */
    public static void showUpdatingToast(Context context, String msg) {
        // The first call fixes the context and the long duration; later calls only change the text
        // before showing the same toast again.
        if (singleToast == null) {
            singleToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            // Relies on the default Toast view being a LinearLayout with a TextView first; text
            // toasts on newer platforms have no view, and keep the system's text size.
            LinearLayout layout = (LinearLayout) singleToast.getView();
            if (layout != null) {
                TextView tv = (TextView) layout.getChildAt(0);
                tv.setTextSize(16);
            }
        } else {
            singleToast.setText(msg);
        }
        singleToast.show();
    }
}
