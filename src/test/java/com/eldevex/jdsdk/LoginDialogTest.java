/*
 * Drives the LoginDialog activity end to end under Robolectric, against the PlatformServer that
 * each setup starts. Setup grants the phone-state permission and inits the SDK with a game
 * activity. It then waits until init has replaced the static username list and calls JDSDK.Login,
 * whose listener feeds every answer into one shared list. Each test opens a fresh LoginDialog,
 * fills its fields by view name and clicks through its panels. It then polls with waitFor for
 * toasts, SMS codes or answers, because the network work finishes off the test thread. The tests
 * cover account login, registration by phone or one tap, password recovery, the service panel, the
 * re-login dialog and failures without a network.
 */
package com.eldevex.jdsdk;

import static com.eldevex.jdsdk.ServiceScreensTest.platform;
import static com.eldevex.jdsdk.TestSupport.click;
import static com.eldevex.jdsdk.TestSupport.idle;
import static com.eldevex.jdsdk.TestSupport.view;
import static com.eldevex.jdsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com._65.sdk.plugin.ChannelTestControl;
import com.eldevex.jdsdk.activity.BandPhoneActivity;
import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.helper.LoginHelper;
import com.eldevex.jdsdk.helper.RegisterHelper;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.util.ErrorHandler;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import platform.PlatformServer;

