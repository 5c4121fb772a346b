package com._65.sdk;

/**
 * Stand-in for the channel SDK's listener (the real channel SDK cannot be had here): the answers
 * that _65SDK, _65User and _65Pay hand to the game.
 */
public interface I65SDKListener {
    void onAntiAddiction(int code, String msg);

    void onInitResult(int code, String msg);

    void onLoginResult(int code, String msg);

    void onLogoutResult(int code, String msg);

    void onExit(int code, String msg);

    void onPayResult(int code, String msg);

    void onResult(int code, String msg);

    void onSwitchAccount(int code, String msg);
}
