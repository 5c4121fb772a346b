/*
 * Robolectric tests that build the SDK's screens directly and check them through views looked up
 * by resource name: panels switch and titles change on clicks, and close buttons finish the
 * activity. setup() takes each activity through create, start and resume, so its layout exists
 * before any lookup. Error dialogs are reached through ErrorHandler and read back with
 * ShadowDialog.getLatestDialog. That call returns only the newest dialog, so each dialog must be
 * captured before the next one is shown.
 */
package com.eldevex.jdsdk;

import static com.eldevex.jdsdk.TestSupport.click;
import static com.eldevex.jdsdk.TestSupport.idle;
import static com.eldevex.jdsdk.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.CustomerServiceActivity;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.activity.TipsActivity;
import com.eldevex.jdsdk.common.SdkState;
import com.eldevex.jdsdk.util.ErrorHandler;
import com.eldevex.jdsdk.util.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The customer service panels, the real-name and tips screens and the error dialogs open with their resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A plain resumed host activity that gives ErrorHandler and the dialogs an Activity to show
     * on; it is not an SDK screen.
     */
    private Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void customerServicePanelsOpen() {
        CustomerServiceActivity activity = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        // The call-service button switches to the call panel and writes the shared title view, and
        // the back control then returns to the help panel.
        click(activity, "jd_bt_callservice");
        assertEquals(View.VISIBLE, view(activity, "jd_rl_callservice").getVisibility());
        assertEquals("联系客服", ((TextView) view(activity, "jd_tv_callservice_title")).getText().toString());
        click(activity, "jd_tv_callservice_back");
        assertEquals(View.VISIBLE, view(activity, "jd_ll_callsercice_help").getVisibility());
        // The complaint button reuses the same title view, so the title asserted next replaces the
        // one set by the call panel.
        click(activity, "jd_bt_complaint");
        assertEquals(View.VISIBLE, view(activity, "jd_ll_complaint").getVisibility());
        assertEquals("我要申诉", ((TextView) view(activity, "jd_tv_callservice_title")).getText().toString());
        // Close finishes the whole activity rather than going back a panel, so isFinishing is what
        // is left to check.
        click(activity, "jd_tv_callservice_close");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountScreensOpen() {
        // CertificationActivity is given isDisplay as the int 2, and the tip asserted below is the
        // text shown for that value.
        CertificationActivity certification = Robolectric.buildActivity(CertificationActivity.class,
                new Intent().putExtra("isDisplay", 2)).setup().get();
        assertEquals("根据国家规定，充值前需完成实名认证", ((TextView) view(certification, "jd_tv_cert_tips")).getText().toString());
        assertNotNull(view(certification, "jd_bt_cert_submit"));

        // TipsActivity gets isDisplay as a boolean, unlike the int given to CertificationActivity,
        // and with false its message must contain the string checked below.
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class,
                new Intent().putExtra("isDisplay", false)).setup().get();
        assertTrue(((TextView) view(tips, "jd_tv_tips_message")).getText().toString().contains("充值"));
        click(tips, "jd_bt_tips_confirm");
        assertTrue(tips.isFinishing());
    }

    @Test
    public void errorDialogsShowThePlatformMessage() throws Exception {
        Activity activity = game();
        // The loading dialog is captured right after it is created, because getLatestDialog will
        // point at the error dialog once handleError shows one.
        CoolProgressBarDialog loading = CoolProgressBarDialog.createProgressDialog(activity, 0, null);
        Dialog shownLoading = ShadowDialog.getLatestDialog();
        // The three-argument handleError is given the loading dialog, which must end up hidden;
        // idle() drains the main looper so any posted dismiss or show has run before the asserts.
        ErrorHandler.handleError(loading, activity, new JSONObject("{\"code\":10002,\"message\":\"账号或密码错误\"}"));
        idle();
        assertFalse(shownLoading.isShowing());
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        // The dialog shows the JSON message field as it is, and its confirm button closes it.
        assertEquals("账号或密码错误", ((TextView) message.findViewById(ResourceUtils.getId(activity, "jd_tv_message"))).getText().toString());
        message.findViewById(ResourceUtils.getId(activity, "jd_btn_confirm")).performClick();
        assertFalse(message.isShowing());

        // The two-argument form is given no loading dialog; for this code the confirm button must
        // start LoginDialog and set SdkState.reLogin.
        ErrorHandler.handleError(activity, new JSONObject("{\"code\":10003,\"message\":\"登录已失效，请重新登录\"}"));
        idle();
        Dialog relogin = ShadowDialog.getLatestDialog();
        relogin.findViewById(ResourceUtils.getId(activity, "jd_btn_confirm")).performClick();
        // getNextStartedActivity removes and returns the oldest unread start, so an earlier start
        // in this test would be returned first.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginDialog.class.getName(), started.getComponent().getClassName());
        // The default of true makes this fail when the isLogin extra is missing, not only when it
        // is true.
        assertFalse(started.getBooleanExtra("isLogin", true));
        assertTrue(SdkState.reLogin);
        assertFalse(relogin.isShowing());
    }
}
