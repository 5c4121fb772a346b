/*
 * A WebView that draws a thin horizontal progress bar across its top and handles page file uploads
 * and location prompts. ChromeClient stores the page's upload callback and shows a
 * camera-or-gallery dialog. The hosting Activity returns the picked result through deliverResult,
 * or through cancelCallbacks when nothing was picked. Camera and gallery launches use request
 * codes 1 and 2, and the camera permission request uses 3, so the Activity has to match these
 * codes. All three constructors run init, which adds the progress bar and configures the settings.
 */
package com.eldevex.jdsdk.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.eldevex.jdsdk.util.PhotoUtils;

import java.io.File;

public class ProgressWebView extends WebView {

    private Context context;
    /**
     * uploadMessage serves the single-Uri openFileChooser entry points and uploadMessageArray
     * serves onShowFileChooser. Each is set to null right after it receives a value.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * The photo path is built once, when the view is created, in the external storage root and
     * named from the thread time in milliseconds. Every launchCamera call during this view's life
     * reuses this same file.
     */
    private File cameraFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + SystemClock.currentThreadTimeMillis() + ".jpg");
    /**
     * Set by launchCamera and read by deliverResult when the result comes from the camera.
     */
    private Uri cameraUri;
    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * 初始化设置
     */
    private void init(Context context) {
        this.context = context;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The AbsoluteLayout params place the bar at (0,0), full width and 3 pixels tall, as an
        // overlay child of the WebView.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3, 0, 0);
        progressBar.setLayoutParams(params);
        this.addView(progressBar);

        this.setWebChromeClient(new ChromeClient());

        WebSettings settings = this.getSettings();
        // 是否允许访问文件
        settings.setAllowFileAccess(true);
        // 开启支持DomStorage
        settings.setDomStorageEnabled(true);
        // 数据库存储
        settings.setDatabaseEnabled(true);
        // 缓存不使用
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 布局算法
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        // 开启JavaScript
        settings.setJavaScriptEnabled(true);

    }

    /**
     * 判断是否能够调起系统文件浏览器
     */
    class ChromeClient extends WebChromeClient {
        /**
         * 开启文件选择支持（多个Uri回调）
         *
         * @param webView 调用的WebView对象
         * @param filePathCallback 文件回调
         * @param fileChooserParams 文件参数
         * @return true
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that this client will invoke filePathCallback
            // later, through deliverResult or one of the cancel paths.
            uploadMessageArray = filePathCallback;
            showChooser();
            return true;
        }

        /**
         * 开启文件选择支持（单个Uri回调）
         *
         * @param filePathCallback 文件回调
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            // Both single-Uri overloads store the callback the same way and open the same dialog;
            // acceptType and capture are ignored.
            uploadMessage = filePathCallback;
            showChooser();
        }

        /**
         * 开启文件选择支持（单个Uri回调，带文件类型）
         *
         * @param filePathCallback 文件回调
         *
         * @param acceptType 文件类型
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            uploadMessage = filePathCallback;
            showChooser();
        }

        /**
         * 定位授权
         *
         * @param origin 地址
         * @param callback 回调
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Allow grants the location without retaining the choice (the third argument is
            // false); deny and cancel both refuse.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("定位");
            builder.setMessage(origin + " 请求获取您的位置信息");
            builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, false);
                }
            });
            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.invoke(origin, false, false);
                }
            });
            builder.show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // At 100 the bar hides. Any lower value shows it again if needed and sets the level,
            // so a new load after a finished one brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() != VISIBLE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }
    }

    /**
     * 选择器
     */
    public void showChooser() {
        // Index 0 is the camera; any other choice opens the gallery.
        final String[] items = new String[2];
        items[0] = "相机";
        items[1] = "相册";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Dismissing the dialog without a choice answers the pending callback with null, which
        // completes the page's request.
        builder.setOnCancelListener(new CancelResetListener());
        builder.setTitle("选择");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Without camera permission this only requests CAMERA and
                    // WRITE_EXTERNAL_STORAGE with code 3 and does not launch the camera;
                    // launchCamera has to be called after a grant. The casts here require the
                    // context to be an Activity.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else {
                        launchCamera();
                    }
                } else {
                    // The gallery path asks for any openable image through a system chooser, with
                    // its result expected under request code 2.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    ((Activity) context).startActivityForResult(Intent.createChooser(intent, null), 2);
                }
            }
        });
        builder.show();
    }

    /**
     * 传递返回自定义的Uri
     *
     * @param isCamBack 是否是相机返回值
     * @param uri 返回的值
     */
    public void deliverResult(boolean isCamBack, Uri uri) {
        // For a camera result the passed uri is replaced by cameraUri, so callers may pass null in
        // that case.
        if (isCamBack) {
            uri = cameraUri;
        }

        // The multi-Uri callback takes priority and receives a one-element array. If neither
        // callback is pending, the user sees a toast and the value is dropped.
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(new Uri[] {uri});
            uploadMessageArray = null;
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        } else {
            Toast.makeText(context, "无法获取数据", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 弹出相机
     */
    public void launchCamera() {
        // From Android N (API 24) on, the file Uri is replaced by a FileProvider Uri whose
        // authority is the package name plus .fileprovider; for a package a.b that gives
        // a.b.fileprovider, which must be declared for the app.
        cameraUri = Uri.fromFile(cameraFile);
        Log.d("JDSDK", "context.getPackageName()：" + context.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", cameraFile);
        }
        // The camera result comes back under request code 1.
        PhotoUtils.openCamera((Activity) context, cameraUri, 1);
    }

    /**
     * 取消选择时重置回调
     */
    private class CancelResetListener implements DialogInterface.OnCancelListener {
        /**
         * Sends null to whichever callback is pending and clears it, the same steps as
         * cancelCallbacks.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
        }
    }

    /**
     * 回调取消
     */
    public void cancelCallbacks() {
        // For the host to call when a pick ends without data. Each callback gets null at most
        // once, because it is cleared right after.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
    }

    /**
     * Every constructor goes through init, so the progress bar, the chrome client and the settings
     * exist however the view is created.
     */
    public ProgressWebView(Context context) {
        super(context);
        this.init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

}
