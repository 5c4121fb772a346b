/*
 * Records a role rename: stores the new name under "roleName", sets the static isRename flag, then
 * sends a GET report built from the stored token, the device id and the player fields, logging the
 * server reply.
 */
package com.eldevex.jdsdk.report;

import android.content.Context;
import android.util.Log;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePlayerName {
    /**
     * Set to true by report() before the request goes out.
     */
    public static boolean isRename  = false;

    public static void report(Context context, String playerId, String serverId, String playerName) {
        String token = SpUtils.getInstance(context).getString("token");
        String deviceId = HodoTrack.getDeviceId(context);
        String changeName = "rename";
        String url = "";
        isRename = true;
        SpUtils.getInstance(context).putString("roleName",playerName);
        try {
            // Each value is percent-encoded as UTF-8 so spaces, '&' or non-ASCII names stay inside
            // their own query parameter, e.g. "A B" becomes "A+B".
            url = "https://api.sdk-service.example/index.php?r=pay/upGradeGameUserRoles&access_token="
                    + URLEncoder.encode(token,"utf-8")+"&route="+URLEncoder.encode(changeName,"utf-8")+
                    "&player_id="+URLEncoder.encode(playerId,"utf-8")+"&server_id="
                    +URLEncoder.encode(serverId,"utf-8")+"&player_name="+
                    URLEncoder.encode(playerName,"utf-8")+"&device_id="+ URLEncoder.encode(deviceId,"utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The request is asynchronous, so report() returns before the reply, which is only logged.
        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String s) {
                Log.d("JDSDK", "角色改名上报结果：" + s);
            }
        });
    }
}
