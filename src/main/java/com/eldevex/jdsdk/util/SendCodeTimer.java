/*
 * Extends CountDownTimer so its callbacks drive the button directly.
 */
package com.eldevex.jdsdk.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点，结束后恢复
 */
public class SendCodeTimer extends CountDownTimer {
    private Button button;
    private CharSequence text;

    public SendCodeTimer(Activity activity, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        // Captured at construction, so onFinish restores whatever the button showed when the timer
        // was made.
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division floors the seconds: 59400 ms left shows 重新获取(59s).
        button.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(text);
    }
}
