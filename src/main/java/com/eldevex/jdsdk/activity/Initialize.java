/*
 * Reads the game and channel ids from manifest metadata, then fetches the game settings from the
 * SDK server and spreads the reply out to the listener, shared preferences, the login username
 * list and tracking setup. All state is static, so `init` (or the constructor) must run before
 * `sdkInit`, and the most recent `init` decides which Activity and ids are used. A reply with code
 * 1 reaches the listener with message "success". A null reply, or a JSON error before the listener
 * is answered, shows a toast on the main thread and sends an object with message "fail".
 */
package com.eldevex.jdsdk.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.report.JDGameTracking;
import com.eldevex.jdsdk.util.DeviceFingerprint;
import com.eldevex.jdsdk.util.ErrorHandler;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.ManifestUtil;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Initialize {

    /**
     * Shared by both static methods. It holds the Activity from the latest constructor call and is
     * used as the Context for preferences, toasts and tracking.
     */
    private static Activity mActivity;
    private static Initialize instance = null;
    /**
     * Read from manifest metadata keys JDAppId and JDChannelId. They stay null until a constructor
     * runs, in which case string concatenation puts "null" into the settings URL.
     */
    private static String game_id;
    private static String package_id;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread the HTTP
     * callback arrives on.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());  //主线程中实例化Handler

    /**
     * Overwrites the static fields, so building a second instance redirects every later `sdkInit`
     * call to the new Activity and ids.
     */
    public Initialize(final Activity activity) {
        Initialize.mActivity = activity;
        game_id = ManifestUtil.getMetaData(mActivity,"JDAppId");
        package_id = ManifestUtil.getMetaData(mActivity,"JDChannelId");
        Log.d("JDSDK", "game_id："+game_id);
    }
    /**
     * Replaces `instance` on each call. The returned object has no instance methods, so its effect
     * is the constructor's setup.
     */
    public static Initialize init(final Activity activity){
        instance = new Initialize(activity);
        return instance;
    }

    /**
     * Sends the ids, the IMEI from HodoTrack and the device fingerprint as query parameters of one
     * GET request; the reply is handled in the callback.
     */
    public static void sdkInit(final SDKListener listener) {
        String initializeUrl = "https://api.gamesdk.example/index.php?r=game/setting&game_id="+ game_id +"&package_id="+ package_id +"&idfa="+ HodoTrack.getIMEI(mActivity) +"&identif="+ DeviceFingerprint.getDeviceId();
        Log.d("JDSDK", "initializeUrl："+initializeUrl);
        HttpUtils.getAsync(initializeUrl, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                // Records whether the listener already got the success object, so a missing field
                // read afterwards does not also report "fail" through the catch.
                boolean answered = false;
                try {
                    if (result == null) {
                        final JSONObject object=new JSONObject();
                        mHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                ToastUtils.showShort(mActivity,"请求失败[-500]");
                                try {
                                    object.put("message","fail");
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                                listener.onComplete(object);
                            }
                        });
                    } else {
                        JSONObject object = new JSONObject(result);
                        // Only code 1 counts as success; any other integer goes to ErrorHandler
                        // without calling the listener. A missing or non-integer code throws
                        // JSONException, which ends in the catch and reports "fail".
                        if (object.getInt("code") == 1) {
                            object.put("message","success");
                            // Called before the remaining fields are read, directly on the
                            // callback's thread rather than posted, so a missing field below stops
                            // only the caching, not the callback.
                            listener.onComplete(object);
                            answered = true;
                            // kf and kf_phone are written only when absent, so the first stored
                            // values persist across later inits.
                            if (!SpUtils.getInstance(mActivity).contains("kf")){
                                SpUtils.getInstance(mActivity).putString("kf",object.getJSONObject("result").getString("kf"));
                            }
                            if (!SpUtils.getInstance(mActivity).contains("kf_phone")){
                                SpUtils.getInstance(mActivity).putString("kf_phone",object.getJSONObject("result").getString("kf_phone"));
                            }
                            // Copies userlists into the static list that LoginDialog reads,
                            // replacing any earlier list.
                            JSONArray jsonArray = object.getJSONObject("result").getJSONArray("userlists");
                            Log.d("JDSDK", "传输中");
                            List<String > list =new ArrayList<>();
                            for (int i = 0; i <jsonArray.length() ; i++) {
                                list.add(jsonArray.getString(i));
                            }
                            LoginDialog.listUsername =list;
                            Log.d("JDSDK", "传输完成");
                            // download is refreshed only when the key already exists in
                            // preferences; if it was never stored, this block does nothing.
                            if (SpUtils.getInstance(mActivity).contains("download")){
                                String download=object.getJSONObject("result").getJSONObject("game_package").getString("download");
                                SpUtils.getInstance(mActivity).putString("download",download);
                            }
                            //home
                            String  home = object.getJSONObject("result").getJSONObject("ImgBtn").getJSONArray("home").getJSONObject(0).getString("image");
                            // Entries 0, 1 and 2 of the home array map to home, home_left and
                            // home_right. With fewer than three entries this throws after the
                            // listener was answered, so nothing from here on is saved.
                            String  home_left = object.getJSONObject("result").getJSONObject("ImgBtn").getJSONArray("home").getJSONObject(1).getString("image");
                            String  home_right = object.getJSONObject("result").getJSONObject("ImgBtn").getJSONArray("home").getJSONObject(2).getString("image");
                            JSONArray jsonArrays=object.getJSONObject("result").getJSONObject("ImgBtn").getJSONArray("group");
                            // The whole group array is stored as JSON text. The loop only pulls
                            // the action of the first entry whose key is "user".
                            String group=jsonArrays.toString();
                            for (int i = 0; i <jsonArrays.length() ; i++) {
                                String key=jsonArrays.getJSONObject(i).getString("key");
                                if(key.equals("user")){
                                    String user_action=jsonArrays.getJSONObject(i).getString("action");
                                    SpUtils.getInstance(mActivity).putString("user_action",user_action);
                                    break;
                                }
                            }
                            SpUtils.getInstance(mActivity).putString("home",home);
                            SpUtils.getInstance(mActivity).putString("home_left",home_left);
                            SpUtils.getInstance(mActivity).putString("home_right",home_right);
                            SpUtils.getInstance(mActivity).putString("group",group);
                            // Reached only when every read above succeeded. Tracking setup is
                            // posted to the UI thread with the channel id.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    /* 初始化 JDGameTracking */
                                    JDGameTracking.getInstance().initTracking(mActivity, package_id);
                                }
                            });
                        } else {
                            ErrorHandler.handleError(mActivity, object);
                            Log.d("JDSDK", "初始化失败，请检查参数");
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // 应答无法解析或缺少 code：同 result 为 null 时告知失败
                    if (!answered) {
                        // Reuses the null-reply path to toast and report "fail" on the main
                        // thread.
                        onResult(null);
                    }
                }
            }
        });
    }
}