/** Job 10 (the login screen) and job 19's re-login dialog, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * Collects each JSONObject the Login listener reports; it is emptied after setup, so tests
     * count only their own answers.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private Activity game;

    /** The game inits the SDK and calls Login, which hands LoginDialog its listener. */
    @Before
    public void initAndLogin() throws Exception {
        PlatformServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Keeps the list reference itself, so the wait below detects a new list being assigned
        // rather than a change to the old list's contents.
        final List<String> before = LoginDialog.listUsername;
        JDSDK.init(game, new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LoginDialog.listUsername != before; // init has stored all it got
            }
        });
        ChannelTestControl.nextLoginCode(5);
        JDSDK.Login(new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                answers.add(jsonObject);
            }
        });
        // Drops anything Login reported during setup, so answer() can expect exactly one entry
        // from the test's own actions.
        answers.clear();
    }

    /**
     * Builds a random decimal string of n digits, which may start with 0; tests prefix a letter so
     * usernames and passwords stay unique between runs.
     */
    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    /** Registers an account on the platform for setup, with a phone or "". */
    private static void register(String username, String password, String phone) throws Exception {
        // The values are concatenated without encoding, so callers must pass URL-safe text; the
        // reserved-character test passes Uri.encode(password) here.
        String answer = HttpUtils.httpGet("http://api.sdk-service.example/index.php?r=user/quickRegister&game_id=1001"
                + "&username=" + username + "&password=" + password + "&phone=" + phone);
        // Setup fails at once unless the platform answers code 1, so a test never runs against an
        // account that was not created.
        assertEquals(1, new JSONObject(answer).getInt("code"));
    }

    private static LoginDialog open(Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so its views exist
        // and can be clicked at once.
        return Robolectric.buildActivity(LoginDialog.class, intent).setup().get();
    }

    private static void type(Activity screen, String name, String text) {
        ((TextView) view(screen, name)).setText(text);
    }

    private static String text(Activity screen, String name) {
        return ((TextView) view(screen, name)).getText().toString();
    }

    private void waitForAnswer() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
    }

    private static void waitForToast(final String toast) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitForSms(final String phone) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlatformServer.smsCode(phone) != null;
            }
        });
    }

    private static void waitForCountdown(final Activity screen, final String button) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen, button).startsWith("重新获取(");
            }
        });
        assertFalse(view(screen, button).isEnabled());
    }

    /**
     * Checks all five panels together: exactly the named one must be VISIBLE and every other one
     * GONE, not INVISIBLE, with the panel id as the failure message.
     */
    private static void assertShown(Activity screen, String panel) {
        for (String p : new String[]{"jd_regist", "jd_login", "jd_findpwd", "jd_servie", "jd_user_register"}) {
            assertEquals(p, p.equals(panel) ? View.VISIBLE : View.GONE, view(screen, p).getVisibility());
        }
    }

    /**
     * Requires exactly one reported answer, so an extra or duplicate callback fails the test just
     * as a wrong code does.
     */
    private JSONObject answer(int code) throws Exception {
        assertEquals(1, answers.size());
        assertEquals(code, answers.get(0).getInt("code"));
        return answers.get(0);
    }

    private static String welcome(Activity screen) {
        // The welcome toast uses a custom view, so its text is read from the jd_toast_msg view
        // rather than from getTextOfLatestToast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(ResourceUtils.getId(screen, "jd_toast_msg"))).getText().toString();
    }

    @Test
    public void accountLoginChecksInputRefusesAWrongPasswordAndLogsIn() throws Exception {
        String user = "u" + digits(9), password = "p" + digits(7);
        register(user, password, "");
        LoginDialog screen = open(new Intent());
        // Opening the account panel and going back again checks that its back button returns to
        // the registration panel.
        click(screen, "jd_tv_account_login");
        click(screen, "jd_tv_login_back");
        assertShown(screen, "jd_regist");
        click(screen, "jd_tv_account_login");
        assertShown(screen, "jd_login");
        View login = view(screen, "jd_bt_login");
        type(screen, "jd_et_login_username", "");
        type(screen, "jd_et_login_password", "");
        // Login stays disabled until both fields hold text: with "abc12" and an empty password it
        // is still off, and adding "abc123" turns it on.
        assertFalse(login.isEnabled());
        type(screen, "jd_et_login_username", "abc12");
        assertFalse(login.isEnabled());
        type(screen, "jd_et_login_password", "abc123");
        assertTrue(login.isEnabled());
        // A 5-character account passes the enabled check but is rejected locally by a toast, and
        // so is an account with an underscore; no request reaches the platform.
        login.performClick();
        assertEquals("账号不能小于6位！", ShadowToast.getTextOfLatestToast());
        type(screen, "jd_et_login_username", "abc_123");
        login.performClick();
        assertEquals("账号只能输入字母和数字！", ShadowToast.getTextOfLatestToast());
        type(screen, "jd_et_login_username", "");
        assertFalse(login.isEnabled());

        type(screen, "jd_et_login_username", user);
        type(screen, "jd_et_login_password", "wrong123");
        login.performClick();
        // A wrong password reports LOGIN_FAILURE; idle() lets the message dialog show, and the
        // screen must stay open so the user can retry.
        waitForAnswer();
        idle();
        answer(JDSDK.LOGIN_FAILURE);
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals("账号或密码错误", ((TextView) message.findViewById(ResourceUtils.getId(screen, "jd_tv_message"))).getText().toString());
        assertFalse(screen.isFinishing());

        // Cleared before the retry so that answer() again sees a single entry.
        answers.clear();
        type(screen, "jd_et_login_password", password);
        login.performClick();
        waitForAnswer();
        String token = answer(JDSDK.LOGIN_SUCCESS).getJSONObject("result").getString("access_token");
        SpUtils saved = SpUtils.getInstance(screen);
        // After success the token, username and password are all kept in SpUtils, and the token
        // must map to this user on the platform.
        assertEquals(Arrays.asList(token, user, password), Arrays.asList(saved.getString("token"), saved.getString("username"), saved.getString("password")));
        assertEquals(user, PlatformServer.accountByToken(token).username);
        assertEquals(user + "欢迎回来", welcome(screen));
        // The account was registered without real-name data, so success must go on to
        // CertificationActivity and close the login screen.
        assertEquals(CertificationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeniedPhoneStatePermissionStillShowsTheScreen() throws Exception {
        // Denied before the screen opens, so LoginDialog asks for it; the denial result is then
        // delivered by hand, and the registration panel must still show.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginDialog screen = open(new Intent());
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertShown(screen, "jd_regist");
    }

    @Test
    public void savedUsernamesDropDownFillsTheField() throws Exception {
        // Starts with an empty saved list, so tapping the arrow only shows a toast and opens no
        // popup.
        LoginDialog.listUsername = new ArrayList<>();
        LoginDialog screen = open(new Intent());
        click(screen, "jd_tv_account_login");
        TextView username = (TextView) view(screen, "jd_et_login_username");
        // Without a layout pass the field's width is 0, and the touch at width - 1 would not land
        // on the right-hand arrow.
        idle(); // laid out, as the user sees it
        // An ACTION_UP at x = width - 1, y = 5 stands for a tap on the arrow at the field's right
        // edge.
        MotionEvent atArrow = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, username.getWidth() - 1, 5, 0);
        username.dispatchTouchEvent(atArrow);
        assertEquals("暂时没有用户，请前往注册！", ShadowToast.getTextOfLatestToast());

        // With two saved names the same tap opens a popup whose list has two rows; clicking
        // position 1 must copy "second123" into the field and close the popup.
        LoginDialog.listUsername = Arrays.asList("first123", "second123");
        username.dispatchTouchEvent(atArrow);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("second123", username.getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void phoneRegisterThenTheSamePhoneThroughTheImageCode() throws Exception {
        // A "1" followed by 10 random digits gives an 11-digit phone number.
        final String phone = "1" + digits(10);
        LoginDialog screen = open(new Intent());
        // With no light sensor the one-click button is INVISIBLE; oneClickRegisterWithALightSensor
        // adds one and expects it VISIBLE.
        assertEquals(View.INVISIBLE, view(screen, "jd_tv_one_click_registration").getVisibility()); // no light sensor
        // A 5-digit number fails the phone format check with a toast before any SMS is requested.
        type(screen, "et_register_phone", "12345");
        click(screen, "jd_bt_find_msgCode");
        assertEquals("手机格式有误！", ShadowToast.getTextOfLatestToast());
        type(screen, "et_register_phone", phone);
        click(screen, "jd_bt_find_msgCode");
        waitForSms(phone);
        waitForCountdown(screen, "jd_bt_find_msgCode");
        // A wrong code must give only the error toast, with no answer to the game, before the real
        // SMS code succeeds.
        type(screen, "jd_et_msg_code", "12345");
        click(screen, "jd_bt_phone_register");
        waitForToast("验证码错误");
        assertTrue(answers.isEmpty());
        type(screen, "jd_et_msg_code", PlatformServer.smsCode(phone));
        click(screen, "jd_bt_phone_register");
        waitForAnswer();
        String token = answer(JDSDK.LOGIN_SUCCESS).getJSONObject("result").getString("access_token");
        PlatformServer.Account account = PlatformServer.accountByToken(token);
        assertEquals(phone, account.phone);
        // The platform names a phone-registered account "jd" plus 8 digits and links it to the
        // phone.
        assertTrue(account.username.matches("jd\\d{8}"));
        assertTrue(screen.isFinishing());

        answers.clear();
        // Registering the same phone again requires an image code, so asking for an SMS switches
        // to the jd_user_register panel.
        final LoginDialog again = open(new Intent());
        type(again, "et_register_phone", phone);
        click(again, "jd_bt_find_msgCode");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(again, "jd_user_register").getVisibility() == View.VISIBLE;
            }
        });
        assertShown(again, "jd_user_register");
        // actionKey is private, so reflection reads it; it is the key under which the platform
        // stores the image code the screen requested.
        Field key = LoginDialog.class.getDeclaredField("actionKey");
        key.setAccessible(true);
        final String actionKey = (String) key.get(again);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlatformServer.imageCode(actionKey) != null; // Glide fetched the image
            }
        });
        // Keeps the first SMS code to prove that submitting the image code sent a new one.
        final String oldSms = PlatformServer.smsCode(phone);
        type(again, "et_img_code", PlatformServer.imageCode(actionKey));
        click(again, "jd_bt_submission_code");
        waitForCountdown(again, "jd_bt_find_msgCode");
        assertShown(again, "jd_regist");
        assertNotEquals(oldSms, PlatformServer.smsCode(phone));
        type(again, "jd_et_msg_code", PlatformServer.smsCode(phone));
        click(again, "jd_bt_phone_register");
        waitForAnswer();
        // The second registration logs into the existing account, so the username must match the
        // first one.
        assertEquals(account.username, answer(JDSDK.LOGIN_SUCCESS).getJSONObject("result").getString("username"));
        assertTrue(again.isFinishing());
        String phoneToken = answers.get(0).getJSONObject("result").getString("access_token");
        // Scans every Robolectric log line to check that the access token never appears in the
        // log.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains(phoneToken)); // the token is not logged
        }
    }

    @Test
    public void oneClickRegisterWithALightSensor() throws Exception {
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(5));
        LoginDialog screen = open(new Intent());
        assertEquals(View.VISIBLE, view(screen, "jd_tv_one_click_registration").getVisibility());
        click(screen, "jd_tv_one_click_registration");
        waitForAnswer();
        String token = answer(JDSDK.LOGIN_SUCCESS).getJSONObject("result").getString("access_token");
        PlatformServer.Account account = PlatformServer.accountByToken(token);
        assertEquals(SpUtils.getInstance(screen).getString("quickUsername"), account.username);
        assertEquals(SpUtils.getInstance(screen).getString("quickPassword"), account.password);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void findPasswordBySmsCode() throws Exception {
        String user = "f" + digits(9), phone = "1" + digits(10);
        register(user, "p" + digits(7), phone);
        String oldPassword = PlatformServer.account(user).password;
        LoginDialog screen = open(new Intent());
        // Opening the forget panel and going back must return to the login panel, not the
        // registration panel.
        click(screen, "jd_tv_account_login");
        click(screen, "jd_tv_login_forget");
        click(screen, "jd_tv_findpsd_back");
        assertShown(screen, "jd_login");
        click(screen, "jd_tv_login_forget");
        assertShown(screen, "jd_findpwd");
        type(screen, "jd_et_findpwd_phone", phone);
        click(screen, "jd_bt_findpwd_code");
        waitForSms(phone);
        waitForCountdown(screen, "jd_bt_findpwd_code");
        type(screen, "jd_et_findpwd_code", PlatformServer.smsCode(phone));
        click(screen, "jd_bt_find");
        waitForToast("账号及新密码已发送到手机，请确保手机畅通");
        assertShown(screen, "jd_login");
        // After the SMS check the platform must hold a new password for the account, and the
        // screen returns to the login panel.
        assertNotEquals(oldPassword, PlatformServer.account(user).password);
    }

    @Test
    public void servicePanelCopiesQqAndCallsAfterThePermission() throws Exception {
        SpUtils saved = SpUtils.getInstance(game);
        // init in setup has already saved the service data that the panel shows.
        assertEquals("800012345", saved.getString("kf"));
        LoginDialog screen = open(new Intent());
        click(screen, "jd_tv_contact_customer_service");
        assertShown(screen, "jd_servie");
        assertEquals(saved.getString("kf"), text(screen, "jd_tv_qq"));
        assertEquals(saved.getString("kf_phone"), text(screen, "jd_tv_service_telphone"));
        assertEquals("当前版本号：1.0.0", text(screen, "jd_version_number"));

        // Clicking the QQ number must copy it to the clipboard and confirm this with a toast.
        click(screen, "jd_tv_qq");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800012345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到粘贴板。", ShadowToast.getTextOfLatestToast());

        click(screen, "jd_tv_service_telphone");
        // The first tap on the phone number only asks for CALL_PHONE and must not start an
        // ACTION_CALL activity.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(screen).getNextStartedActivity().getAction());
        // The grant is set and the result delivered by hand; only then must a call intent with a
        // tel: URI for kf_phone start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + saved.getString("kf_phone"), dial.getData().toString());
        click(screen, "jd_tv_service_back");
        assertShown(screen, "jd_regist");
    }

    @Test
    public void reLoginDialogOpensTheLoginPanel() throws Exception {
        String user = "r" + digits(9), password = "p" + digits(7);
        register(user, password, "");
        // The account gets real-name data through the platform, so the later login is not sent to
        // CertificationActivity.
        String token = platform("auth/authorize&username=" + user + "&password=" + password).getJSONObject("result").getString("access_token");
        platform("user/certification&access_token=" + token + "&real_name=Li&id_card=110105199003071239");
        // Code 10003 makes ErrorHandler show a message dialog on the game; its confirm button
        // starts the intent that is opened below.
        ErrorHandler.handleError(game, new JSONObject("{\"code\":10003,\"message\":\"登录已失效，请重新登录\"}"));
        idle();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(game, "jd_btn_confirm")).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LoginDialog screen = open(started);
        // Opened from that intent, the screen starts on the login panel instead of registration,
        // and the service panel's back button returns to login.
        assertShown(screen, "jd_login");
        click(screen, "jd_tv_customerservice");
        assertShown(screen, "jd_servie");
        click(screen, "jd_tv_service_back");
        assertShown(screen, "jd_login");
        type(screen, "jd_et_login_username", user);
        type(screen, "jd_et_login_password", password);
        click(screen, "jd_bt_login");
        waitForAnswer();
        answer(JDSDK.LOGIN_SUCCESS);
        assertTrue(screen.isFinishing());
        // A final copy, because the anonymous Callable below can only capture effectively final
        // locals.
        final LoginDialog closed = screen;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued while the loop polls; the
                // account has no phone, so BandPhoneActivity must follow.
                Intent next = shadowOf(closed).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(BandPhoneActivity.class.getName());
            }
        });
    }

    @Test
    public void passwordLoginSendsReservedCharactersAndSkipsADoneCertification() throws Exception {
        // The password holds '&' and '+', which change a query string if sent raw, so the platform
        // setup calls receive it through Uri.encode.
        String user = "c" + digits(9), password = "p&w+" + digits(4);
        register(user, Uri.encode(password), "1" + digits(10));
        String token = platform("auth/authorize&username=" + user + "&password=" + Uri.encode(password)).getJSONObject("result").getString("access_token");
        platform("user/certification&access_token=" + token + "&real_name=Li&id_card=110105199003071239");
        LoginDialog screen = open(new Intent());
        // loginWithPassword gets the raw password, so success shows that it reaches the platform
        // intact.
        LoginHelper.loginWithPassword(screen, user, password, "1001", "2001", LoginDialog.mLoginListener, new Dialog(screen));
        waitForAnswer();
        answer(JDSDK.LOGIN_SUCCESS);
        assertTrue(screen.isFinishing());
        // The account has a phone and real-name data, so no further activity may start after
        // login.
        assertNull(shadowOf(screen).getNextStartedActivity()); // no real-name screen
    }

    @Test
    public void registerAndLoginWithoutANetworkCloseTheirDialogs() throws Exception {
        LoginDialog screen = open(new Intent());
        // Both dialogs are shown first, so the test can check that each helper dismisses its own
        // dialog when the request fails.
        final Dialog quick = new Dialog(screen), login = new Dialog(screen);
        quick.show();
        login.show();
        // The server stays stopped only inside the try block; finally restarts it, so a failing
        // wait does not leave it down.
        PlatformServer.stop();
        try {
            RegisterHelper.registerAndLogin(screen, "1001", "2001", LoginDialog.mLoginListener, quick);
            LoginHelper.loginAndSaveCredentials(screen, "n" + digits(9), "p" + digits(7), "1001", "2001", LoginDialog.mLoginListener, login, true);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !quick.isShowing() && !login.isShowing() && !answers.isEmpty();
                }
            });
        } finally {
            PlatformServer.start();
        }
        // Exactly one failure answer is expected, and the latest dialog must show the
        // request-failed message.
        answer(JDSDK.LOGIN_FAILURE);
        assertEquals("请求失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(screen, "jd_tv_message"))).getText().toString());
    }
}
