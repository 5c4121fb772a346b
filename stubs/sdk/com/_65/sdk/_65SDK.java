package com._65.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the channel SDK's entry point (sign-in and billing SDK, not rebuilt): init answers
 * code 1, runOnMainThread posts to the main looper, and each lifecycle call is kept in calls so
 * that a run can see that it arrived.
 */
public class _65SDK {
    private static final _65SDK INSTANCE = new _65SDK();
    private I65SDKListener listener;
    public final List<String> calls = new ArrayList<>();

    public static _65SDK getInstance() {
        return INSTANCE;
    }

    public I65SDKListener getListener() {
        return listener;
    }

    public void setSDKListener(I65SDKListener listener) {
        this.listener = listener;
    }

    public void init(Activity activity) {
        calls.add("init");
        listener.onInitResult(1, "init success");
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void onResume(Activity activity) { calls.add("onResume"); }

    public void onLanuncherResume(Activity activity) { calls.add("onLanuncherResume"); }

    public void onPause(Activity activity) { calls.add("onPause"); }

    public void onLanuncherPause(Activity activity) { calls.add("onLanuncherPause"); }

    public void onStart(Activity activity) { calls.add("onStart"); }

    public void onStop(Activity activity) { calls.add("onStop"); }

    public void onRestart(Activity activity) { calls.add("onRestart"); }

    public void onDestroy(Activity activity) { calls.add("onDestroy"); }

    public void onNewIntent(Intent intent, Activity activity) { calls.add("onNewIntent"); }

    public void onLanuncherNewIntent(Intent intent, Activity activity) { calls.add("onLanuncherNewIntent"); }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        calls.add("onActivityResult:" + requestCode + ":" + resultCode);
    }

    public void onConfigurationChanged(Configuration newConfig, Activity activity) {
        calls.add("onConfigurationChanged");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionsResult:" + requestCode);
    }
}
