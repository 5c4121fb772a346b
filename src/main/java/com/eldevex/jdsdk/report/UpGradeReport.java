/*
 * Reports a role's new level with a route=upgrade GET. The level goes as player_level, alongside
 * the saved token, role id, server id and device id, each URL-encoded. The answer is only logged.
 */
package com.eldevex.jdsdk.report;

import android.app.Activity;
import android.util.Log;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpGradeReport {

    /**
     * 角色升级上报
     */
    public static void report(Activity activity, String roleId, String serverId, String roleLevel) {
        // The token saved under "token" at login identifies the account.
        String token = SpUtils.getInstance(activity).getString("token");
        String url = "";
        try {
            url = "https://api.sdk-service.example/index.php?r=pay/upGradeGameUserRoles&access_token="
                    + URLEncoder.encode(token, "utf-8") + "&route=upgrade"
                    + "&player_id=" + URLEncoder.encode(roleId, "utf-8")
                    + "&server_id=" + URLEncoder.encode(serverId, "utf-8")
                    + "&player_level=" + URLEncoder.encode(roleLevel, "utf-8")
                    + "&device_id=" + URLEncoder.encode(HodoTrack.getDeviceId(activity), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String s) {
                Log.d("JDSDK", "角色升级上报结果：" + s);
            }
        });
    }
}
