/*
 * Lets SDK dialogs be built with a theme resource passed straight to Dialog.
 */
package com.eldevex.jdsdk.activity;

import android.app.Dialog;
import android.content.Context;

/**
 * SDK 弹窗的基类，使用 SDK 的弹窗主题
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
