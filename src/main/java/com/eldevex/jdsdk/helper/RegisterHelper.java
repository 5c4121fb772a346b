/*
 * Creates accounts and then logs into them. Both register methods first ask the server for a
 * random username and password through fetchRandomAccount, which stores them under name and pwd,
 * and then send a register request with that pair. registerAndLogin uses the plain register
 * endpoint and, on code 1, keeps the pair as the quick account and logs in with
 * LoginHelper.loginWithPassword. registerByPhone adds a phone number, uses the quickRegister
 * endpoint and logs in with LoginHelper.loginAndSaveCredentials, passing finishActivity as true.
 * Register failures dismiss the dialog and toast the server's message, while fetch failures and
 * unreadable replies go to ErrorHandler with an empty JSONObject.
 */
package com.eldevex.jdsdk.helper;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.util.Log;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.util.DeviceFingerprint;
import com.eldevex.jdsdk.util.ErrorHandler;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.util.ToastUtils;

import org.json.JSONObject;

/**
 * 注册逻辑辅助工具类
 * 封装了各种注册方式的业务逻辑
 */
public class RegisterHelper {

    /**
     * Log tag for fetchRandomAccount. It is the same string the other methods pass as a literal.
     */
    private static final String TAG_FETCH = "JDSDK";

    /**
     * 请求随机账号密码的回调接口
     */
    public interface Callback {
        /**
         * Called only after both fields have been read and stored. It runs inside
         * fetchRandomAccount's try block, so an exception thrown from it also triggers onFailure.
         */
        void onCredentials(String username, String password);

        /** 请求失败或应答无法解析 */
        void onFailure();
    }

    /**
     * 快速注册并登录
     * 通过随机账号密码进行注册，然后自动登录
     *
     * @param act        Activity
     * @param gameId     游戏ID
     * @param packageId  包ID
     * @param listener   登录结果监听器
     * @param dialog     Loading对话框
     */
    public static void registerAndLogin(Activity act,
                                        String gameId,
                                        String packageId,
                                        LoginListener listener,
                                        Dialog dialog) {
        // The register request is built only after random credentials arrive. If the fetch fails,
        // nothing is sent.
        fetchRandomAccount(act, gameId, packageId, new Callback() {
            @Override
            public void onCredentials(String username, String password) {
                // idfa carries the IMEI value from HodoTrack, and identif carries the
                // DeviceFingerprint id.
                String url = "https://api.sdk-service.example/index.php?r=user/register"
                        + "&username=" + Uri.encode(username)
                        + "&password=" + Uri.encode(password)
                        + "&game_id=" + gameId
                        + "&package_id=" + packageId
                        + "&idfa=" + HodoTrack.getIMEI(act)
                        + "&identif=" + DeviceFingerprint.getDeviceId()
                        + "&oaid=" + HodoTrack.getOAID()
                        + "&xwDeviceId=" + HodoTrack.getDeviceId(act);

                HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResult(String jsonResult) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonResult);
                            // message is read before code and before any change. A reply missing
                            // either field throws into the catch below.
                            final String message = jsonObject.getString("message");
                            int code = jsonObject.getInt("code");
                            
                            if (code == 1) {
                                jsonObject.put("message", "success");
                                if (jsonObject.getString("message").equals("success")) {
                                    // 保存快速注册账号
                                    SpUtils.getInstance(act).putString("quickUsername", username);
                                    SpUtils.getInstance(act).putString("quickPassword", password);
                                    // Marks on LoginDialog that the coming login follows a
                                    // registration.
                                    LoginDialog.isRegist = true;

                                    // 使用注册的账号密码登录
                                    LoginHelper.loginWithPassword(act, username, password, gameId, packageId, listener, dialog);
                                }
                            } else {
                                // Register failure: the dialog closes and the server's message is
                                // shown. The listener is not called.
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        ToastUtils.showShort(act, message);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception, from parsing or from starting the login, lands here.
                            // ErrorHandler gets an empty object because no usable reply is
                            // available.
                            ErrorHandler.handleError(dialog, act, new JSONObject());
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // The random-account fetch failed, so no register request is made.
                ErrorHandler.handleError(dialog, act, new JSONObject());
            }
        });
    }

