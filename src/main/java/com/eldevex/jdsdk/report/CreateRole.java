/*
 * Reports a newly created role to the platform with one asynchronous GET to upGradeGameUserRoles
 * using route=create. The request carries the saved login token, the role and server ids and
 * names, and a device id, all URL-encoded. The answer is only logged. LoginReport and
 * UpGradeReport use the same endpoint with other route values.
 */
package com.eldevex.jdsdk.report;

import android.app.Activity;
import android.util.Log;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CreateRole {

    /**
     * 创建角色上报
     */
    public static void report(Activity activity, String roleId, String serverId, String serverName, String roleName) {
        // The token saved under "token" at login identifies the account.
        String token = SpUtils.getInstance(activity).getString("token");
        String url = "";
        try {
            url = "https://api.sdk-service.example/index.php?r=pay/upGradeGameUserRoles&access_token="
                    + URLEncoder.encode(token, "utf-8") + "&route=create"
                    + "&player_id=" + URLEncoder.encode(roleId, "utf-8")
                    + "&server_id=" + URLEncoder.encode(serverId, "utf-8")
                    + "&server_name=" + URLEncoder.encode(serverName, "utf-8")
                    + "&player_name=" + URLEncoder.encode(roleName, "utf-8")
                    + "&device_id=" + URLEncoder.encode(HodoTrack.getDeviceId(activity), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Nothing is returned to the caller; the result appears only in the log.
        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String s) {
                Log.d("JDSDK", "创建角色上报结果：" + s);
            }
        });
    }
}
