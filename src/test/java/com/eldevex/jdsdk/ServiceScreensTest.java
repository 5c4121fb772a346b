/*
 * Robolectric tests that drive the customer service, float-menu and pay screens against
 * PlatformServer, so list contents, page URLs and order checks come from real HTTP answers.
 * Accounts and orders are made through HttpUtils with platform and token before a screen opens.
 * Listener answers are collected in answers, and later asserts rely on their indexes. Results that
 * arrive on other threads are awaited with waitFor, which pumps the main looper. The server is
 * started before each test, and the one test that stops it restarts it in a finally block.
 */
package com.eldevex.jdsdk;

import static com.eldevex.jdsdk.TestSupport.click;
import static com.eldevex.jdsdk.TestSupport.idle;
import static com.eldevex.jdsdk.TestSupport.view;
import static com.eldevex.jdsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.eldevex.jdsdk.activity.BandPhoneActivity;
import com.eldevex.jdsdk.activity.CustomerServiceActivity;
import com.eldevex.jdsdk.activity.FloatBallActivity;
import com.eldevex.jdsdk.activity.WebViewDialog;
import com.eldevex.jdsdk.listener.PayResultListener;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import platform.PlatformServer;
import platform.PlatformTestControl;

/** Jobs 11, 12 and 13: the customer service, float menu and pay pages against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
    /**
     * Listener answers in arrival order; JUnit makes a new test instance for each test, so the
     * list starts empty and indexes start at zero in every test.
     */
    private final List<JSONObject> answers = new ArrayList<>();

    /** A platform answer through the project's client, for setting up an account. */
    static JSONObject platform(String route) throws Exception {
        // The route is appended unescaped as the r parameter, so it can carry further &key=value
        // pairs; the fixed game and package ids follow, and a body that is not a JSON object makes
        // the constructor throw.
        return new JSONObject(HttpUtils.httpGet("http://api.gamesdk.example/index.php?r=" + route + "&game_id=1001&package_id=2001"));
    }

    /** The token of a fresh account: by channel login (an adult with real name) or registered (none). */
    static String token(boolean channel) throws Exception {
        // Math.random is in [0, 1), so the number is in [1000000000, 9000000000): a draw of 0.5
        // gives t5000000000; clashes between runs are unlikely but not excluded.
        String name = "t" + (1000000000L + (long) (Math.random() * 8e9));
        if (channel) {
            // Channel login hands back the token directly in result.access_token.
            return platform("auth/channelLogin&s_token=x&s_uid=" + name).getJSONObject("result").getString("access_token");
        }
        // The register answer is ignored, so a failed register only shows when the authorize call
        // with the same password fails.
        platform("user/register&username=" + name + "&password=pw123456");
        return platform("auth/authorize&username=" + name + "&password=pw123456").getJSONObject("result").getString("access_token");
    }

    @Before
    public void startPlatform() {
        // Runs before every test, so each one begins with the server reachable.
        PlatformServer.start();
    }

    @Test
    public void customerServiceQuestionsPagesAndPhotos() throws Exception {
        String token = token(false);
        // The token goes into SpUtils before the activity is built; the appeal and service pages
        // checked below must carry this account's username.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).putString("token", token);
        CustomerServiceActivity a = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        final ListView list = (ListView) view(a, "jd_callservice_que");
        // The question list fills from a network answer, so the count is polled until it reaches
        // the full five this test expects.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 5;
            }
        });
        ((SearchView) view(a, "jd_callservice_search")).setQuery("充值", false);
        // The query set above is not submitted, so the narrowing comes from the text-change path;
        // the list is polled until one entry is left.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // The view passed is null, so the activity's item handling must work from the position
        // alone; position 0 is the one filtered question.
        list.performItemClick(null, 0, 0);
        assertEquals("充值未到账怎么办？", ((TextView) view(a, "jd_tv_service_question")).getText().toString());
        assertTrue(((TextView) view(a, "jd_tv_service_answer")).getText().toString().contains("订单号"));
        // Back from an answer hides the question-and-answer panel and returns to help.
        click(a, "jd_tv_callservice_back");
        assertEquals(View.GONE, view(a, "ll_questionandanswer").getVisibility());
        assertEquals(View.VISIBLE, view(a, "jd_ll_callsercice_help").getVisibility());

        String user = PlatformServer.accountByToken(token).username;
        WebView appeal = (WebView) view(a, "jd_wv_appeal");
        // Robolectric's WebView does not fetch, so the last loaded URL is fetched with HttpUtils
        // to see the page the server serves.
        assertTrue(HttpUtils.httpGet(shadowOf(appeal).getLastLoadedUrl()).contains(user));
        assertTrue(HttpUtils.httpGet(shadowOf((WebView) view(a, "jd_wv_callservice")).getLastLoadedUrl()).contains(user));

        // Each callback call is recorded, null values included, which the size check at the end
        // relies on.
        final List<Uri[]> picked = new ArrayList<>();
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                picked.add(value);
            }
        };
        WebChromeClient chrome = shadowOf(appeal).getWebChromeClient();
        // The chooser is opened directly with null params, as the page would; its item 1 starts a
        // gallery pick with request code 2.
        chrome.onShowFileChooser(appeal, page, null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, gallery.requestCode);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult goes through onActivityResult, and the picked URI reaches the callback as
        // a one-element array.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked.get(0)[0]);

        chrome.onShowFileChooser(appeal, page, null);
        // Item 0 first requests the camera permission under request code 3; granting it and then
        // delivering the result lets the capture intent start.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture target is a content URI from the package's file provider; with RESULT_OK and
        // no data intent, the callback gets that same output URI.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", shot.getScheme());
        assertEquals("com.eldevex.jdsdk.fileprovider", shot.getAuthority());
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(shot, picked.get(1)[0]);

        chrome.onShowFileChooser(appeal, page, null);
        // A cancelled chooser must answer the callback with null, and idle runs that handling
        // before the next chooser opens.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        chrome.onShowFileChooser(appeal, page, null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // A cancelled gallery pick also answers null, giving entries 2 and 3.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Four answers in all show that each of the four choosers answered the callback once.
        assertEquals(4, picked.size());
        assertNull(picked.get(2));
        assertNull(picked.get(3));
        click(a, "jd_tv_callservice_close");
        assertTrue(a.isFinishing());
    }

    @Test
    public void floatMenuPageShowsTheReportedRole() throws Exception {
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKListener listener = new SDKListener() {
            public void onComplete(JSONObject jsonObject) {
                answers.add(jsonObject);
            }
        };
        // init must answer once and store a group containing service in SpUtils before Login is
        // called; the Login answer is the second entry in answers.
        JDSDK.init(game, listener);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 1 && SpUtils.getInstance(game).getString("group").contains("service");
            }
        });
        JDSDK.Login(listener);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 2;
            }
        });
        // A nanoTime role id keeps runs from reusing a role; the level 12, VIP 3, the 500 count
        // and create time 1700000000 must come back in the page text, so LoginReport has to send
        // them to the server.
        JDSDK.LoginReport("r" + System.nanoTime(), "剑客", "12", "7", "七区", "3", 500, 1700000000, "无");
        // The earlier steps leave user_action in SpUtils, and it is the base URL that the float
        // page loads.
        String action = SpUtils.getInstance(game).getString("user_action");
        FloatBallActivity page = Robolectric.buildActivity(FloatBallActivity.class, new Intent().putExtra("action", action)).setup().get();
        WebView web = (WebView) view(page, "jd_wv_task");
        String url = shadowOf(web).getLastLoadedUrl();
        // The page must load that base with the code parameter 5.1.1 appended at the end.
        assertTrue(url.startsWith(action) && url.endsWith("&code=5.1.1"));
        String shown = HttpUtils.httpGet(url);
        // The page body is the assert message, so a failure shows what came back.
        assertTrue(shown, shown.contains("角色名：剑客") && shown.contains("角色等级：12"));
        assertTrue(shown, shown.contains("VIP：3") && shown.contains("元宝：500") && shown.contains("创建时间：1700000000"));

        ProgressBar bar = (ProgressBar) view(page, "jd_progressBar");
        // Progress below 100 shows the bar with that value, and 100 hides it as GONE.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(50, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A tel: link is intercepted and asks for CALL_PHONE; after the grant and the result for
        // request code 100, the started intent carries the same number.
        client.shouldOverrideUrlLoading(web, "tel:02055501234");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction()); // the user confirms the call
        assertEquals("tel:02055501234", call.getDataString());
        // A tel: inside an https URL's query is not treated as a phone link, and the whole URL
        // loads in the WebView.
        client.shouldOverrideUrlLoading(web, "https://kf.example/page?back=tel:02055501234");
        assertEquals("https://kf.example/page?back=tel:02055501234", shadowOf(web).getLastLoadedUrl());
        // With no resolution check the mqqwpa link starts an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(web, "mqqwpa://im/chat?uin=800012345");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no QQ on this phone
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // same link now ends in the toast asserted below.
        client.shouldOverrideUrlLoading(web, "mqqwpa://im/chat?uin=800012345");
        assertEquals("手机未安装QQ", ShadowToast.getTextOfLatestToast());
        click(page, "jd_iv_back_to_game");
        assertTrue(page.isFinishing());
    }

    /** Opens the pay page, taps "complete" and waits for the toast. */
    private WebViewDialog complete(String orderNo, String session, final String toast, String message) throws Exception {
        // A new pay page is built for each call, reading the order and session extras.
        WebViewDialog page = Robolectric.buildActivity(WebViewDialog.class,
                new Intent().putExtra("order", orderNo).putExtra("session", session)).setup().get();
        click(page, "tv_complete");
        // The order check answers on another thread, so the exact toast is polled for; after it,
        // the last listener answer must carry the expected message.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(message, answers.get(answers.size() - 1).getString("message"));
        // The page finishes whatever the outcome.
        assertTrue(page.isFinishing());
        return page;
    }

    @Test
    public void payPageChecksTheOrder() throws Exception {
        // sdkListener is a static field, so it stays set after this test; answers fills in order,
        // which makes index 1 below the second complete call.
        WebViewDialog.sdkListener = new PayResultListener() {
            public void onPayResult(JSONObject jsonObject) {
                answers.add(jsonObject);
            }
        };
        // The order belongs to a channel-login account; its result gives the order number and the
        // session URL that the page loads.
        JSONObject order = platform("order/create&amount=6&cp_order_no=g1&access_token=" + token(true)).getJSONObject("result");
        String no = order.getString("order_no"), session = order.getString("session");
        // An unpaid order gives the fail answer and toast, and this page also starts
        // BandPhoneActivity.
        WebViewDialog page = complete(no, session, "取消支付！", "fail");
        assertEquals(session, shadowOf((WebView) view(page, "wv_pay")).getLastLoadedUrl());
        assertTrue(HttpUtils.httpGet(session).contains(no));
        assertEquals(BandPhoneActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // markPaid sets the server's paid flag, so the same order now checks as paid and the
        // answer's result carries isBandPhone 1.
        PlatformTestControl.markPaid(no);
        page = complete(no, session, "充值成功！", "success");
        assertEquals("1", answers.get(1).getJSONObject("result").getString("isBandPhone"));
        // An order number the server does not know gives the fail toast.
        complete("JD0", session, "充值失败，请联系客服！", "fail");

        WebView web = (WebView) view(page, "wv_pay");
        // The page handles the weixin: scheme itself and shows a toast when nothing is installed
        // to take it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        assertEquals("手机未安装微信", ShadowToast.getTextOfLatestToast());
        // With the server stopped the check cannot connect and must end in the same fail answer;
        // the restart is in finally so a failed assert does not leave the server down.
        PlatformServer.stop();
        try {
            complete(no, session, "充值失败，请联系客服！", "fail");
        } finally {
            PlatformServer.start();
        }
    }
}
