/*
 * Single callback through which JDSDK returns each operation's JSON result.
 */
package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

/**
 * JDSDK 对外回调：初始化、登录、登出、支付、退出的结果
 */
public interface SDKListener {
    void onComplete(JSONObject jsonObject);
}
