/*
 * Builds the two kinds of CustomDialog the SDK shows, both themed with the style named
 * MyUsualDialog, and shows a dialog only when one was created.
 */
package com.eldevex.jdsdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.common.SdkState;

public class DialogUtils {
    /**
     * The confirm button flags the SDK for re-login, opens LoginDialog with isLogin false, stores
     * methodType 2 in the default preferences file and dismisses the dialog. checkOrNotify is the
     * button text.
     */
    public static CustomDialog createConfirmDialog(final Activity activity, String title, String checkOrNotify, String msg) {
        return new CustomDialog.Builder(activity, ResourceUtils.getStyleId(activity, "MyUsualDialog"))
                .setTitle(title)
                .setMessage(msg)
                //点击跳转登录界面触发事件
                .setConfirm(checkOrNotify, new CustomDialog.ClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        if (dialog != null) {
                            SdkState.reLogin = true;
                            Intent mIntent = new Intent(activity.getApplicationContext(), LoginDialog.class);
                            // The activity is started through the application context, which is
                            // not an Activity, so the new-task flag is required.
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mIntent.putExtra("isLogin",false);
                            activity.getApplicationContext().startActivity(mIntent);
                            SpUtils.getInstance(activity).putInt("methodType",2);
                            dialog.dismiss();
                        }
                    }
                }).build();
    }
    /**
     * Here title becomes the confirm button's text while the dialog title is fixed, and the button
     * only dismisses the dialog.
     */
    public static CustomDialog createMessageDialog(final Context context, String title, String msg) {
        return new CustomDialog.Builder(context, ResourceUtils.getStyleId(context, "MyUsualDialog"))
            .setTitle("温馨提示")
            .setMessage(msg)
            .setConfirm(title, new CustomDialog.ClickListener() {
                @Override
                public void onClick(Dialog dialog, View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }).build();
    }

    /**
     * A null dialog is only logged, so callers may pass a creation result without checking it.
     */
    public static void showDialog(CustomDialog customDialog) {
        if(customDialog != null)
            customDialog.display();
        else
            Log.d("JDSDK","dialog为空");
    }
}
