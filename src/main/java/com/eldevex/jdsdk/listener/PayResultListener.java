/*
 * Callback carrying the payment page's result as a JSON object.
 */
package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

/**
 * 支付页面的支付结果回调
 */
public interface PayResultListener {
    void onPayResult(JSONObject jsonObject);
}
