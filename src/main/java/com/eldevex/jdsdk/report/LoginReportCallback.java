/*
 * Callback that logs the server reply to a login report at debug level under the JDSDK tag.
 */
package com.eldevex.jdsdk.report;

import android.util.Log;

import com.eldevex.jdsdk.util.HttpUtils;

final class LoginReportCallback implements HttpUtils.HttpCallback {
    @Override public void onResult(String s) {
        Log.d("JDSDK","登录上报结果："+s);
    }
}
