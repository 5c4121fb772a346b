/*
 * Shows a popup at the top of an activity with a countdown label and a close icon. The label opens
 * FloatBallActivity using the stored "user_action", and the icon dismisses the popup. show()
 * builds or reuses the window, looks up both views, wires their clicks and starts a chain of
 * delayed messages on the static handler. That chain refreshes the label each second and dismisses
 * the popup when the count runs out. The static fields let the handler reach whichever popup was
 * shown last.
 */
package com.eldevex.jdsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldevex.jdsdk.activity.FloatBallActivity;

/**
 * Shows a top-anchored popup with a ten second countdown; the popup and its views are static and
 * reused across calls from the same activity.
 */
public class ToastPopup {
    private static PopupWindow popupWindow;
    private static TextView countdownText;
    private static ImageView closeImage;

    // Counts down once per second and dismisses the popup when it reaches zero
    private static Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 88888:
                    // obj holds the remaining milliseconds. Starting from 10000, the label reads
                    // 10, 9, … 0 one second apart, and the message carrying 0 also dismisses the
                    // popup, about eleven seconds after show().
                    int count = (int) msg.obj;
                    // Integer division turns milliseconds into whole seconds, e.g. 7000 shows "7".
                    countdownText.setText("完善账号 " + String.valueOf(count / 1000));
                    // A new Message is needed because the Looper recycles the delivered one after
                    // handleMessage returns.
                    Message message = Message.obtain();
                    message.arg1 = 0;
                    message.arg2 = 1;
                    message.what = 88888;
                    message.obj = count - 1000;
                    if (count > 0) {
                        timerHandler.sendMessageDelayed(message, 1000);
                    } else {
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    };

    public static void show(final Activity activity) {
        // The popup is built on the activity passed in; later calls from that activity reuse its
        // content view, and another activity gets a new one.
        if (popupWindow == null || popupWindow.getContentView().getContext() != activity) {
            if (popupWindow != null) {
                popupWindow.dismiss(); // its countdown is replaced below
            }
            popupWindow = new PopupWindow();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout root = new LinearLayout(activity);
            // With a non-null root the layout is attached to it and root is returned, so the
            // content view's context is the activity, which the reuse check above compares.
            View view = inflater.inflate(ResourceUtils.getLayoutId(activity, "jd_toast_dialog_layout"), root);
            popupWindow.setContentView(view);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(ResourceUtils.getStyleId(activity, "PopupTopAnim"));
        }
        // The popup is shown on every call, whether it was just built or reused.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);

        // The views are looked up and their listeners reset on each call, so the clicks act on the
        // activity passed this time.
        countdownText = (TextView) popupWindow.getContentView().findViewById(ResourceUtils.getViewId(activity, "tv_zh"));
        countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userAction = SpUtils.getInstance(activity).getString("user_action");
                // With no stored "user_action" the click does nothing and the popup stays open.
                if (!TextUtils.isEmpty(userAction)) {
                    Intent intent = new Intent(activity, FloatBallActivity.class);
                    intent.putExtra("action", userAction);
                    activity.startActivity(intent);
                    popupWindow.dismiss();
                }
            }
        });
        closeImage = (ImageView) popupWindow.getContentView().findViewById(ResourceUtils.getViewId(activity, "iv_toast_close"));
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        timerHandler.removeMessages(88888); // one countdown at a time
        // The handler was built with the no-argument constructor, so these messages run on the
        // Looper of the thread that first loaded this class.
        Message msg = timerHandler.obtainMessage();
        msg.arg1 = 0;
        msg.arg2 = 1;
        msg.what = 88888;
        // 10000 ms makes the first tick, one second from now, read 10.
        msg.obj = 10000;
        timerHandler.sendMessageDelayed(msg, 1000);
    }
}
