/*
 * Exchanges a channel login for a platform session. checkLogin sends the channel token and uid in
 * one asynchronous GET, together with the app and channel ids from manifest metadata and the
 * device identifiers. An answer whose code is 1 has its result.access_token stored under "token"
 * in SpUtils, where the pay and report code later reads it, and its code is rewritten to
 * LOGIN_SUCCESS. Any other answer, a null result or unparsable JSON is answered with
 * LOGIN_FAILURE. The listener is called on the activity's UI thread.
 */
package com.eldevex.jdsdk.XuYang;

import android.app.Activity;
import android.util.Log;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.JsonUtil;
import com.eldevex.jdsdk.util.ManifestUtil;
import com.eldevex.jdsdk.util.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道登录成功后，用渠道的 token 和 uid 到平台校验并换取平台 token
 */
public class XuYangAuth {
    private static XuYangAuth instance;

    /**
     * Created on first use; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized XuYangAuth getInstance() {
        if (instance == null) {
            instance = new XuYangAuth();
        }
        return instance;
    }

    public void checkLogin(final Activity activity, String token, String uid, final SDKListener listener) {
        String url = "";
        try {
            // Only token and uid are URL-encoded; the metadata ids and device identifiers are
            // appended as they are.
            url = "https://api.sdk-service.example/index.php?r=auth/channelLogin&s_token=" + URLEncoder.encode(token, "utf-8")
                    + "&s_uid=" + URLEncoder.encode(uid, "utf-8")
                    + "&game_id=" + ManifestUtil.getMetaData(activity, "JDAppId")
                    + "&package_id=" + ManifestUtil.getMetaData(activity, "JDChannelId")
                    + "&imei=" + HodoTrack.getIMEI(activity)
                    + "&oaid=" + HodoTrack.getOAID()
                    + "&xwDeviceId=" + HodoTrack.getDeviceId(activity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                Log.d("JDSDK", "渠道登录校验：" + (result == null ? "null" : "[redacted]"));
                JSONObject json = new JSONObject();
                try {
                    if (result != null) {
                        json = new JSONObject(result);
                    }
                    // A missing code reads as 0 and counts as failure. For example,
                    // {"code":1,"result":{"access_token":"t"}} stores t and reaches the listener
                    // with code set to LOGIN_SUCCESS and its other fields kept.
                    if (JsonUtil.getInt(json, "code", 0) == 1) {
                        // If code is 1 but result or access_token is missing, getJSONObject or
                        // getString throws, and the catch below turns the answer into a failure.
                        SpUtils.getInstance(activity).putString("token", json.getJSONObject("result").getString("access_token"));
                        json.put("code", JDSDK.LOGIN_SUCCESS);
                    } else {
                        json.put("code", JDSDK.LOGIN_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The partly filled object is discarded, so on a parse error the listener sees
                    // only the failure code.
                    json = new JSONObject();
                    try {
                        json.put("code", JDSDK.LOGIN_FAILURE);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // The anonymous Runnable needs a final reference to the finished answer.
                final JSONObject answer = json;
                // Whatever thread delivers the HTTP result, the listener runs on the activity's UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(answer);
                    }
                });
            }
        });
    }
}
