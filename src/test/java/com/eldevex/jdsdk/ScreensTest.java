package com.eldevex.jdsdk;

import static com.eldevex.jdsdk.TestSupport.click;
import static com.eldevex.jdsdk.TestSupport.idle;
import static com.eldevex.jdsdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldevex.jdsdk.activity.BandPhoneActivity;
import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.CustomerServiceActivity;
import com.eldevex.jdsdk.activity.FloatBallActivity;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.activity.TipsActivity;
import com.eldevex.jdsdk.activity.WebViewDialog;
import com.eldevex.jdsdk.common.SdkState;
import com.eldevex.jdsdk.util.ErrorHandler;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.ToastPopup;
import com.eldevex.jdsdk.util.ToastUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Every screen and view of the SDK opens from its start with its resources (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loginDialogPanelsOpenFromTheirButtons() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginDialog dialog = Robolectric.buildActivity(LoginDialog.class).setup().get();
        assertEquals(View.VISIBLE, view(dialog, "jd_regist").getVisibility());
        assertEquals(View.GONE, view(dialog, "jd_login").getVisibility());
        click(dialog, "jd_tv_contact_customer_service");
        assertEquals(View.VISIBLE, view(dialog, "jd_servie").getVisibility());
        assertEquals(View.GONE, view(dialog, "jd_regist").getVisibility());
        click(dialog, "jd_tv_service_back");
        click(dialog, "jd_tv_account_login");
        assertEquals(View.VISIBLE, view(dialog, "jd_login").getVisibility());
        assertFalse(view(dialog, "jd_bt_login").isEnabled());
        click(dialog, "jd_tv_login_forget");
        assertEquals(View.VISIBLE, view(dialog, "jd_findpwd").getVisibility());
        click(dialog, "jd_tv_findpsd_back");
        assertEquals(View.VISIBLE, view(dialog, "jd_login").getVisibility());
        click(dialog, "jd_tv_login_back");
        assertEquals(View.VISIBLE, view(dialog, "jd_regist").getVisibility());
    }

    @Test
    public void customerServicePanelsOpen() {
        CustomerServiceActivity activity = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        click(activity, "jd_bt_callservice");
        assertEquals(View.VISIBLE, view(activity, "jd_rl_callservice").getVisibility());
        assertEquals("联系客服", ((TextView) view(activity, "jd_tv_callservice_title")).getText().toString());
        click(activity, "jd_tv_callservice_back");
        assertEquals(View.VISIBLE, view(activity, "jd_ll_callsercice_help").getVisibility());
        click(activity, "jd_bt_complaint");
        assertEquals(View.VISIBLE, view(activity, "jd_ll_complaint").getVisibility());
        assertEquals("我要申诉", ((TextView) view(activity, "jd_tv_callservice_title")).getText().toString());
        click(activity, "jd_tv_callservice_close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webScreensLoadTheirPages() {
        String action = "https://api.sdk-platform.example/float/page.php?key=user&data=";
        FloatBallActivity floatBall = Robolectric.buildActivity(FloatBallActivity.class,
                new Intent().putExtra("action", action)).setup().get();
        String url = shadowOf((WebView) view(floatBall, "jd_wv_task")).getLastLoadedUrl();
        assertTrue(url.startsWith(action) && url.endsWith("&code=5.1.1"));
        click(floatBall, "jd_iv_back_to_game");
        assertTrue(floatBall.isFinishing());

        String session = "https://api.sdk-platform.example/pay/session.php?order_no=JD1";
        WebViewDialog pay = Robolectric.buildActivity(WebViewDialog.class,
                new Intent().putExtra("order", "JD1").putExtra("session", session)).setup().get();
        assertEquals(session, shadowOf((WebView) view(pay, "wv_pay")).getLastLoadedUrl());
        assertNotNull(view(pay, "tv_complete"));
    }

    @Test
    public void accountScreensOpen() {
        CertificationActivity certification = Robolectric.buildActivity(CertificationActivity.class,
                new Intent().putExtra("isDisplay", 2)).setup().get();
        assertEquals("根据国家规定，充值前需完成实名认证", ((TextView) view(certification, "jd_tv_cert_tips")).getText().toString());
        assertNotNull(view(certification, "jd_bt_cert_submit"));

        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class,
                new Intent().putExtra("isDisplay", false)).setup().get();
        assertTrue(((TextView) view(tips, "jd_tv_tips_message")).getText().toString().contains("充值"));
        click(tips, "jd_bt_tips_confirm");
        assertTrue(tips.isFinishing());

        BandPhoneActivity band = Robolectric.buildActivity(BandPhoneActivity.class).setup().get();
        assertNotNull(view(band, "jd_bt_band_submit"));
    }

    @Test
    public void errorDialogsShowThePlatformMessage() throws Exception {
        Activity activity = game();
        CoolProgressBarDialog loading = CoolProgressBarDialog.createProgressDialog(activity, 0, null);
        Dialog shownLoading = ShadowDialog.getLatestDialog();
        ErrorHandler.handleError(loading, activity, new JSONObject("{\"code\":10002,\"message\":\"账号或密码错误\"}"));
        idle();
        assertFalse(shownLoading.isShowing());
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals("账号或密码错误", ((TextView) message.findViewById(ResourceUtils.getId(activity, "jd_tv_message"))).getText().toString());
        message.findViewById(ResourceUtils.getId(activity, "jd_btn_confirm")).performClick();
        assertFalse(message.isShowing());

        ErrorHandler.handleError(activity, new JSONObject("{\"code\":10003,\"message\":\"登录已失效，请重新登录\"}"));
        idle();
        Dialog relogin = ShadowDialog.getLatestDialog();
        relogin.findViewById(ResourceUtils.getId(activity, "jd_btn_confirm")).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginDialog.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("isLogin", true));
        assertTrue(SdkState.reLogin);
        assertFalse(relogin.isShowing());
    }

    @Test
    public void toastsShow() throws Exception {
        Activity activity = game();
        ToastUtils.showCenteredToast(activity, "欢迎回来");
        View toastView = ShadowToast.getLatestToast().getView();
        assertEquals("欢迎回来", ((TextView) toastView.findViewById(ResourceUtils.getId(activity, "jd_toast_msg"))).getText().toString());

        ToastPopup.show(activity);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TextView countdown = (TextView) popup.getContentView().findViewById(ResourceUtils.getId(activity, "tv_zh"));
        assertEquals("完善账号 10", countdown.getText().toString());
        popup.getContentView().findViewById(ResourceUtils.getId(activity, "iv_toast_close")).performClick();
        assertFalse(popup.isShowing());
    }
}
