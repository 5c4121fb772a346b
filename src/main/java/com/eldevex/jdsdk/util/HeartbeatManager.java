/*
 * Tracks play sessions with a server heartbeat endpoint and drives reminders with two
 * CountDownTimers. start saves the activity and login JSON, reads the access token and sends
 * action_type=start. A reply with code 1 either schedules a final countdown when remaining_time is
 * 10 or less, or starts a 5-minute keep-alive cycle that sends end and alive and reschedules
 * itself from each reply. Separately, beginTiming runs a tip timer that shows a popup for accounts
 * without a bound phone or certification. start must run before the other network calls, because
 * each of them reads the token from the stored login JSON.
 */
package com.eldevex.jdsdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.TipsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton. Activity and login JSON are static and are replaced by each start
 * call.
 */
public class HeartbeatManager {
    //dialog_type：1为认证界面，2为提示界面
    private static Activity currentActivity;
    /**
     * Login response JSON; loadToken reads result.access_token from it and startCountdown forwards
     * it to CertificationActivity.
     */
    private static JSONObject loginInfo;
    private static HeartbeatManager instance;
    /**
     * keepAliveTimer holds either the 5-minute cycle or the final countdown, never both, since
     * each start cancels whatever the field holds; tipTimer drives the popup reminders.
     */
    private CountDownTimer keepAliveTimer, tipTimer;
    private String accessToken = null;
    /**
     * In milliseconds, 300000 is 5 minutes, 60000 is 1 minute and 1800000 is 30 minutes;
     * beginTiming overwrites sessionDuration whenever a tip timer left time behind.
     */
    private long sessionDuration = 300000;//首次提示前的时长
    private long tipInterval = 60000;//提示间隔时长
    private long fullDuration = 1800000;//首次提示后，再次计时的时长
    /**
     * Set on each tip timer tick, so it can be up to one tipInterval behind the true remainder; it
     * is 0 before any run and after a finish.
     */
    private long remainingMillis = 0;//当前剩余时长
    /**
     * Cleared after the first tip finishes, and nothing in this class sets it back, so later tip
     * timers stop after a single run.
     */
    private boolean firstTip = true;

    static {
        instance = new HeartbeatManager();
    }

    public static HeartbeatManager getInstance() {
        return instance;
    }

