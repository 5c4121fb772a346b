package com._65.sdk.plugin;

import com._65.sdk.UserExtraData;
import com._65.sdk._65SDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the channel SDK's account plug-in (a sign-in service, not rebuilt): login answers
 * code 4 with a fresh s_token for a stand-in account s_uid, logout 8, switchLogin 35, exit 8 before
 * it returns; it keeps whether its float shows and the last role data.
 */
public class _65User {
    private static final _65User INSTANCE = new _65User();
    /** The code of the next login answer; only test code sets another. */
    static int nextLoginCode = 4;
    public static final String STAND_IN_UID = "65000001";
    public boolean floatShown;
    public UserExtraData lastExtraData;

    public static _65User getInstance() {
        return INSTANCE;
    }

    public void login() {
        int code = nextLoginCode;
        nextLoginCode = 4;
        String msg = "login fail";
        if (code == 4) {
            try {
                msg = new JSONObject().put("s_token", UUID.randomUUID().toString())
                        .put("s_uid", STAND_IN_UID).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        _65SDK.getInstance().getListener().onLoginResult(code, msg);
    }

    public void logout() {
        _65SDK.getInstance().getListener().onLogoutResult(8, "logout success");
    }

    public void switchLogin() {
        _65SDK.getInstance().getListener().onSwitchAccount(35, "switch account");
    }

    public void exit() {
        _65SDK.getInstance().getListener().onExit(8, "exit");
    }

    public void showSdkFloatWindow() {
        floatShown = true;
    }

    public void hideSdkFloatWindow() {
        floatShown = false;
    }

    public void submitExtraData(UserExtraData data) {
        lastExtraData = data;
    }
}