    /**
     * 手机号快速注册
     * 通过手机号进行注册，然后自动登录
     *
     * @param act        Activity
     * @param phone      手机号
     * @param gameId     游戏ID
     * @param packageId  包ID
     * @param listener   登录结果监听器
     * @param dialog     Loading对话框
     */
    public static void registerByPhone(Activity act,
                                       String phone,
                                       String gameId,
                                       String packageId,
                                       LoginListener listener,
                                       CoolProgressBarDialog dialog) {
        fetchRandomAccount(act, gameId, packageId, new Callback() {
            @Override
            public void onCredentials(String username, String password) {
                String url = "https://api.sdk-service.example/index.php?r=user/quickRegister"
                        + "&username=" + Uri.encode(username)
                        + "&password=" + Uri.encode(password)
                        + "&phone=" + Uri.encode(phone)
                        + "&game_id=" + gameId
                        + "&package_id=" + packageId
                        + "&imei=" + HodoTrack.getIMEI(act)
                        + "&oaid=" + HodoTrack.getOAID()
                        + "&xwDeviceId=" + HodoTrack.getDeviceId(act);

                // The encoded password in the URL is replaced with *** before logging. Other
                // parameters, including the phone number, are logged as sent.
                Log.d("JDSDK", "手机号注册 url：" + url.replace("&password=" + Uri.encode(password), "&password=***"));
                HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResult(String jsonResult) {
                        Log.d("JDSDK", "手机号注册  result：" + jsonResult);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonResult);
                            int code = jsonObject.getInt("code");
                            final String message = jsonObject.getString("message");
                            
                            if (code == 1) {
                                // 注册成功，使用注册的账号密码登录
                                // 登录完成后finish当前Activity
                                LoginDialog.isRegist = true;
                                // With finishActivity true, the calling activity closes on
                                // success, and a failed login goes to ErrorHandler instead of
                                // reopening LoginDialog.
                                LoginHelper.loginAndSaveCredentials(act, username, password, gameId, packageId, listener, dialog, true);
                            } else {
                                // 注册失败
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        ToastUtils.showShort(act, message);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorHandler.handleError(dialog, act, new JSONObject());
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // The random-account fetch failed, so phone registration stops here.
                ErrorHandler.handleError(dialog, act, new JSONObject());
            }
        });
    }

    /**
     * 从服务器获取随机账号密码
     *
     * @param act        Activity
     * @param gameId     游戏ID
     * @param packageId  包ID
     * @param callback   回调接口
     */
    public static void fetchRandomAccount(final Activity act,
                                          final String gameId,
                                          final String packageId,
                                          final Callback callback) {
        // Only game and package ids are sent. The server chooses the username and password.
        String url = "https://api.sdk-service.example/index.php?r=user/rand"
                + "&game_id=" + gameId
                + "&package_id=" + packageId;

        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String jsonResult) {
                try {
                    Log.d(TAG_FETCH, "result：" + (jsonResult == null ? "null" : "[redacted]"));
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    // A reply without result.username or result.password throws before anything is
                    // saved, which leads to onFailure.
                    String username = jsonObject.getJSONObject("result").getString("username");
                    String password = jsonObject.getJSONObject("result").getString("password");

                    // The pair is stored under name and pwd before the callback runs. These keys
                    // are separate from the quick and login keys that the callers write.
                    SpUtils.getInstance(act).putString("name", username);
                    SpUtils.getInstance(act).putString("pwd", password);

                    callback.onCredentials(username, password);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached on a parse error and also on any exception thrown by onCredentials.
                    callback.onFailure();
                }
            }
        });
    }
}