    /**
     * min is in minutes and the timer ticks once a minute, e.g. min 3 gives 180000 ms. type picks
     * the screen opened at the end; any other value opens nothing but still sends the alive
     * heartbeat.
     */
    public void startCountdown(int min, int type) {
        // A re-login's start replaces the running timer, so end() can still stop it.
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        keepAliveTimer = new CountDownTimer(1000 * 60 * min, 1000 * 60) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("JDSDK","小于10分钟倒计时");
            }
            @Override
            public void onFinish() {
                switch (type) {
                    case 1:
                        Intent loginIntent = new Intent(currentActivity, CertificationActivity.class);
                        // Throws if start has not set loginInfo.
                        loginIntent.putExtra("loginJson", loginInfo.toString());
                        loginIntent.putExtra("isDisplay", 1);
                        currentActivity.startActivity(loginIntent);
                        break;
                    case 2:
                        Intent tipsIntent = new Intent(currentActivity, TipsActivity.class);
                        tipsIntent.putExtra("isDisplay", true);
                        currentActivity.startActivity(tipsIntent);
                        Log.d("JDSDK","身份证未成年提示");
                        break;
                }
                // The alive request goes out after the screen is started, and its reply is only
                // logged, so nothing further is scheduled from here.
                String url = "https://api.gameplatform.example/index.php?r=auth/heartbeat&access_token="+accessToken+"&action_type=alive&android_version="+Build.VERSION.SDK_INT;
                HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResult(String result) {
                        Log.d("JDSDK","结束倒计时："+result);
                    }
                });
            }
        }.start();

    }

    /**
     * Each tick stores the remaining time so beginTiming can resume from it. The first finish
     * shows the popup and restarts for fullDuration; the next finish shows it again and cancels
     * through stopTimer.
     */
    public void startTipTimer(Activity activity, long millisInFuture, long countDownInterval) {
        Log.d("JDSDK","提示 "+millisInFuture+"------"+countDownInterval);
        if (tipTimer != null) {
            tipTimer.cancel();
        }
        tipTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("JDSDK","提示 "+millisUntilFinished);
                remainingMillis = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                ToastPopup.show(activity);
                remainingMillis = 0;
                if (firstTip){
                    startTipTimer(activity,fullDuration,countDownInterval);
                    firstTip = false;
                }else {
                    stopTimer();
                }
            }
        }.start();
    }

    public void start(final Activity activity, final JSONObject json) {
        currentActivity = activity;
        loginInfo = json;
        loadToken();
        if (accessToken != null) {
            String url = "https://api.gameplatform.example/index.php?r=auth/heartbeat&access_token=" + accessToken + "&action_type=start&android_version=" + Build.VERSION.SDK_INT;
            Log.d("JDSDK", "防沉迷：action_type=start");
            // The callback runs on the worker thread from HttpUtils, which has no Looper, and
            // CountDownTimer needs one, so timers are created through runOnUiThread.
            // remaining_time is in minutes, as startCountdown multiplies it by 60000; e.g. 8
            // schedules the final countdown and 25 starts keep-alive. A reply without the result
            // fields throws JSONException before code is checked, and nothing is scheduled.
            HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
                @Override
                public void onResult(String result) {
                    Log.d("JDSDK", "start："+result);
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                        int code = object.getInt("code");
                        final int remainingTime = object.getJSONObject("result").getInt("remaining_time");
                        final int dialogType = object.getJSONObject("result").getInt("dialog_type");
                        if (code == 1) {
                            if (remainingTime<=10){
                                currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startCountdown(remainingTime,dialogType);
                                    }
                                });
                            }else {
                                currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startKeepAlive();
                                    }
                                });
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    /**
     * Sends the end heartbeat, then stops and clears keepAliveTimer, whether it holds the
     * keep-alive cycle or the final countdown; the tip timer keeps running until stopTimer.
     */
    public void end() {
        loadToken();
        if (accessToken != null) {
            String url = "https://api.gameplatform.example/index.php?r=auth/heartbeat&access_token=" + accessToken + "&action_type=end&android_version=" + Build.VERSION.SDK_INT;
            Log.d("JDSDK", "防沉迷：action_type=end");
            HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
                @Override
                public void onResult(String result) {
                    Log.d("JDSDK", "end："+result);
                }
            });
        }
        if (keepAliveTimer!=null){
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }

    }

    /**
     * Resumes the tip timer from the last recorded remainder when there is one, e.g. a
     * remainingMillis of 120000 becomes the new sessionDuration instead of 300000. A missing
     * result or phone field is caught, and no timer starts.
     */
    public void beginTiming(final Activity activity, JSONObject json){
        Log.d("JDSDK","开始倒计时！");
        if (remainingMillis!=0)
            sessionDuration = remainingMillis;
        String  phone = null;
        try {
            phone = json.getJSONObject("result").getString("phone");

            // Tip timer runs if no phone is bound, or if a phone is bound and is_certificate is 0.
            if (TextUtils.isEmpty(phone)){
                startTipTimer(activity,sessionDuration,tipInterval);
            }else {
                int isCertificate = json.getJSONObject("result").getInt("is_certificate");
                if (isCertificate == 0){
                    startTipTimer(activity,sessionDuration,tipInterval);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadToken() {
        try {
            // On JSONException accessToken keeps its previous value, which stays null until a read
            // succeeds.
            accessToken = loginInfo.getJSONObject("result").getString("access_token");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void startKeepAlive() {
        // 5-minute cycle. When it finishes, it sends end and then alive, and schedules the next
        // cycle or the final countdown from the reply. A running timer is replaced, not doubled.
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
        }
        keepAliveTimer = new CountDownTimer(300000, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("JDSDK","倒计时："+millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // end() sends the end heartbeat and clears keepAliveTimer, so the callback for the
                // alive reply creates a fresh timer instead of reusing the finished one.
                end();
                loadToken();
                if (accessToken != null) {
                    String url = "https://api.gameplatform.example/index.php?r=auth/heartbeat&access_token=" + accessToken + "&action_type=alive&android_version=" + Build.VERSION.SDK_INT;
                    Log.d("JDSDK", "防沉迷：action_type=alive");
                    HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
                        @Override
                        public void onResult(String result) {
                            Log.d("JDSDK", "alive："+result);
                            JSONObject object;
                            try {
                                object = new JSONObject(result);
                                int code = object.getInt("code");
                                final int remainingTime = object.getJSONObject("result").getInt("remaining_time");
                                final int dialogType = object.getJSONObject("result").getInt("dialog_type");
                                // Same scheduling as for the start reply: code 1 with 10 or fewer
                                // minutes left switches to the final countdown, and more minutes
                                // continue the cycle.
                                if (code == 1) {
                                    if (remainingTime<=10){
                                        currentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                startCountdown(remainingTime,dialogType);
                                            }
                                        });
                                    }else {
                                        currentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                startKeepAlive();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Only the tip timer is stopped; the keep-alive cycle or final countdown runs on until end().
     */
    public void stopTimer() {
        Log.d("JDSDK","停止倒计时！");
        if (tipTimer!=null){
            tipTimer.cancel();
            tipTimer = null;
        }
    }
}
