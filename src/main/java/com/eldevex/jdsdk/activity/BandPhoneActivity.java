/*
 * Binds a phone number to the logged-in account using two requests from one screen. The get-code
 * button validates the number and asks for an SMS code; a successful answer stores
 * result.msg_action_key and starts a 60-second countdown on the button. The submit button sends
 * the phone, the code, that key and the saved login token; a successful answer closes the
 * activity. Both answers go through request, which shows the server's message, or a
 * network-failure text, as a toast on the UI thread.
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.InputValidator;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SendCodeTimer;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机：获取短信验证码后把手机号绑定到当前账号
 */
public class BandPhoneActivity extends Activity {
    private EditText etPhone;
    private EditText etCode;
    private Button btCode;
    /**
     * Key from the last successful code request. It stays 0 until such a request succeeds and is
     * sent with every bind request.
     */
    private int msgActionKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name through ResourceUtils, so resources with
        // these exact names must exist.
        setContentView(ResourceUtils.getLayoutId(this, "jd_band_phone_activity"));
        etPhone = (EditText) findViewById(ResourceUtils.getViewId(this, "jd_et_band_phone"));
        etCode = (EditText) findViewById(ResourceUtils.getViewId(this, "jd_et_band_code"));
        btCode = (Button) findViewById(ResourceUtils.getViewId(this, "jd_bt_band_code"));
        btCode.setOnClickListener(onGetCode);
        findViewById(ResourceUtils.getViewId(this, "jd_bt_band_submit")).setOnClickListener(onBand);
    }

    private View.OnClickListener onGetCode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String phone = etPhone.getText().toString();
            // An invalid number stops here, so no code request is sent.
            if (!InputValidator.isValidPhone(phone)) {
                ToastUtils.showShort(BandPhoneActivity.this, "手机格式有误！");
                return;
            }
            request("http://api.gamesdk.example/index.php?r=user/getphonekey&phone=" + phone, false);
        }
    };

    private View.OnClickListener onBand = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String phone = etPhone.getText().toString();
            String code = etCode.getText().toString();
            // The phone is checked first, then whether a code was typed; the bind request goes out
            // only when both pass.
            if (!InputValidator.isValidPhone(phone)) {
                ToastUtils.showShort(BandPhoneActivity.this, "手机格式有误！");
            } else if (TextUtils.isEmpty(code)) {
                ToastUtils.showShort(BandPhoneActivity.this, "请输入短信验证码！");
            } else {
                request("https://api.sdk-service.example/index.php?r=user/bindPhone&access_token=" + SpUtils.getInstance(BandPhoneActivity.this).getString("token")
                        + "&phone=" + phone + "&code=" + code + "&msg_action_key=" + msgActionKey, true);
            }
        }
    };

    /**
     * bind 为 false 时是获取验证码，成功后开始倒计时；为 true 时是绑定，成功后关闭界面
     */
    private void request(String url, final boolean bind) {
        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                Log.d("JDSDK", "绑定手机：" + result);
                String message = "请求失败，请检查下网络!";
                // code stays 0 for a null result, unparsable JSON or a missing field, so each of
                // these counts as failure.
                int code = 0;
                try {
                    if (result != null) {
                        JSONObject object = new JSONObject(result);
                        // message is read before code, so an answer with a message but no code
                        // still shows the server's text and counts as failure.
                        message = object.getString("message");
                        code = object.getInt("code");
                        // Only the get-code answer carries the key; bind answers leave the stored
                        // key unchanged.
                        if (code == 1 && !bind) {
                            msgActionKey = object.getJSONObject("result").getInt("msg_action_key");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String toast = message;
                // Success means exactly code 1.
                final boolean success = code == 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(BandPhoneActivity.this, toast);
                        if (success && bind) {
                            finish();
                        } else if (success) {
                            // The timer gets a total of 60000 ms and a 1000 ms interval.
                            new SendCodeTimer(BandPhoneActivity.this, btCode, 60 * 1000, 1000).start();//倒计时
                        }
                    }
                });
            }
        });
    }
}
