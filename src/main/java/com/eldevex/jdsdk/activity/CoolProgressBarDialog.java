/*
 * Shows a separate loading dialog alongside this dialog and can close both after a delay. The
 * factories build the dialog with either a given message or the default text. For a non-zero
 * timeout, they store the delay and the listener. onStart then schedules a Timer task, and its
 * message is handled on the thread whose looper backed mHandler when the dialog was built; there
 * the listener is told and both dialogs are dismissed. onStop cancels the timer, so a dialog
 * stopped before the delay passes never fires.
 */
package com.eldevex.jdsdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldevex.jdsdk.util.LoadingDialogUtil;
import com.eldevex.jdsdk.util.ResourceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CoolProgressBarDialog extends BaseDialog {
    private long mTimeOut = 0;
    private OnTimeOutListener mTimeOutListener = null;
    private Timer mTimer = null;

    public interface OnTimeOutListener {
        void onTimeOut(CoolProgressBarDialog dialog);
    }

    /**
     * Made with the no-argument constructor, so it binds to the looper of the thread that creates
     * the dialog, and the timer thread only posts to it. It acts only when a listener is set,
     * calling the listener before dismissing anything.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mTimeOutListener != null) {
                mTimeOutListener.onTimeOut(CoolProgressBarDialog.this);
                LoadingDialogUtil.dismissDialog(loadingDialog);
                dismiss();
            }
        }

    };

    private Dialog loadingDialog;
    public CoolProgressBarDialog(Context context) {

        super(context, ResourceUtils.getStyle(context,"MyUsualDialog"));
        loadingDialog = LoadingDialogUtil.createDialog(context, "加载中......");
        setCancelable(true);

    }

    public CoolProgressBarDialog(Context context,String title) {
        super(context, ResourceUtils.getStyle(context,"MyUsualDialog"));
        loadingDialog = LoadingDialogUtil.createDialog(context, title);
        setCancelable(true);

    }

    public static CoolProgressBarDialog createMsgProgressDialog(Context context, String msg,
                                                                long timeout, OnTimeOutListener listener) {
        CoolProgressBarDialog dialog = new CoolProgressBarDialog(context,msg);
        // A zero timeout leaves mTimeOut at 0, so onStart schedules nothing and the dialog stays
        // until dismissed.
        if (timeout != 0) {
            dialog.setTimeOut(timeout, listener);
        }
        return dialog;
    }

    public static CoolProgressBarDialog createProgressDialog(Context context, long timeOut,
                                                             OnTimeOutListener timeOutListener) {
        CoolProgressBarDialog dialog = new CoolProgressBarDialog(context);
        if (timeOut != 0) {
            dialog.setTimeOut(timeOut, timeOutListener);
        }

        return dialog;
    }

    @Override
    public void dismiss() {
        LoadingDialogUtil.dismissDialog(loadingDialog);
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start makes a fresh Timer. For example, mTimeOut 5000 fires once, 5 s after the
        // dialog starts, unless onStop cancels it first.
        if (mTimeOut != 0) {
            mTimer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    Message msg = mHandler.obtainMessage();
                    mHandler.sendMessage(msg);
                }

            };
            mTimer.schedule(task, mTimeOut);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setTimeOut(long timeout, OnTimeOutListener listener) {
        mTimeOut = timeout;
        // A null listener keeps whichever listener was set before.
        if (listener != null) {
            mTimeOutListener = listener;
        }
    }

}
