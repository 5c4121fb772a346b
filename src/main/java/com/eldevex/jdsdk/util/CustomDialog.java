/*
 * Shows a non-cancelable dialog with a title, a message and one confirm button, built from a
 * layout and view ids that ResourceUtils looks up by name at runtime. Builder collects the texts,
 * theme and click listener and passes them to the constructor. The views are only filled in
 * onCreate, which the platform runs when the dialog is first shown, so the content exists only
 * after display() or show().
 */
package com.eldevex.jdsdk.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialog extends Dialog {

    private final String title;
    private final String message;
    private final String confirmText;
    private final ClickListener listener;
    private final Context context;

    public interface ClickListener {
        void onClick(Dialog dialog, View v);
    }

    public CustomDialog(@NonNull Context context, @StyleRes int themeResId, String title, String message, String confirmText, ClickListener listener) {
        super(context, themeResId);
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.listener = listener;
        this.context = context;
    }

    /**
     * An empty or null text leaves the layout's own text in place. The confirm click is passed to
     * the listener together with this dialog, so the listener decides whether to dismiss it.
     */
    private void bindViews(Context context) {
        Button btnConfirm = findViewById(ResourceUtils.getId(context, "jd_btn_confirm"));
        TextView tvTitle = findViewById(ResourceUtils.getId(context, "jd_tv_title"));
        TextView tvMessage = findViewById(ResourceUtils.getId(context, "jd_tv_message"));
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            btnConfirm.setText(confirmText);
        }
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the click throws a NullPointerException instead of
                    // doing nothing.
                    if (listener == null) {
                        throw new NullPointerException("clicklistener is not null");
                    }
                    listener.onClick(CustomDialog.this, v);
                }
            });

    }

    /**
     * Returns this dialog after showing it, so a caller can create it, show it and keep a
     * reference in one expression.
     */
    public CustomDialog display() {
        show();
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(context, "jd_error_dialog"));
        // The back key and outside touches cannot close the dialog, so closing it is left to the
        // confirm listener or to other code that calls dismiss.
        setCancelable(false);
        bindViews(context);
    }
    /**
     * CustomDialog的构建器
     *
     *
     */
    public static class Builder {



        private String title;
        private String message;
        private String confirmText;
        private ClickListener listener;
        private Context context;
        @StyleRes
        private int styleRes;
        /**
         * Package-private, so dialogs are built from inside this package, as DialogUtils does.
         */
        Builder(Context context, @StyleRes int styleRes) {
            this.context = context;
            this.styleRes = styleRes;
        }
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setConfirm(String confirmText, ClickListener listener) {
            this.confirmText = confirmText;
            this.listener = listener;
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(context, styleRes, title, message, confirmText, listener);
        }
    }
}
