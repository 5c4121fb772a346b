/*
 * Shows one of two fixed anti-addiction notices and closes when the confirm button is tapped.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.eldevex.jdsdk.util.ResourceUtils;

/**
 * 未成年人防沉迷提示：isDisplay 为 true 时提示游戏时间，false 时提示充值限制
 */
public class TipsActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "jd_tips_activity"));
        TextView tvMessage = (TextView) findViewById(ResourceUtils.getViewId(this, "jd_tv_tips_message"));
        // When the boolean isDisplay extra is absent it defaults to true, which shows the
        // play-time notice; only an explicit false shows the payment-limit notice.
        if (getIntent().getBooleanExtra("isDisplay", true)) {
            tvMessage.setText("根据国家防沉迷规定，未成年人仅可在周五、周六、周日和法定节假日20时至21时进行游戏，当前不在可游戏时间内");
        } else {
            tvMessage.setText("根据国家防沉迷规定，未成年人充值金额受到限制，本次充值无法完成");
        }
        findViewById(ResourceUtils.getViewId(this, "jd_bt_tips_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
