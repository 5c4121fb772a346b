/*
 * Handles a rejected platform request. It reads the code and message from the answer, then on the
 * UI thread dismisses the optional dialog. It shows a re-login confirm dialog for LOGIN_INVALID,
 * or a plain message dialog for any other code.
 */
package com.eldevex.jdsdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import org.json.JSONObject;

/**
 * 平台拒绝请求时的统一处理：在主线程关闭加载框并提示平台的消息；登录失效时弹出重新登录
 */
public class ErrorHandler {
    //平台返回的登录失效码
    public static final int LOGIN_INVALID = 10003;

    /**
     * Same handling, but with no loading dialog to close.
     */
    public static void handleError(Activity activity, JSONObject json) {
        handleError(null, activity, json);
    }

    public static void handleError(final Dialog dialog, final Activity activity, JSONObject json) {
        // A missing code reads as 0 and a missing message falls back to "请求失败"; both are read
        // before switching threads, so the Runnable uses fixed values.
        final int code = JsonUtil.getInt(json, "code", 0);
        final String message = json.optString("message", "请求失败");
        Log.d("JDSDK", "请求失败：" + code + "，" + message);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (code == LOGIN_INVALID) {
                    DialogUtils.showDialog(DialogUtils.createConfirmDialog(activity, "温馨提示", "重新登录", message));
                } else {
                    DialogUtils.showDialog(DialogUtils.createMessageDialog(activity, "确定", message));
                }
            }
        });
    }
}
