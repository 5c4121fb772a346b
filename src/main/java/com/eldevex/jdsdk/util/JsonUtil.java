/*
 * Wraps JSONObject.optInt so each caller passes its own default in one call.
 */
package com.eldevex.jdsdk.util;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * 取整数值，没有或不是数字时返回 fallback
     */
    public static int getInt(JSONObject json, String key, int fallback) {
        return json.optInt(key, fallback);
    }
}
