/*
 * Shows a loading dialog whose style, layout and text view are found by name, and dismisses it
 * later.
 */
package com.eldevex.jdsdk.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 加载中弹窗
 */
public class LoadingDialogUtil {

    public static Dialog createDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(context, "MyUsualDialog"));
        dialog.setContentView(ResourceUtils.getLayoutId(context, "jd_loading_dialog"));
        TextView tvMsg = (TextView) dialog.findViewById(ResourceUtils.getViewId(context, "jd_tv_loading_msg"));
        tvMsg.setText(msg);
        // The back key and outside taps cannot close it, so callers keep the returned dialog and
        // hand it to dismissDialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
