/*
 * Runs the SDK's login flows against the auth server. Each public method builds a GET URL from a
 * stored token or a username and password, adds the device's IMEI, OAID and device id, sends it
 * through HttpUtils.getAsync and reads the JSON reply in the callback. A reply whose code is 1
 * sets LoginDialog.isLogin and rewrites the reply's code and message to the SDK's success values.
 * It also saves the token, username and a methodType number through SpUtils, then notifies the
 * LoginListener, closes the dialog, shows a welcome toast and may start certification. Any other
 * code goes to ErrorHandler and is reported as a failure. launchCertification and checkBoundPhone
 * are follow-up steps taken after a successful login.
 */
package com.eldevex.jdsdk.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.activity.BandPhoneActivity;
import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.util.CustomDialog;
import com.eldevex.jdsdk.util.ErrorHandler;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.JsonUtil;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录逻辑辅助工具类
 * 封装了各种登录方式的业务逻辑
 */
public class LoginHelper {

    /**
     * Set to true whenever launchCertification starts the certification screen. This class never
     * sets it back to false.
     */
    public static boolean certificationLaunched = false;
    /**
     * Bound to the main looper, so runnables posted from the HTTP callbacks run on the UI thread
     * whatever thread the callback itself is on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 使用Access Token校验登录(Token方式)
     *
     * @param act        Activity
     * @param accessToken 存储的token值
     * @param loginListener 登录结果监听器
     * @param dialog     进度对话框
     */
    public static void checkAccessToken(final Activity act,
                                        final String accessToken,
                                        final LoginListener loginListener,
                                        final CoolProgressBarDialog dialog) {

        // Only the token and device ids are sent. Unlike the password endpoints, this request
        // carries no game or package id.
        String url = "https://api.sdk-service.example/index.php?r=auth/checkAccessToken"
                + "&access_token=" + accessToken
                + "&imei=" + HodoTrack.getIMEI(act)
                + "&oaid=" + HodoTrack.getOAID()
                + "&xwDeviceId=" + HodoTrack.getDeviceId(act);

        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                // Logs only whether the reply was null, never its body, so the returned access
                // token stays out of the log.
                Log.d("JDSDK", "result：" + (result == null ? "null" : "[redacted]"));
                try {
                    // A null result stands for a failed request. A new object with the SDK's
                    // failure code and the message "fail" goes straight to the listener on the
                    // callback thread.
                    if (result == null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", JDSDK.LOGIN_FAILURE);
                        jsonObject.put("message", "fail");
                        loginListener.onLoginResult(jsonObject);
                    } else {
                        final JSONObject jsonObject = new JSONObject(result);
                        int code = JsonUtil.getInt(jsonObject, "code", 0);

                        // Code 1 is the server's success value. The result object must then
                        // contain access_token, username and is_certificate. If one is absent, a
                        // JSONException reaches the catch below, which only prints it, so the
                        // listener gets nothing.
                        if (code == 1) {
                            String access_token = jsonObject.getJSONObject("result").getString("access_token");
                            final String username = jsonObject.getJSONObject("result").getString("username");
                            final int isCertificate = jsonObject.getJSONObject("result").getInt("is_certificate");
                            // Sets the static login flag on LoginDialog before anything is
                            // reported to the listener.
                            LoginDialog.isLogin = true;
                            // The server's reply object is passed on as the login result. Only its
                            // message and code are overwritten, so the listener still sees the
                            // original result fields, such as access_token.
                            jsonObject.put("message", "success");
                            jsonObject.put("code", JDSDK.LOGIN_SUCCESS);

                            SpUtils.getInstance(act).putString("token", access_token);
                            SpUtils.getInstance(act).putString("username", username);
                            // methodType 3 records a token login. The password paths store 1.
                            SpUtils.getInstance(act).putInt("methodType", 3);

                            // UI work runs in a fixed order: listener first, then dialog
                            // dismissal, the toast, optional certification, and finally finishing
                            // the hosting activity.
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginListener.onLoginResult(jsonObject);
                                    dialog.dismiss();
                                    ToastUtils.showTopToast(act, username + "欢迎回来");
                                    // is_certificate 0 means the account is not yet verified.
                                    // Certification is started from act before act.finish(), while
                                    // act can still start activities.
                                    if (isCertificate == 0) {
                                        launchCertification(act, 3);
                                    }
                                    act.finish();
                                }
                            });
                        } else {
                            // ErrorHandler receives the reply before it is changed, so it sees the
                            // server's own code and message. Only afterwards are they replaced
                            // with the failure values that the listener gets.
                            ErrorHandler.handleError(dialog, act, jsonObject);
                            jsonObject.put("code", JDSDK.LOGIN_FAILURE);
                            jsonObject.put("message", "fail");
                            loginListener.onLoginResult(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing required field ends here with just a stack
                    // trace. No result is reported.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 使用Access Token校验登录(Token方式)
     *
     * @param act        Activity
     * @param accessToken 存储的token值
     * @param loginListener 登录结果监听器
     * @param dialog     进度对话框
     */
    public static void checkAccessToken(final Activity act,
                                        final String accessToken,
                                        final LoginListener loginListener,
                                        final CustomDialog dialog) {

        // Same request and reply handling as the overload above, but it takes a CustomDialog.
        String url = "https://api.sdk-service.example/index.php?r=auth/checkAccessToken"
                + "&access_token=" + accessToken
                + "&imei=" + HodoTrack.getIMEI(act)
                + "&oaid=" + HodoTrack.getOAID()
                + "&xwDeviceId=" + HodoTrack.getDeviceId(act);

        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                Log.d("JDSDK", "result：" + (result == null ? "null" : "[redacted]"));
                try {
                    if (result == null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", JDSDK.LOGIN_FAILURE);
                        jsonObject.put("message", "fail");
                        loginListener.onLoginResult(jsonObject);
                    } else {
                        final JSONObject jsonObject = new JSONObject(result);
                        int code = JsonUtil.getInt(jsonObject, "code", 0);

                        if (code == 1) {
                            String access_token = jsonObject.getJSONObject("result").getString("access_token");
                            final String username = jsonObject.getJSONObject("result").getString("username");
                            final int isCertificate = jsonObject.getJSONObject("result").getInt("is_certificate");
                            LoginDialog.isLogin = true;
                            jsonObject.put("message", "success");
                            jsonObject.put("code", JDSDK.LOGIN_SUCCESS);

                            SpUtils.getInstance(act).putString("token", access_token);
                            SpUtils.getInstance(act).putString("username", username);
                            SpUtils.getInstance(act).putInt("methodType", 3);

                            // Unlike the other overload, this one does not finish the activity.
                            // The dialog is dismissed last, after the toast and any certification
                            // start.
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginListener.onLoginResult(jsonObject);
                                    ToastUtils.showTopToast(act, username + "欢迎回来");
                                    if (isCertificate == 0) {
                                        launchCertification(act, 3);
                                    }
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            ErrorHandler.handleError(dialog, act, jsonObject);
                            jsonObject.put("code", JDSDK.LOGIN_FAILURE);
                            jsonObject.put("message", "fail");
                            loginListener.onLoginResult(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 使用用户名密码登录
     *
     * @param act        Activity
     * @param username   用户名
     * @param password   密码
     * @param gameId     游戏ID
     * @param packageId  包ID
     * @param loginListener 登录结果监听器
     * @param dialog     进度对话框
     */
    public static void loginWithPassword(final Activity act,
                                         final String username,
                                         final String password,
                                         String gameId,
                                         final String packageId,
                                         final LoginListener loginListener,
                                         final Dialog dialog) {

        // Password login. Username and password are URL-encoded, while game id, package id and the
        // device ids are appended as given.
        String url = "https://api.sdk-service.example/index.php?r=auth/authorize"
                + "&UnallowToke=true"
                + "&username=" + Uri.encode(username)
                + "&password=" + Uri.encode(password)
                + "&game_id=" + gameId
                + "&package_id=" + packageId
                + "&imei=" + HodoTrack.getIMEI(act)
                + "&oaid=" + HodoTrack.getOAID()
                + "&xwDeviceId=" + HodoTrack.getDeviceId(act);

        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                Log.d("JDSDK", "result：" + (result == null ? "null" : "[redacted]"));
                try {
                    if (result == null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", JDSDK.LOGIN_FAILURE);
                        jsonObject.put("message", "fail");
                        loginListener.onLoginResult(jsonObject);
                    } else {
                        final JSONObject jsonObject = new JSONObject(result);
                        int code = JsonUtil.getInt(jsonObject, "code", 0);

                        // Only access_token and is_certificate are required here. The username
                        // comes from the caller, not from the reply.
                        if (code == 1) {
                            String access_token = jsonObject.getJSONObject("result").getString("access_token");
                            final int isCertificate = jsonObject.getJSONObject("result").getInt("is_certificate");
                            LoginDialog.isLogin = true;

                            // HDChannelId carries the caller's packageId back to the listener with
                            // the login result.
                            jsonObject.put("HDChannelId", packageId);
                            jsonObject.put("message", "success");
                            jsonObject.put("code", JDSDK.LOGIN_SUCCESS);

                            SpUtils.getInstance(act).putString("token", access_token);
                            // methodType 1 marks a password login. Both the username and the
                            // password are stored together with the token.
                            SpUtils.getInstance(act).putInt("methodType", 1);
                            SpUtils.getInstance(act).putString("username", username);
                            SpUtils.getInstance(act).putString("password", password);

                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginListener.onLoginResult(jsonObject);
                                    dialog.dismiss();
                                    ToastUtils.showTopToast(act, username + "欢迎回来");
                                    // Certification starts with isDisplay 3, the same value the
                                    // token logins pass.
                                    if (isCertificate == 0) {
                                        launchCertification(act, 3);
                                    }
                                    act.finish();
                                }
                            });
                        } else {
                            // Failure handling works as in checkAccessToken: ErrorHandler sees the
                            // raw reply, then the listener gets the failure code and "fail".
                            ErrorHandler.handleError(dialog, act, jsonObject);
                            jsonObject.put("code", JDSDK.LOGIN_FAILURE);
                            jsonObject.put("message", "fail");
                            loginListener.onLoginResult(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录并保存凭证
     *
     * @param act        Activity
     * @param username   用户名
     * @param password   密码
     * @param gameId     游戏ID
     * @param packageId  包ID
     * @param listener   登录结果监听器
     * @param dialog     进度对话框
     * @param finishActivity 是否完成当前Activity
     */
    public static void loginAndSaveCredentials(final Activity act,
                                               final String username,
                                               final String password,
                                               final String gameId,
                                               final String packageId,
                                               final LoginListener listener,
                                               final Dialog dialog,
                                               final boolean finishActivity) {

        // The credentials are saved before the request is sent, so they remain stored even if this
        // login fails.
        SpUtils.getInstance(act).putString("username", username);
        SpUtils.getInstance(act).putString("password", password);

        String url = "https://api.sdk-service.example/index.php?r=auth/authorize"
                + "&UnallowToke=true"
                + "&username=" + Uri.encode(username)
                + "&password=" + Uri.encode(password)
                + "&game_id=" + gameId
                + "&package_id=" + packageId
                + "&imei=" + HodoTrack.getIMEI(act)
                + "&oaid=" + HodoTrack.getOAID()
                + "&xwDeviceId=" + HodoTrack.getDeviceId(act);

        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // 网络失败时 result 为 null，按失败应答处理
                    final JSONObject jsonObject = result == null ? new JSONObject() : new JSONObject(result);
                    // On code 1 the success handling is posted to mainHandler with a 1000 ms
                    // delay, rather than run at once through runOnUiThread as in the other logins.
                    if (JsonUtil.getInt(jsonObject, "code", 0) == 1) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The fields are read inside the delayed runnable. A missing
                                    // field throws into the catch at the end of the runnable, so
                                    // the listener is not called.
                                    final String access_token = jsonObject.getJSONObject("result").getString("access_token");
                                    final int isCertificate = jsonObject.getJSONObject("result").getInt("is_certificate");
                                    LoginDialog.isLogin = true;

                                    jsonObject.put("message", "success");
                                    jsonObject.put("code", JDSDK.LOGIN_SUCCESS);

                                    SpUtils.getInstance(act).putString("token", access_token);
                                    SpUtils.getInstance(act).putInt("methodType", 1);

                                    // Here the dialog and toast come first and the listener is
                                    // notified last, after any certification or phone check has
                                    // started and the activity may have been finished.
                                    dialog.dismiss();
                                    ToastUtils.showTopToast(act, username + "欢迎回来");
                                    
                                    // 检查是否已实名认证
                                    if (isCertificate == 0) {
                                        // 未认证：启动实名认证 Activity
                                        launchCertification(act, 3);
                                    } else {
                                        // 已认证：检查是否绑定手机号
                                        String phone = jsonObject.getJSONObject("result").getString("phone");
                                        // A certified account whose reply has an empty phone gets
                                        // a second server lookup through checkBoundPhone. That
                                        // lookup opens the phone binding screen only if the server
                                        // again reports no phone.
                                        if (TextUtils.isEmpty(phone)) {
                                            checkBoundPhone(act, username, gameId, packageId);
                                        }
                                    }
                                    
                                    // finishActivity decides whether the calling screen closes.
                                    // registerByPhone passes true.
                                    if (finishActivity) {
                                        act.finish();
                                    }

                                    listener.onLoginResult(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);

                    } else {
                        // On failure the same flag chooses the path. With false, the dialog closes
                        // and LoginDialog is reopened from the application context, which needs
                        // FLAG_ACTIVITY_NEW_TASK because that context is not an activity. With
                        // true, the reply goes to ErrorHandler.
                        if (!finishActivity) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Intent intent = new Intent(act.getApplicationContext(), LoginDialog.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    act.getApplicationContext().startActivity(intent);
                                }
                            });
                        } else {
                            ErrorHandler.handleError(dialog, act, jsonObject);
                        }
                        // Both failure paths end with the listener receiving the failure code and
                        // "fail".
                        jsonObject.put("code", JDSDK.LOGIN_FAILURE);
                        jsonObject.put("message", "fail");
                        listener.onLoginResult(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 启动实名认证 Activity
     */
    private static void launchCertification(Activity act, int isDisplay) {
        // The flag is set before the activity start is requested.
        certificationLaunched = true;
        Intent intent = new Intent(act, CertificationActivity.class);
        // isDisplay is passed to CertificationActivity unchanged. Every caller in this class
        // passes 3.
        intent.putExtra("isDisplay", isDisplay);
        act.startActivity(intent);
    }

    /**
     * 检查用户是否绑定手机号
     * 如果未绑定，启动绑定手机号 Activity
     */
    public static void checkBoundPhone(final Activity act,
                                       final String username,
                                       final String gameId,
                                       final String packageId) {
        // Username, game id and package id are concatenated into the query without encoding.
        String url = "http://api.sdk-service.example/index.php?r=user/callphonenumbyusername&username=" + username + "&game_id=" + gameId + "&package_id=" + packageId;
        HttpUtils.getAsync(url, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String jsonResult) {
                Log.d("JDSDK", "jsonResult：" + jsonResult);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    // Unlike the JsonUtil lookups used by the login methods, getInt here throws
                    // when code is missing, so such a reply only prints a stack trace.
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        String phone = jsonObject.getJSONObject("result").getString("phone");
                        // 如果手机号为空，启动绑定手机号 Activity
                        if (phone.equals("")) {
                            // Posted through mainHandler so the activity start runs on the UI
                            // thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 启动绑定手机号 Activity
                                    Intent intent = new Intent(act, BandPhoneActivity.class);
                                    act.startActivity(intent);
                                }
                            });
                        }
                    } else {
                        // A code other than 1 goes to the ErrorHandler overload that takes no
                        // dialog.
                        ErrorHandler.handleError(act, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
