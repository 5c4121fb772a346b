/*
 * Drives the real-name form, the phone binding form and HeartbeatManager against a platform server
 * started in the test process, checking what that server records and what the UI shows. Each test
 * starts from no remembered login and a freshly started server. Time-based checks advance only the
 * paused main looper, so work on other threads is awaited with waitFor polls or short sleeps
 * before the looper runs.
 */
package com.eldevex.jdsdk;

import static com.eldevex.jdsdk.ServiceScreensTest.token;
import static com.eldevex.jdsdk.TestSupport.click;
import static com.eldevex.jdsdk.TestSupport.view;
import static com.eldevex.jdsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com._65.sdk.plugin.ChannelTestControl;
import com._65.sdk.plugin._65User;
import com.eldevex.jdsdk.activity.BandPhoneActivity;
import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.FloatBallActivity;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.util.HeartbeatManager;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.util.ToastPopup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import platform.PlatformServer;
import platform.PlatformTestControl;

/** Jobs 14, 16 and 18: real name, bound phone and play time, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * The platform username that a channel login maps to; play marks for channel logins are looked
     * up under it.
     */
    private static final String CHANNEL_ACCOUNT = "65_" + _65User.STAND_IN_UID;
    private HeartbeatManager heartbeat;
    private Activity game;

    @Before
    public void startPlatform() throws Exception {
        // Clears logins left by earlier tests, so each test begins logged out.
        TestSupport.forgetEarlierLogins();
        PlatformServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        heartbeat = HeartbeatManager.getInstance();
    }

    private static void later(double seconds) {
        // Advances the main looper's clock and runs whatever falls due; later(1.5) advances 1500
        // ms, and the cast drops any fraction of a millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until a timer of HeartbeatManager is pending on the main looper. */
    private static void waitForTimer() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A queued task reports a positive time, and an empty queue reports Duration.ZERO.
                return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0;
            }
        });
    }

    private static void waitForPlayed(final String token, final long more) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Strictly greater, so passing the last value seen waits for a further report.
                return PlatformServer.accountByToken(token).playedMillis > more;
            }
        });
    }

    private static void type(Activity a, String field, String text) {
        ((EditText) view(a, field)).setText(text);
    }

    @Test
    public void realNameIsKeptByThePlatform() throws Exception {
        final String token = token(false);
        SpUtils.getInstance(game).putString("token", token);
        final CertificationActivity a = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        // Seventeen digits; the eighteenth character is appended below, so the test controls
        // whether the check character is right.
        String id = "11010519900307123";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight for position i is 2 to the power 17 - i, modulo 11, which is 7 for the
            // first digit and 2 for the last. The weighted sum modulo 11 then picks the check
            // character from the table.
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // The check character is correct, but the name is still empty, so submit stops at the name
        // check.
        type(a, "jd_et_cert_idcard", id + "10X98765432".charAt(sum % 11));
        click(a, "jd_bt_cert_submit");
        assertEquals("请输入真实姓名！", ShadowToast.getTextOfLatestToast());
        type(a, "jd_et_cert_name", "张三");
        // Sixteen characters fail the format check, which answers at once.
        type(a, "jd_et_cert_idcard", "1101051990030712");
        click(a, "jd_bt_cert_submit");
        assertEquals("身份证号码格式有误！", ShadowToast.getTextOfLatestToast());
        // Adding one to the sum picks the neighbouring table entry, giving an eighteen-character
        // number with the wrong check character; its rejection arrives asynchronously, and the
        // activity stays open.
        type(a, "jd_et_cert_idcard", id + "10X98765432".charAt((sum + 1) % 11));
        click(a, "jd_bt_cert_submit");
        waitForToast("身份证号码有误");
        assertFalse(a.isFinishing());

        type(a, "jd_et_cert_idcard", id + "10X98765432".charAt(sum % 11));
        click(a, "jd_bt_cert_submit");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertTrue(PlatformServer.accountByToken(token).certified);
        assertEquals("张三", PlatformServer.accountByToken(token).realName);
        // The name, format and check-character toasts, plus exactly one more from the accepted
        // submit.
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void phoneIsBoundBySmsCode() throws Exception {
        String token = token(false);
        SpUtils.getInstance(game).putString("token", token);
        final BandPhoneActivity a = Robolectric.buildActivity(BandPhoneActivity.class).setup().get();
        type(a, "jd_et_band_phone", "2345");
        click(a, "jd_bt_band_code");
        assertEquals("手机格式有误！", ShadowToast.getTextOfLatestToast());
        // "13" plus a number from 100000000 to 999999999 gives eleven digits starting with 1, and
        // a different phone on each run.
        String phone = "13" + (100000000 + (int) (Math.random() * 9e8));
        type(a, "jd_et_band_phone", phone);
        click(a, "jd_bt_band_code");
        waitForToast("验证码已发送");
        // Appending a digit makes a code that cannot match the one sent.
        type(a, "jd_et_band_code", PlatformServer.smsCode(phone) + "1");
        click(a, "jd_bt_band_submit");
        waitForToast("验证码错误");
        assertEquals("", PlatformServer.accountByToken(token).phone);

        type(a, "jd_et_band_code", PlatformServer.smsCode(phone));
        click(a, "jd_bt_band_submit");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals(phone, PlatformServer.accountByToken(token).phone);
    }

    private static Callable<Boolean> playMarkAfter(final String username, final long time) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Long mark = PlatformTestControl.playMark(username);
                // True once a play mark exists at or after time, so an older mark from an earlier
                // login does not count.
                return mark != null && mark >= time;
            }
        };
    }

    @Test
    public void loginStartsThePlayTimeChecks() throws Exception {
        final List<JSONObject> answers = new ArrayList<>();
        SDKListener listener = new SDKListener() {
            public void onComplete(JSONObject jsonObject) {
                answers.add(jsonObject);
            }
        };
        JDSDK.init(game, new SDKListener() {
            public void onComplete(JSONObject jsonObject) {
            }
        });
        // Taken before the login, so the wait below accepts only a mark that this login set.
        long before = System.currentTimeMillis();
        JDSDK.Login(listener);
        waitFor(playMarkAfter(CHANNEL_ACCOUNT, before));
        assertEquals(JDSDK.LOGIN_SUCCESS, answers.get(0).getInt("code"));
        Long started = PlatformTestControl.playMark(CHANNEL_ACCOUNT);
        // The sleep lets work on other threads finish; later(1) then runs whatever that work
        // posted to the main looper.
        Thread.sleep(300);
        later(1);

        // The channel answers the next login with code 5, and JDSDK reports the failure right
        // away.
        ChannelTestControl.nextLoginCode(5);
        JDSDK.Login(listener);
        assertEquals(JDSDK.LOGIN_FAILURE, answers.get(1).getInt("code"));
        Thread.sleep(300);
        later(1);
        // A failed login does not restart the play-time checks, so the mark from the first login
        // stays.
        assertEquals(started, PlatformTestControl.playMark(CHANNEL_ACCOUNT));
        heartbeat.end();
        later(5 * 60); // the login's tip: a real-named account without a phone gets it
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void guestTrialEndsInCertification() throws Exception {
        String token = token(false);
        JSONObject login = new JSONObject().put("result", new JSONObject().put("access_token", token));
        heartbeat.start(game, login);
        waitForTimer();
        // Nine minutes in, no screen has been started; one more minute starts the real-name form.
        later(9 * 60);
        assertNull(shadowOf(game).getNextStartedActivity());
        later(60);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), started.getComponent().getClassName());
        // The intent carries isDisplay 1 and the full login JSON text.
        assertEquals(1, started.getIntExtra("isDisplay", 0));
        assertEquals(login.toString(), started.getStringExtra("loginJson"));
        waitForPlayed(token, 0);

        long played = PlatformServer.accountByToken(token).playedMillis;
        // A few milliseconds pass so that end() has more play time to report than was already
        // recorded.
        Thread.sleep(5);
        heartbeat.end();
        waitForPlayed(token, played);
    }

    @Test
    public void adultKeepsAliveInFiveMinuteCycles() throws Exception {
        String token = token(true);
        JSONObject login = new JSONObject().put("result", new JSONObject().put("access_token", token));
        heartbeat.start(game, login);
        waitForTimer();
        // Four minutes in, nothing has been reported; the report comes at the fifth minute.
        later(4 * 60);
        Thread.sleep(300);
        assertEquals(0, PlatformServer.accountByToken(token).playedMillis);
        later(60);
        waitForPlayed(token, 0);
        // After the report another timer is queued, and no screen has been started for this
        // account.
        waitForTimer();
        assertNull(shadowOf(game).getNextStartedActivity());
        long before = System.currentTimeMillis();
        heartbeat.start(game, login); // a re-login while the keep-alive runs
        // The repeated start records a new play mark under the account's username.
        waitFor(playMarkAfter(PlatformServer.accountByToken(token).username, before));
        Thread.sleep(300);
        later(1);
        heartbeat.end();
        // end() leaves no task queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void tipPopupAfterTheSessionTime() throws Exception {
        String action = "https://api.sdk-platform.example/float/page.php?key=user&data=";
        // Stored as user_action; tapping the tip opens this exact text in FloatBallActivity.
        SpUtils.getInstance(game).putString("user_action", action);
        // The account has a phone but no real name, and timing starts through beginTiming with no
        // token in the JSON.
        heartbeat.beginTiming(game, new JSONObject("{\"result\":{\"phone\":\"13800000000\",\"is_certificate\":0}}"));
        // The tip appears between 299 and 301 seconds after timing starts.
        later(299);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        later(2);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        later(1.5);
        TextView text = (TextView) popup.getContentView().findViewById(ResourceUtils.getId(game, "tv_zh"));
        assertEquals("完善账号 9", text.getText().toString());
        text.performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(FloatBallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getStringExtra("action"));
        assertFalse(popup.isShowing());

        later(30 * 60);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(ResourceUtils.getId(game, "iv_toast_close")).performClick();
        assertFalse(popup.isShowing());
        // Restarting timing and stopping it at once means no tip shows in the next ten minutes.
        heartbeat.beginTiming(game, new JSONObject("{\"result\":{\"phone\":\"\",\"is_certificate\":0}}"));
        heartbeat.stopTimer();
        later(10 * 60);
        assertFalse(popup.isShowing());
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // A tip shown for a new activity is built on that activity's context, not the first game
        // activity's.
        ToastPopup.show(next);
        assertSame(next, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getContext());
    }
}
