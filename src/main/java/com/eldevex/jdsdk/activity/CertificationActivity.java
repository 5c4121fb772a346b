/*
 * Collects a real name and an ID card number and submits them for real-name verification. onCreate
 * chooses the token and sets the tip text from the isDisplay extra. The submit button checks the
 * input, then sends one GET with the token, name and ID number URL-encoded. On the UI thread it
 * shows the server's message, or a network-failure text, and closes the activity only when code is
 * 1.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证界面。isDisplay：1 游客体验时间结束，2 充值前，3 登录后
 */
public class CertificationActivity extends Activity {
    private EditText etName;
    private EditText etIdCard;
    /**
     * Token sent with the submission: the saved login token, unless the loginJson extra supplies
     * one.
     */
    private String access_token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "jd_certification_activity"));
        access_token = SpUtils.getInstance(this).getString("token");
        String loginJson = getIntent().getStringExtra("loginJson");
        // A loginJson extra that lacks result.access_token, or does not parse, throws into the
        // catch and leaves the saved token in place.
        if (loginJson != null) {
            try {
                access_token = new JSONObject(loginJson).getJSONObject("result").getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Defaults to 3 when the extra is absent; any value other than 1 or 2 shows the general
        // text.
        int isDisplay = getIntent().getIntExtra("isDisplay", 3);
        TextView tvTips = (TextView) findViewById(ResourceUtils.getViewId(this, "jd_tv_cert_tips"));
        if (isDisplay == 1) {
            tvTips.setText("您的游客体验时间已结束，请完成实名认证后继续游戏");
        } else if (isDisplay == 2) {
            tvTips.setText("根据国家规定，充值前需完成实名认证");
        } else {
            tvTips.setText("根据国家规定，游戏用户需完成实名认证");
        }
        etName = (EditText) findViewById(ResourceUtils.getViewId(this, "jd_et_cert_name"));
        etIdCard = (EditText) findViewById(ResourceUtils.getViewId(this, "jd_et_cert_idcard"));
        findViewById(ResourceUtils.getViewId(this, "jd_bt_cert_submit")).setOnClickListener(onSubmit);
    }

    private View.OnClickListener onSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both inputs are trimmed, so a name made only of spaces counts as empty.
            String name = etName.getText().toString().trim();
            String idCard = etIdCard.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShort(CertificationActivity.this, "请输入真实姓名！");
            } else if (!idCard.matches("^\\d{17}[\\dXx]$")) {
                ToastUtils.showShort(CertificationActivity.this, "身份证号码格式有误！");
            } else {
                String url = "";
                try {
                    url = "https://api.sdk-service.example/index.php?r=user/certification&access_token=" + URLEncoder.encode(access_token, "utf-8")
                            + "&real_name=" + URLEncoder.encode(name, "utf-8")
                            + "&id_card=" + URLEncoder.encode(idCard, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResult(String result) {
                        Log.d("JDSDK", "实名认证结果：" + result);
                        String message = "请求失败，请检查下网络!";
                        // Stays false unless code is 1, so a null result or bad JSON leaves the
                        // screen open with the toast shown.
                        boolean success = false;
                        try {
                            if (result != null) {
                                JSONObject object = new JSONObject(result);
                                // message is read before code, so an answer without a code still
                                // shows the server's message but does not close the screen.
                                message = object.getString("message");
                                success = object.getInt("code") == 1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String toast = message;
                        final boolean done = success;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(CertificationActivity.this, toast);
                                if (done) {
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        }
    };
}
