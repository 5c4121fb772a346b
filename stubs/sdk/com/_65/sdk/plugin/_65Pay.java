package com._65.sdk.plugin;

import com._65.sdk.PayParams;
import com._65.sdk._65SDK;

/**
 * Stand-in for the channel SDK's billing plug-in (a billing service, not rebuilt): it keeps the
 * last pay parameters and always answers unpaid (11).
 */
public class _65Pay {
    private static final _65Pay INSTANCE = new _65Pay();
    public PayParams lastParams;

    public static _65Pay getInstance() {
        return INSTANCE;
    }

    public void pay(PayParams params) {
        lastParams = params;
        _65SDK.getInstance().getListener().onPayResult(11, "pay fail");
    }
}
