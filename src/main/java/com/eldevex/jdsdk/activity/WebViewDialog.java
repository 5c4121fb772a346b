/*
 * Shows a payment page in a WebView, and when the complete button is tapped asks the server for
 * the order status, reporting it through the static `sdkListener`. `onCreate` reads the order
 * number and page URL from the extras "order" and "session", the token from preferences and the
 * ids from manifest metadata, all before `initView`. A check reply with code 1 means success and 0
 * means cancelled; anything else, or an unparseable reply, means failure. Each outcome dismisses
 * the progress dialog and finishes the activity. Success and cancel also open BandPhoneActivity
 * when the reply flagged isBandPhone "1".
 */
package com.eldevex.jdsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eldevex.jdsdk.listener.PayResultListener;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.ManifestUtil;
import com.eldevex.jdsdk.util.OrientationUtils;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.util.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewDialog extends Activity {
    private WebView webview;
    private TextView tvComplete;
    /**
     * Comes from the "order" extra and goes into the order-check URL.
     */
    private String orderNo;
    private String access_token;
    /**
     * Holds the page URL loaded into the WebView, taken from the "session" extra.
     */
    private String session;
    private String game_id;
    private String package_id;
    private Activity mActivity;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Static and shared by every instance; it must be set before a check reply arrives, since each
     * outcome calls it.
     */
    public static PayResultListener sdkListener;
    /**
     * "1" makes success and cancel open the bind-phone screen. It defaults to "0", changes only
     * when the reply's result has the key, and keeps its value across taps.
     */
    private String isBandPhone = "0";

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // The view ids are looked up in the jd_paywebview_dialog layout, so this must follow
        // setContentView.
        webview = (WebView) findViewById(ResourceUtils.getViewId(this, "wv_pay"));
        tvComplete = (TextView) findViewById(ResourceUtils.getViewId(this, "tv_complete"));
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持打开新窗口
        settings.setJavaScriptEnabled(true);//是否允许执行JavaScript语句
        settings.setAllowFileAccess(true);//允许浏览器访问任何文件系统
        settings.setSupportMultipleWindows(true);//允许支持多窗口
        settings.setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web pages in place.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Without the app installed, the user gets a toast and false is returned, so the
                // WebView handles the URL itself instead of an intent being fired.
                if (url.startsWith("weixin:") && !isWeixinAvailable(WebViewDialog.this)) {
                    ToastUtils.showShort(WebViewDialog.this,"手机未安装微信");
                    return false;
                }
                // Any other scheme goes to the system as ACTION_VIEW; a failure such as no
                // matching app is swallowed, and true stops the WebView from loading it.
                try {
                    //表示该 intent 可以被 data 对应的软件打开
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
        });

        webview.loadUrl(session);
        // Each tap starts a fresh order check with its own progress dialog.
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderUrl = "https://api.gamesdk.example/index.php?r=order/check&order_no=" + orderNo + "&access_token=" + access_token + "&game_id=" + game_id + "&package_id=" + package_id;
                // Times out after 30 * 1000 = 30000 ms and then only shows a toast. Dismissal
                // happens in the reply outcomes.
                final CoolProgressBarDialog progressDialog = CoolProgressBarDialog.createProgressDialog(WebViewDialog.this, 30 * 1000, new CoolProgressBarDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CoolProgressBarDialog dialog) {
                        ToastUtils.showShort(WebViewDialog.this,"连接超时,请检查下网络!");
                    }
                });
                HttpUtils.getAsync(orderUrl, new HttpUtils.HttpCallback() {
                    @Override
                    public void onResult(String result) {
                        Log.d("JDSDK","result"+result);
                        try {
                            final JSONObject object = new JSONObject(result);
                            // The code is read as a string and then parsed, so both "1" and 1 give
                            // 1. A non-numeric code throws and is caught below as a failure.
                            int code = Integer.parseInt(object.getString("code"));
                            // A missing result object throws JSONException, which ends as a
                            // failure even when code is 1.
                            if(object.getJSONObject("result").has("isBandPhone")){
                                isBandPhone=object.getJSONObject("result").getString("isBandPhone");
                            }
                            Log.d("JDSDK","isBandPhone:"+isBandPhone);
                            if (code == 1) {
                                // The listener call, dismissal, toast and finish are posted so
                                // they run on the main thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            object.put("message", "success");
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        sdkListener.onPayResult(object);
                                        progressDialog.dismiss();
                                        ToastUtils.showShort(WebViewDialog.this,"充值成功！");
                                        if(isBandPhone.equals("1")){
                                            // Started before finish, so the bind-phone screen
                                            // follows this one.
                                            mActivity.startActivity(new Intent(mActivity,BandPhoneActivity.class));
                                        }
                                        finish();
                                    }
                                });
                            }else if(code ==0) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            object.put("message", "fail");
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                        sdkListener.onPayResult(object);
                                        progressDialog.dismiss();
                                        ToastUtils.showShort(WebViewDialog.this,"取消支付！");
                                        if(isBandPhone.equals("1")){
                                            mActivity.startActivity(new Intent(mActivity,BandPhoneActivity.class));
                                        }
                                        finish();
                                    }
                                });
                            }else {
                                // Unlike the branches above, the message is set and the listener
                                // called directly in the callback; only the dismissal, toast and
                                // finish are posted.
                                object.put("message", "fail");
                                sdkListener.onPayResult(object);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtils.showShort(WebViewDialog.this,"充值失败，请联系客服！");
                                        finish();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 应答为空或无法解析：同上面的失败分支
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject object = new JSONObject();
                                    try {
                                        object.put("message", "fail");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    sdkListener.onPayResult(object);
                                    progressDialog.dismiss();
                                    ToastUtils.showShort(WebViewDialog.this,"充值失败，请联系客服！");
                                    finish();
                                }
                            });
                        }


                    }
                });
            }
        });
    }


    /**
     * 判断是否安装微信
     */
    public static boolean isWeixinAvailable(Context context) {
        // Scans every installed package for an exact name match; it returns false when the list is
        // null or nothing matches.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is applied before the layout is set.
        OrientationUtils.applyOrientation(this);
        setContentView(ResourceUtils.getLayoutId(this, "jd_paywebview_dialog"));
        mActivity =this;
        game_id = ManifestUtil.getMetaData(this,"JDAppId");
        package_id = ManifestUtil.getMetaData(this,"JDChannelId");
        access_token = SpUtils.getInstance(mActivity).getString("token");
        orderNo = getIntent().getStringExtra("order");
        session = getIntent().getStringExtra("session");
        // Runs last because it needs session and the ids set above.
        initView();
    }


    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that stopped before initView. The WebView is detached
        // from its parent before destroy so the layout no longer holds it.
        if (webview != null) {
            ViewGroup parent = (ViewGroup) webview.getParent();
            if (parent != null) {
                parent.removeView(webview);
            }
            webview.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to the default handling; every other key returns false, reporting
        // it as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reports every key-up as unhandled without calling the superclass.
        return false;
    }


}
