/*
 * Callback carrying the login screen's result as a JSON object.
 */
package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

/**
 * 登录界面的登录结果回调
 */
public interface LoginListener {
    void onLoginResult(JSONObject jsonObject);
}
