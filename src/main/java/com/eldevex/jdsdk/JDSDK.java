/*
 * Static entry point the game calls for all channel work: it forwards Activity lifecycle events to
 * _65SDK, drives login, logout, account switching, exit and payment through _65User and _65Pay,
 * and turns their integer result codes into JSONObject answers for the game's SDKListener
 * callbacks. init must run first, because it stores mActivity, which nearly every later call uses,
 * and registers the single I65SDKListener that routes every channel result. Role data saved in
 * SpUtils by LoginReport and UpGradeReport is read back later by XuYangPay and the other reports.
 * order marks a payment as pending, so the next Resume queries the server about the order number
 * last given to XuYangPay and answers payListener.
 */
package com.eldevex.jdsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;

import com._65.sdk.I65SDKListener;
import com._65.sdk.PayParams;
import com._65.sdk.UserExtraData;
import com._65.sdk._65SDK;
import com._65.sdk.plugin._65Pay;
import com._65.sdk.plugin._65User;
import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.XuYang.XuYangAuth;
import com.eldevex.jdsdk.XuYang.XuYangPay;
import com.eldevex.jdsdk.activity.Initialize;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.listener.LoginListener;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.report.ChangePlayerName;
import com.eldevex.jdsdk.report.CreateRole;
import com.eldevex.jdsdk.report.LoginReport;
import com.eldevex.jdsdk.report.UpGradeReport;
import com.eldevex.jdsdk.util.HeartbeatManager;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.ManifestUtil;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.widget.FloatWindowManager;

import org.json.JSONException;
import org.json.JSONObject;


public class JDSDK {

    /**
     * These values go under "code" in login answers. startOnLogin watches for LOGIN_SUCCESS, a
     * failed channel login sends LOGIN_FAILURE, and onSwitchAccount sends SWITCH_ACCOUNT_SUCCESS.
     */
    public static final int LOGIN_SUCCESS = 1001;
    public static final int LOGIN_FAILURE = 1002;
    public static final int SWITCH_ACCOUNT_SUCCESS = 1003;
    /**
     * Set by init and used as context by almost every later call, OrderResponseCallback included;
     * it stays null until init runs.
     */
    public static Activity mActivity;
    /**
     * Bound to the main looper, so posted work runs on the UI thread; checkOrder uses it to log a
     * rejection message.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each listener field holds the one most recently passed to Login, logout, exit or order. The
     * callbacks registered in init read these fields when the channel answers, not when init ran.
     */
    public static SDKListener loginListener;
    public static SDKListener logoutListener;
    public static SDKListener exitGameListener;
    public static SDKListener payListener;
    /**
     * order sets this and Resume clears it right after starting one order check, so each payment
     * is checked once, on the first resume after it.
     */
    public static boolean isPay = false;
    /**
     * order fills these three fields from manifest meta-data and SpUtils, and checkOrder builds
     * its query from them, so order must run before any check.
     */
    private static String game_id;  //APP ID
    private static String package_id; //聚点渠道号
    private static String access_token;
    /**
     * Holds the order number last passed to XuYangPay. Resume checks only this one, so a second
     * payment before a resume replaces the first.
     */
    private static String Order;

