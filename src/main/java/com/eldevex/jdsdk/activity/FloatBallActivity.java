/*
 * Opens a web page for an in-game panel whose base address comes from the launching intent's
 * action extra. onCreate binds the views and builds a query from player and role values saved in
 * shared preferences. That query is DES-encrypted with a fixed key, URL-encoded and appended to
 * the base with a version code. Link handling keeps most navigation inside the web view, hands
 * mqqwpa links to another app, and turns tel: links into a dialer screen after a CALL_PHONE
 * permission check. A progress bar follows page loading.
 */
package com.eldevex.jdsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.eldevex.jdsdk.util.DesUtil;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.util.ToastUtils;

public class FloatBallActivity extends Activity {
    private WebView mWebView;
    /**
     * Replaced in onCreate by the intent extra, which is null when absent; null and empty both
     * skip loading the page.
     */
    private String action = "";
    private ProgressBar mPageLoadingProgressBar = null;
    private ImageView ivBack;
    /**
     * Sent as the code parameter after the encrypted data.
     */
    private static final String VERSION = "5.1.1";
    /**
     * Holds the last tel: URL the page asked for. The starting value "0" fails the tel: check, so
     * callPhone does nothing until a link has set it.
     */
    private String tel = "0";
    private final int REQUEST_CODE_ASK_CALL_PHONE = 100;//拨打电话授权回调

    private void initGameBenefitsWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//这么设置对web中的window.open起作用。
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);  //支持多窗口
        webSettings.setDomStorageEnabled(true);//设置适应Html5
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means this client decides each navigation itself.
                Log.d("JDSDK", url);
                // If no installed app handles the scheme, startActivity throws
                // ActivityNotFoundException, which is caught and shown as a short toast.
                if (url.startsWith("mqqwpa")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showShort(FloatBallActivity.this, "手机未安装QQ");
                    }
                } else if (url.startsWith("tel:")) {
                    // The number is stored first because the permission request is asynchronous,
                    // and callPhone may run later from the result callback.
                    tel = url;
                    requestPermission();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

        });

        //用于进度条
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so the next page load
                // brings it back.
                if (newProgress == 100) {
                    mPageLoadingProgressBar.setVisibility(View.GONE);
                } else {
                    if (mPageLoadingProgressBar.getVisibility() == View.GONE)
                        mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                    mPageLoadingProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        String access_token = SpUtils.getInstance(getContext()).getString("token");
        String roleID = SpUtils.getInstance(getContext()).getString("roleID");
        String roleName = SpUtils.getInstance(getContext()).getString("roleName");
        String roleLevel = SpUtils.getInstance(getContext()).getString("player_level");
        String serverID = SpUtils.getInstance(getContext()).getString("serverID");
        String serverName = SpUtils.getInstance(getContext()).getString("serverName");
        // Stored as an int, so it is turned into text before encoding.
        int moneyNum = SpUtils.getInstance(getContext()).getInt("moneyNum");
        String roleCreateTime = SpUtils.getInstance(getContext()).getString("roleCreateTime");
        String roleLevelUpTime = SpUtils.getInstance(getContext()).getString("roleLevelUpTime");
        String vip = SpUtils.getInstance(getContext()).getString("vip_level");

        try {
            // Uri.encode's second argument lists extra characters to leave unescaped. u, t, f, -
            // and 8 are already unreserved, so each value is escaped exactly as with the
            // one-argument form. A null value encodes to null and appears as the text "null".
            // Parameter names are sent as written, including roleCreateTim.
            String query = "access_token=" + Uri.encode(access_token, "utf-8")
                    + "&roleID=" + Uri.encode(roleID, "utf-8")
                    + "&roleName=" + Uri.encode(roleName, "utf-8")
                    + "&roleLevel=" + Uri.encode(roleLevel, "utf-8")
                    + "&serverID=" + Uri.encode(serverID, "utf-8")
                    + "&serverName=" + Uri.encode(serverName, "utf-8")
                    + "&moneyNum=" + Uri.encode(String.valueOf(moneyNum), "utf-8")
                    + "&roleCreateTim=" + Uri.encode(roleCreateTime, "utf-8")
                    + "&roleLevelUpTime=" + Uri.encode(roleLevelUpTime, "utf-8")
                    + "&vip=" + Uri.encode(String.valueOf(vip), "utf-8");
            String desKey = "YOUR_DES_KEY";
            String encrypt = DesUtil.encrypt(query, desKey);
            // The encrypted text is escaped again because it is appended into the URL.
            String encoded = Uri.encode(encrypt, "utf-8");
            if (!TextUtils.isEmpty(action)) {
                // The encrypted value is appended directly, so action must end where that value
                // belongs; for example, an action ending in "?data=" yields
                // "?data=<encoded>&code=5.1.1".
                String url = action + encoded + "&code=" + VERSION;
                Log.i("DES  result1 = ", encrypt);
                Log.i("DES  url = ", url);
                mWebView.loadUrl(url);
            }
        } catch (Exception e) {
            // Any exception while encrypting is printed, and no page is loaded.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(this, "jd_float_ball_activity"));
        action = getIntent().getStringExtra("action");
        mWebView = (WebView) findViewById(ResourceUtils.getId(this, "jd_wv_task"));
        ivBack = (ImageView) findViewById(ResourceUtils.getId(this, "jd_iv_back_to_game"));
        ivBack.setOnClickListener(onBackListener);
        mPageLoadingProgressBar = (ProgressBar) findViewById(ResourceUtils.getId(this, "jd_progressBar"));
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar.setProgressDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(this, "jd_color_progressbar")));
        initGameBenefitsWebView();
    }

    View.OnClickListener onBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        // The web view is destroyed before the activity's own teardown runs.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        mWebView.getSettings().setLightTouchEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // JavaScript is turned back on at every resume.
        mWebView.getSettings().setJavaScriptEnabled(true);
    }


    private Context getContext() {
        return this;
    }

    private void requestPermission() {
        //判断安卓版本，安卓6.0以下不用申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有打电话的权限
            int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                //还没有申请好权限，就申请
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_CODE_ASK_CALL_PHONE);
                //已经申请了权限，直接打电话
            } else {
                callPhone();
            }
        } else {
            callPhone();
        }
    }


    //申请权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_PHONE:
                // A denial, or an empty result array from an interrupted request, shows a toast,
                // and the stored number is kept.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //调用拨打电话方法
                    callPhone();
                } else {
                    Toast.makeText(this, "CALL_PHONE Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Codes this screen did not request fall through to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //拨打电话
    private void callPhone() {
        if (tel.startsWith("tel:")) {
            // 网页给的号码只填入拨号界面，由用户确认拨出
            Intent callIntent = new Intent();
            // ACTION_DIAL itself needs no CALL_PHONE permission.
            callIntent.setAction(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(tel));
            startActivity(callIntent);
        }
    }

}
