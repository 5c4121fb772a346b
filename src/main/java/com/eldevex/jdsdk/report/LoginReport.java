/*
 * Reports a role entering the game by sending a route=login GET with the saved token, role id,
 * server id and device id, all URL-encoded. The answer is handled by LoginReportCallback rather
 * than logged here.
 */
package com.eldevex.jdsdk.report;

import android.app.Activity;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginReport {

    /**
     * 角色进入游戏上报，结果由 LoginReportCallback 记录
     */
    public static void report(Activity activity, String roleId, String serverId) {
        // The token saved under "token" at login identifies the account.
        String token = SpUtils.getInstance(activity).getString("token");
        String url = "";
        try {
            url = "https://api.sdk-service.example/index.php?r=pay/upGradeGameUserRoles&access_token="
                    + URLEncoder.encode(token, "utf-8") + "&route=login"
                    + "&player_id=" + URLEncoder.encode(roleId, "utf-8")
                    + "&server_id=" + URLEncoder.encode(serverId, "utf-8")
                    + "&device_id=" + URLEncoder.encode(HodoTrack.getDeviceId(activity), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils.getAsync(url, new LoginReportCallback());
    }
}