    /**
     * Starts a channel payment for order_no with the role stored in SpUtils by LoginReport and
     * UpGradeReport. The order number is kept in Order for the check in Resume, and it is also
     * sent as both the extension and the order ID of the PayParams.
     */
    public static void XuYangPay(final Activity activity, final int amount,
                                 final String order_no, final String name, final String description) {

        Order=order_no;
        Log.d("JDSDK", "Order: " + Order);

        // These keys are written by LoginReport (and player_level also by UpGradeReport); before
        // either runs they hold whatever SpUtils returns for a missing key.
        String server_name=SpUtils.getInstance(activity).getString("serverName");
        String role_name=SpUtils.getInstance(activity).getString("roleName");
        String server_code=SpUtils.getInstance(activity).getString("serverID");
        String role_id=SpUtils.getInstance(activity).getString("roleID");
        String player_level=SpUtils.getInstance(activity).getString("player_level");
        String vip_level=SpUtils.getInstance(activity).getString("vip_level");


        Log.e("JDSDK", "player_level: "+player_level );

        // The params are built and _65Pay is called inside runOnMainThread, so this method can
        // return before the payment starts.
        _65SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                PayParams params = new PayParams();
                params.setAppName("神道");
                // amount serves as both quantity and price: with amount 6 the request carries
                // buyNum 6 and price 6, together with ratio 1 and a fixed coin count of 100.
                params.setBuyNum(amount);
                params.setCoinNum(100);
                params.setExtension(order_no);
                params.setPrice(amount);
                params.setProductName(name);
                params.setProductDesc(description);
                params.setRoleId(role_id);
                // player_level must be a decimal integer string; otherwise parseInt throws inside
                // this Runnable and pay is never called.
                params.setRoleLevel(Integer.parseInt(player_level));
                params.setRoleName(role_name);
                params.setServerId(server_code);
                params.setServerName(server_name);
                // String concatenation turns a missing vip_level into the text "null" rather than
                // a null reference.
                params.setVip(""+vip_level);
                params.setProductId("82946");
                params.setRatio(1);
                params.setOrderID(order_no);
                Log.d("JDSDK", "run: " + params.toString());
                _65Pay.getInstance().pay(params);
            }
        });
    }


    /**
     * init SDK
     * @param activity the acvitity where the sdk is used
     * @param initListener the init result callback
     */
    public static void init(final Activity activity, final SDKListener initListener){
        Log.e("JDSDK", "init: " );
        // Stored before anything else so that every later static call has an activity to pass on.
        mActivity=activity;
        Log.e("JDSDK", "旭阳准备初始化: " );

        // The listener is registered before _65SDK.init at the end of this method, so even an
        // immediate init result reaches it.
        _65SDK.getInstance().setSDKListener(new I65SDKListener() {
            // Anti-addiction notices are received but not acted on.
            @Override
            public void onAntiAddiction(int i, String s) {

            }

            @Override
            public void onInitResult(final int code, final String msg) {
                // On success, control passes to Initialize, which answers initListener; on
                // failure, initListener is answered directly with message fail.
                _65SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //返回1说明初始化成功
                        if (code == 1) {
                            Log.d("JDSDK", "初始化成功: " + msg);
                            Initialize.init(activity);
                            Initialize.sdkInit(initListener);
                        } else {
                            Log.d("JDSDK", "初始化失败: " + msg);
                            try {
                                initListener.onComplete(new JSONObject().put("message", "fail"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoginResult(int code, String msg) {

                // Code 4 is treated as a successful login, and msg is then parsed as JSON that
                // must carry s_token and s_uid.
                if (code == 4) {

                    try {
                        JSONObject whole=new JSONObject(msg);
                        Log.d("JDSDK", "登录成功");
                        Log.d("JDSDK", "s_token: ***");
                        Log.d("JDSDK", "s_uid: "+whole.getString("s_uid"));

                        // The SDK token goes to XuYangAuth for a server check, and loginListener
                        // gets its result from there.
                        XuYangAuth.getInstance().checkLogin(activity, whole.getString("s_token"),whole.getString("s_uid"),loginListener);

                    } catch (JSONException e) {
                        // If either field is missing, only the stack trace is printed and
                        // loginListener hears nothing.
                        e.printStackTrace();
                    }

                } else {
                    // Any other code reaches loginListener as LOGIN_FAILURE, which assumes Login
                    // has already set that field.
                    Log.d("JDSDK", "登陆失败:" + msg);
                    try {
                                 JSONObject object = new JSONObject();
                                object.put("code", LOGIN_FAILURE);
                                loginListener.onComplete(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

            @Override
            public void onLogoutResult(int code, String msg) {
                // Only code 8 is treated as a completed logout; any other code is ignored.
                if (code ==8) {
                    Log.d("JDSDK", "onLogoutResult: ");
                    try {
                    JSONObject jsonObject = new JSONObject();
                    // Logout reports code 5 to whichever listener was last set by logout();
                    // without that call there is no one to tell.
                    jsonObject.put("code", 5);
                    if (logoutListener != null) {
                        logoutListener.onComplete(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            }

            @Override
            public void onExit(int code, String msg) {
                // Code 8 lets the exit go ahead. The listener gets message exit with bounced
                // false, and then the process is killed, so the listener must finish its work
                // synchronously.
                if (code == 8) {
                    Log.d("JDSDK", "cp实现退出游戏的处理,code = " + code);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("message", "exit");
                        object.put("bounced", "false");
                        exitGameListener.onComplete(object);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("JDSDK", "不做处理,停留游戏,code = " + code);
                }
            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.d("JDSDK", "onPayResult: " + msg);
                // Code 10 is success, 11 is failure and 33 is cancellation. Failure and
                // cancellation both reach payListener as message fail with msg in info, so only
                // info tells them apart; any other code is only logged.
                if (code ==10) {
                    Log.d("JDSDK", "支付成功，请在游戏内发货");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("message", "success");
                        payListener.onComplete(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (code ==11){
                    Log.d("JDSDK", "支付失败:" + msg);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("message", "fail");
                        object.put("info", msg);
                        payListener.onComplete(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (code ==33){
                    Log.d("JDSDK", "取消支付:" + msg);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("message", "fail");
                        object.put("info", msg);
                        payListener.onComplete(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResult(int i, String s) {
                // General results are only logged.
                Log.d("JDSDK", "onResult: "+s);

            }

            @Override
            public void onSwitchAccount(int code, String msg) {
                //code, 35 切换账号回调
                if (code == 35){
                    Log.d("JDSDK", "切换账号回调");
                    try {
                        // The switch is reported on the login listener with code
                        // SWITCH_ACCOUNT_SUCCESS. startOnLogin passes it straight to the game,
                        // because it is not LOGIN_SUCCESS.
                        if (loginListener==null) {
                            Log.d("JDSDK", "切换账号回调：FAIL");
                        } else {
                            JSONObject object = new JSONObject();
                            object.put("message", "logout");
                            object.put("code", SWITCH_ACCOUNT_SUCCESS);
                            loginListener.onComplete(object);
                            Log.d("JDSDK", "切换账号回调：SUCCESS");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Started last, after the listener is in place.
        _65SDK.getInstance().init(activity);
    }

    /**
     * Receives order_no and session from a successful create-order reply. OrderResponseCallback
     * calls it on the UI thread, before it closes the progress dialog.
     */
    public interface OrderCallback {

        public void onOrderCreated(String order_no, String session);

    }

    /**
     * Called when a role enters the game. It reports the login, saves the role in SpUtils for
     * later payments and reports, then submits data type 3 to _65User with the given creation
     * time.
     */
    public static void LoginReport(String role_id, String role_name, String role_grade,
                                   String serverId, String serverName, String vipLevel,
                                   long moneyNum, long ctime, String partyName){

        Log.d("JDSDK", "LoginReport: " );

        LoginReport.report(mActivity,role_id,String.valueOf(serverId));

        SpUtils.getInstance(mActivity).putString("serverName",serverName);
        SpUtils.getInstance(mActivity).putString("roleName",role_name);

        SpUtils.getInstance(mActivity).putString("serverID",serverId);
        SpUtils.getInstance(mActivity).putString("roleID",role_id);
        SpUtils.getInstance(mActivity).putString("player_level",role_grade);
        // XuYangPay reads this key as the VIP value.
        SpUtils.getInstance(mActivity).putString("vip_level",vipLevel+"");
        // moneyNum is cast to int, so values beyond the int range do not keep their value.
        SpUtils.getInstance(mActivity).putInt("moneyNum",(int) moneyNum);
        SpUtils.getInstance(mActivity).putString("roleCreateTime",ctime+"");

        Log.d("JDSDK", "LoginReport: " +serverId);
        // Read back from the key written just above, and used as the level in the submitted data.
        String roleLevel =  SpUtils.getInstance(mActivity).getString("player_level");

        UserExtraData data = new UserExtraData();
        data.setRoleLevel(roleLevel);
        data.setRoleName(role_name);
        // serverId must be a decimal integer string; otherwise parseInt throws and nothing is
        // submitted to _65User.
        data.setServerID(Integer.parseInt(serverId));
        data.setRoleID(role_id);
        data.setServerName(serverName);
        data.setRolePartyName("无");
        data.setDataType(3);  //必填，请区分开是创建角色、进入游戏、升级
        data.setCreateRoleTime(ctime); //必填，注册此角色的时间
        _65User.getInstance().submitExtraData(data); //上报数据
    }

    /**
     * Reports a new role with data type 2, using the current time in seconds as its creation time.
     * The level comes from SpUtils, so it is whatever player_level was saved last.
     */
    public static void CreateRoleReport(String role_id,  String serverId, String serverName,String role_name){
        Log.d("JDSDK", "CreateRoleReport: ");
        CreateRole.report(mActivity,role_id, serverId, serverName, role_name);
        String roleLevel =  SpUtils.getInstance(mActivity).getString("player_level");

        UserExtraData data = new UserExtraData();
        data.setRoleLevel(roleLevel);
        data.setRoleName(role_name);
        data.setServerID(Integer.parseInt(serverId));
        data.setRoleID(role_id);
        data.setServerName(serverName);
        data.setRolePartyName("无");
        data.setDataType(2);  //必填，请区分开是创建角色、进入游戏、升级
        data.setCreateRoleTime(System.currentTimeMillis()/1000); //必填，注册此角色的时间
        _65User.getInstance().submitExtraData(data); //上报数据
    }

    /**
     * Saves the new level first, so the next XuYangPay and CreateRoleReport use it. It then
     * submits type 4 with the server and role names from the last LoginReport and the current time
     * in seconds, not the stored roleCreateTime.
     */
    public static void UpGradeReport(String role_id,  String serverId, String role_level ){

        Log.d("JDSDK", "UpGradeReport: " );
        UpGradeReport.report(mActivity,role_id, serverId,role_level);
        SpUtils.getInstance(mActivity).putString("player_level",role_level);

        String serverName =  SpUtils.getInstance(mActivity).getString("serverName");
        String roleName =  SpUtils.getInstance(mActivity).getString("roleName");

        UserExtraData data = new UserExtraData();
        data.setRoleLevel(role_level);
        data.setRoleName(roleName);
        data.setServerID(Integer.parseInt(serverId));
        data.setRoleID(role_id);
        data.setServerName(serverName);
        data.setRolePartyName("无");
        data.setDataType(4);  //必填，请区分开是创建角色、进入游戏、升级
        data.setCreateRoleTime(System.currentTimeMillis()/1000); //必填，注册此角色的时间
        _65User.getInstance().submitExtraData(data); //上报数据
    }

    /**
     * Queries the order/check endpoint about orderNo, using the token, game ID and channel ID that
     * order set. Code "1" answers listener with the server JSON plus message success. Any other
     * code logs the server message on the main thread and answers fail. A reply that cannot be
     * parsed, or that has no message on rejection, answers fail with an info text.
     */
    private static void checkOrder(String orderNo, final SDKListener listener) {

        String checkUrl = "https://api.sdk-platform.example/index.php?r=order/check&order_no=" + orderNo + "&access_token="
                + access_token + "&game_id=" + game_id + "&package_id=" + package_id ;

        Log.d("JDSDK", "checkOrder: "+orderNo);

        // The request is asynchronous: the listener is called from HttpUtils' callback, after
        // Resume has already cleared isPay.
        HttpUtils.getAsync(checkUrl, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);

                            if (json.getString("code").equals("1")) {

                                json.put("message", "success");
                                listener.onComplete(json);
                                Log.d("JDSDK", "checkOrder");

                            } else {

                                final String message = json.getString("message");

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("JDSDK:", "message" + message);
                                    }
                                });

                                json.put("message", "fail");
                                listener.onComplete(json);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            try {
                                JSONObject json = new JSONObject();
                                json.put("message", "fail");
                                json.put("info", "检查订单异常");
                                listener.onComplete(json);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                    }
                }
        );
    }




    /**
     * logout account
     * @param logoutListener the callback when logout
     */
    public static void logout(final SDKListener logoutListener){
        // Stored before the logout call, because onLogoutResult reads this field when the channel
        // answers.
        JDSDK.logoutListener = logoutListener;
        _65User.getInstance().logout();
    }


    /**
     * change account
     */
    public static void LogoutListener(SDKListener listener) {
        // The listener argument is not stored; the switch result reaches the game through
        // onSwitchAccount on loginListener.
        Log.e("JDSDK", "SwitchAccount: " );
        _65User.getInstance().switchLogin();
    }


    /**
     * login 65sdk
     * @param loginListener the callback when login
     */
    public static void Login(SDKListener loginListener){
        // Wrapping the game listener makes a successful login start the float window and
        // heartbeat. LoginDialog gets a forwarder that reads the static field when it fires, so a
        // later Login also redirects dialog results.
        JDSDK.loginListener = startOnLogin(loginListener);
        LoginDialog.mLoginListener = new LoginListener() {
            @Override
            public void onLoginResult(JSONObject jsonObject) {
                JDSDK.loginListener.onComplete(jsonObject);
            }
        };
        // The channel answer comes back through onLoginResult in init's listener.
        _65User.getInstance().login();
    }

    /**
     * A login that answers 1001 (the channel login through XuYangAuth, or one on LoginDialog; both
     * answer on the main thread) shows the float ball and starts the play-time checks, then the
     * game's listener gets the answer.
     */
    private static SDKListener startOnLogin(final SDKListener gameListener) {
        return new SDKListener() {
            @Override
            public void onComplete(JSONObject answer) {
                // optInt gives 0 when code is missing or not numeric, so such answers skip the
                // start-up steps but still reach the game.
                if (answer.optInt("code") == LOGIN_SUCCESS) {
                    FloatWindowManager.createSmallWindow(mActivity);
                    // start and beginTiming both receive the login answer, and they run in this
                    // order before the game is told.
                    HeartbeatManager.getInstance().start(mActivity, answer);
                    HeartbeatManager.getInstance().beginTiming(mActivity, answer);
                }
                gameListener.onComplete(answer);
            }
        };
    }



    /**
     * Forwards the new intent to both of the SDK's intent hooks, using the activity stored by
     * init.
     */
    public static void NewInstance(Intent intent) {
        _65SDK.getInstance().onNewIntent(intent,mActivity);
        _65SDK.getInstance().onLanuncherNewIntent(intent,mActivity);
        Log.d("JDSDK", "NewInstance: " );
    }

    /**
     * After forwarding the resume, runs the pending order check once.
     */
    public static void Resume() {
        _65SDK.getInstance().onResume(mActivity);
        _65SDK.getInstance().onLanuncherResume(mActivity);
        Log.d("JDSDK", "isPay: "+isPay );

        if (isPay) {
            checkOrder(Order, payListener);
            isPay = false;
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // HodoTrack gets the grant results first, then _65SDK gets the full permission result.
        HodoTrack.onRequestPermissionsResult(mActivity, grantResults);
        _65SDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void Restart() {
        _65SDK.getInstance().onRestart(mActivity);
    }

    public static void ActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        _65SDK.getInstance().onActivityResult(requestCode, resultCode, data, mActivity);
        Log.d("JDSDK", "ActivityResult: ");
    }

    public static void Start() {
        _65SDK.getInstance().onStart(mActivity);
    }

    public static void ShowSdkFloatWindow() {
        _65User.getInstance().showSdkFloatWindow();
    }

    /**
     * userID is not used; the server ID comes from the last LoginReport.
     */
    public static void ChangePlayerName(String userID, String roleID, String roleName) {
        ChangePlayerName.report(mActivity, roleID, SpUtils.getInstance(mActivity).getString("serverID"), roleName);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        _65SDK.getInstance().onConfigurationChanged(newConfig,mActivity);
    }

    public static void Pause() {
        _65SDK.getInstance().onPause(mActivity);
        _65SDK.getInstance().onLanuncherPause(mActivity);
        Log.d("JDSDK", "Pause: ");
    }

    public static void Stop() {
        _65SDK.getInstance().onStop(mActivity);
        Log.d("JDSDK", "Stop: ");
    }

    public static void exit(final SDKListener exitListener) {

        // exit() calls back synchronously onto this listener only if the SDK answers before the
        // reassignment below; later answers (back key, the SDK's own exit dialog) reach the
        // wrapper, which reports them with "bounced" true.
        JDSDK.exitGameListener = exitListener;
        // Asks the channel to show its exit flow; the answer arrives through onExit.
        _65User.getInstance().exit();

        // The wrapper forwards only answers that have no code or code 0, and reports them with
        // bounced true. For example, the object onExit sends on code 8 has no code key, so it
        // passes and the game sees bounced true just before the process is killed.
        JDSDK.exitGameListener = new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                try {
                    if (!jsonObject.has("code") || jsonObject.getInt("code") == 0) {

                        JSONObject object = new JSONObject();
                        try {
                            object.put("message", "exit");
                            object.put("bounced", "true");
                            exitListener.onComplete(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public static void Destroy() {
        _65SDK.getInstance().onDestroy(mActivity);
    }

    /**
     * Both SubmitData overloads only log what the game passed; nothing is stored or reported.
     */
    public static void SubmitData(String roleId, String roleName, long roleLevel,
                                  long roleCtime, String zoneId, String zoneName) {

        Log.d("JDSDK", "CP传递过来的数据 -- roleId："+roleId +",roleName:"
                        + roleName + ",roleLevel:" + roleLevel + ",roleCtime:"
                        + roleCtime + ",zoneId:" + zoneId +",zoneName:"
                + zoneName);
    }

    public static void SubmitData(String roleId, String roleName, long roleLevel,
                                  long roleCtime, String zoneId, String zoneName, String chapter) {
        Log.d("JDSDK", "CP传递过来的数据 -- roleId："+roleId +",roleName:"
                + roleName + ",roleLevel:" + roleLevel + ",roleCtime:"
                + roleCtime + ",zoneId:" + zoneId +",zoneName:"
                + zoneName + ",chapter："+ chapter);
    }

    public static void onBackPressed() {
        // The back button goes into the channel's exit flow, and the result returns through onExit
        // to exitGameListener.
        _65User.getInstance().exit();
    }

    public static void HideSdkFloatWindow() {
        _65User.getInstance().hideSdkFloatWindow();
    }

    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            _65User.getInstance().exit();
        }
        // After a back key is passed to the exit flow, the key is still reported as not handled,
        // as is every other key.
        return false;
    }



    /**
     * order
     * @param amount the actual amount to pay
     * @param payListener the order listener
     */
    public static void order(double amount, String order_no, String name, String description,
                             String partner, String vip, String role, String serverId, SDKListener payListener){

        // Stores payListener for onPayResult and checkOrder. It also reads the saved token and the
        // JDAppId and JDChannelId meta-data that checkOrder needs, and marks a check as due on the
        // next Resume.
        JDSDK.payListener=payListener;
        access_token=SpUtils.getInstance(mActivity).getString("token");
        game_id=ManifestUtil.getMetaData(mActivity,"JDAppId");  //APP ID
        package_id=ManifestUtil.getMetaData(mActivity,"JDChannelId");

        JDSDK.isPay=true;

        Log.d("JDSDK", "access_token: "+(access_token == null ? "null" : "***"));
        Log.d("JDSDK", "game_id: "+game_id);
        Log.d("JDSDK", "package_id: "+package_id);

        // The cast truncates amount, so 6.99 becomes 6; the order is created by XuYangPay and
        // answered through payListener.
        XuYangPay.getInstance().createOrder(mActivity,(int) amount, order_no, name,
                description, partner, vip, role, serverId, payListener);



        }
    }
