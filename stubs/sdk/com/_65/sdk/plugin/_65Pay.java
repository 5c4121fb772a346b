package com._65.sdk.plugin;

import com._65.sdk.PayParams;
import com._65.sdk._65SDK;

/**
 * Stand-in for the channel SDK's billing plug-in (a billing service, not rebuilt): it keeps the
 * last pay parameters and answers unpaid (11); only test code may make it answer 10.
 */
public class _65Pay {
    private static final _65Pay INSTANCE = new _65Pay();
    static int payCode = 11;
    public PayParams lastParams;

    public static _65Pay getInstance() {
        return INSTANCE;
    }

    public void pay(PayParams params) {
        lastParams = params;
        _65SDK.getInstance().getListener().onPayResult(payCode, payCode == 10 ? "pay success" : "pay fail");
    }
}
