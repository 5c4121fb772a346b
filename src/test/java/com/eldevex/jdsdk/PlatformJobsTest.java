/*
 * Runs JDSDK's platform calls end to end under Robolectric against PlatformServer: init, channel
 * login, role reports and renaming, payment with its order check on resume, and the refusals
 * before payment. Each test starts the server and a game activity and sets the JDAppId meta-data
 * to 1001, an id the platform accepts. Switching it to 9999 makes the platform refuse the game.
 * Every answer from JDSDK goes through one listener into a shared list, and the tests wait on its
 * size because requests finish off the test thread. login() and newAccount() put the SDK into a
 * logged-in state by saving the token that later calls read from SpUtils.
 */
package com.eldevex.jdsdk;

import static com.eldevex.jdsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com._65.sdk.plugin._65Pay;
import com._65.sdk.plugin._65User;
import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.LoginDialog;
import com.eldevex.jdsdk.activity.TipsActivity;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.report.ChangePlayerName;
import com.eldevex.jdsdk.util.DeviceFingerprint;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platform.PlatformServer;
import platform.PlatformTestControl;

/** Jobs 1, 2, 5, 6 and 7: JDSDK's calls that talk to the platform, end to end. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    /**
     * One Random shared by name(), for usernames, role ids and order ids that differ between runs.
     */
    private static final Random random = new Random();
    private Activity game;
    /**
     * Answers in arrival order; payThenTheOrderCheckOnResume relies on this order to read answers
     * by index.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private final SDKListener listener = new SDKListener() {
        @Override
        public void onComplete(JSONObject jsonObject) {
            answers.add(jsonObject);
        }
    };

    /**
     * Waits for a total count rather than a new answer, so callers pass the count they expect
     * after their call, such as before + 1.
     */
    private Callable<Boolean> answered(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() >= count;
            }
        };
    }

    @Before
    public void startGame() {
        PlatformServer.start();
        // Static fields outlive a single test, so the login listener is reset before each one.
        JDSDK.loginListener = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        setAppId("1001");
    }

    private void setAppId(String appId) {
        // Writes JDAppId straight into the package info that Robolectric holds, so a test can
        // switch between 1001 and 9999 at any point.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.eldevex.jdsdk").applicationInfo.metaData.putString("JDAppId", appId);
    }

    /** Init, then the channel login through the platform: the listener's answers are cleared after. */
    private String login() throws Exception {
        // Init gets a listener that ignores its answer, so only Login's answer lands in the list;
        // the list is then cleared before the token is returned.
        JDSDK.init(game, new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
            }
        });
        JDSDK.Login(listener);
        waitFor(answered(1));
        assertEquals(JDSDK.LOGIN_SUCCESS, answers.get(0).getInt("code"));
        answers.clear();
        return SpUtils.getInstance(game).getString("token");
    }

    /** A new account without real name, registered from this device; its token is saved as the SDK's. */
    private String newAccount(String username) throws Exception {
        // Registers with this device's fingerprint as identif, then authorizes with the same
        // password to get a token that is saved as the SDK's own.
        HttpUtils.httpGet("http://api.sdk-service.example/index.php?r=user/register&username=" + username
                + "&password=pw123456&game_id=1001&package_id=2001&identif=" + DeviceFingerprint.getDeviceId());
        JSONObject login = new JSONObject(HttpUtils.httpGet("http://api.sdk-service.example/index.php?r=auth/authorize&username="
                + username + "&password=pw123456&game_id=1001&package_id=2001"));
        String token = login.getJSONObject("result").getString("access_token");
        SpUtils.getInstance(game).putString("token", token);
        return token;
    }

    private String name() {
        // Adds 100000000 to a value below 900000000, so the number always has 9 digits: "t" plus
        // 100000000 to 999999999.
        return "t" + (100000000 + random.nextInt(900000000));
    }

    @Test
    public void initStoresTheGameSetting() throws Exception {
        String username = name();
        newAccount(username);
        // Cleared so the wait below sees only the report event of this init.
        HodoTrack.events.clear();
        JDSDK.init(game, listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HodoTrack.events.contains("initReport:sample_report_key:2001");
            }
        });
        assertEquals("success", answers.get(0).getString("message"));
        SpUtils sp = SpUtils.getInstance(game);
        assertEquals("800012345", sp.getString("kf"));
        assertEquals("020-55501234", sp.getString("kf_phone"));
        assertTrue(sp.getString("home").endsWith("home.png") && sp.getString("home_right").endsWith("home_right.png"));
        assertTrue(sp.getString("home_left").endsWith("home_left.png"));
        assertEquals(3, new JSONArray(sp.getString("group")).length());
        assertEquals("https://api.sdk-platform.example/float/page.php?key=user&data=", sp.getString("user_action"));
        // The account registered from this device must appear in the saved username list after
        // init.
        assertTrue(LoginDialog.listUsername.contains(username));

        answers.clear();
        // With an id the platform does not know, init shows a refusal dialog and must not answer
        // the listener at all.
        setAppId("9999");
        JDSDK.init(game, listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("游戏不存在", ((TextView) refusal.findViewById(ResourceUtils.getId(game, "jd_tv_message"))).getText().toString());
        assertTrue(answers.isEmpty());

        setAppId("1001");
        // With the server down, init answers "fail" and shows a toast with the code -500.
        PlatformServer.stop();
        try {
            JDSDK.init(game, listener);
            waitFor(answered(1));
        } finally {
            PlatformServer.start();
        }
        assertEquals("fail", answers.get(0).getString("message"));
        assertEquals("请求失败[-500]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelLoginIsCheckedByThePlatform() throws Exception {
        String token = login();
        assertEquals(_65User.STAND_IN_UID, PlatformServer.accountByToken(token).channelUid);

        // Login, too, goes through the platform, so an unknown app id makes it report
        // LOGIN_FAILURE with the platform's message.
        setAppId("9999");
        JDSDK.Login(listener);
        waitFor(answered(1));
        assertEquals(JDSDK.LOGIN_FAILURE, answers.get(0).getInt("code"));
        assertEquals("游戏不存在", answers.get(0).getString("message"));
    }

    @Test
    public void roleReportsAndRenameReachThePlatform() throws Exception {
        login();
        final String roleId = name();
        // LoginReport stores the VIP and player levels in SpUtils and passes the role to the
        // channel as dataType=3.
        JDSDK.LoginReport(roleId, "勇者", "12", "7", "七区", "5", 100, 0, "帮派");
        assertEquals("5", SpUtils.getInstance(game).getString("vip_level"));
        assertEquals("12", SpUtils.getInstance(game).getString("player_level"));
        assertTrue(_65User.getInstance().lastExtraData.toString().contains("dataType=3, roleID=" + roleId + ", roleName=勇者, roleLevel=12, serverID=7, serverName=七区"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlatformServer.role("7", roleId) != null;
            }
        });
        // The platform records the role under server 7 with route "login".
        assertEquals("login", PlatformServer.role("7", roleId).route);

        final String newRole = name();
        // Role creation goes to the channel as dataType=2, and a level-up as dataType=4, with the
        // level raised to 13.
        JDSDK.CreateRoleReport(newRole, "7", "七区", "新角色");
        assertTrue(_65User.getInstance().lastExtraData.toString().contains("dataType=2, roleID=" + newRole + ", roleName=新角色"));
        JDSDK.UpGradeReport(roleId, "7", "13");
        assertEquals("13", SpUtils.getInstance(game).getString("player_level"));
        assertTrue(_65User.getInstance().lastExtraData.toString().contains("dataType=4, roleID=" + roleId + ", roleName=勇者, roleLevel=13"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlatformServer.role("7", newRole) != null && "13".equals(PlatformServer.role("7", roleId).playerLevel);
            }
        });
        assertEquals("新角色", PlatformServer.role("7", newRole).playerName);

        // A rename sets ChangePlayerName.isRename, stores roleName, and the platform marks the
        // role with route "rename".
        JDSDK.ChangePlayerName("user", roleId, "改名者");
        assertTrue(ChangePlayerName.isRename);
        assertEquals("改名者", SpUtils.getInstance(game).getString("roleName"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "改名者".equals(PlatformServer.role("7", roleId).playerName);
            }
        });
        assertEquals("rename", PlatformServer.role("7", roleId).route);
    }

    private String pay(double amount) throws Exception {
        // Counts answers before the order, so the wait works however many answers earlier calls
        // left.
        int before = answers.size();
        JDSDK.order(amount, "cp" + name(), "60元宝", "60个元宝", "", "5", "勇者", "7", listener);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(answered(before + 1));
        assertFalse(loading.isShowing());
        // Reads the platform's order number, JD followed by digits, from the parameters last
        // passed to the channel's pay call.
        Matcher order = Pattern.compile("orderID=(JD\\d+)").matcher(_65Pay.getInstance().lastParams.toString());
        assertTrue(order.find());
        return order.group(1);
    }

    @Test
    public void payThenTheOrderCheckOnResume() throws Exception {
        login();
        JDSDK.LoginReport(name(), "勇者", "12", "7", "七区", "5", 100, 0, "帮派");
        // An amount of 6.9 must reach the channel as price=6; the pay call's own answer is "fail".
        String orderNo = pay(6.9);
        assertEquals("fail", answers.get(0).getString("message"));
        assertTrue(_65Pay.getInstance().lastParams.toString().contains("price=6, productName=60元宝, productDesc=60个元宝"));
        assertTrue(_65Pay.getInstance().lastParams.toString().contains("roleLevel=12, roleName=勇者, serverId=7, serverName=七区, vip=5"));
        // Resume checks the open order and answers "fail" with its order_no while it is unpaid.
        JDSDK.Resume();
        waitFor(answered(2));
        assertEquals("fail", answers.get(1).getString("message"));
        assertEquals(orderNo, answers.get(1).getJSONObject("result").getString("order_no"));

        orderNo = pay(30);
        // Once the order is marked paid, the next Resume answers "success" as the fourth answer.
        PlatformTestControl.markPaid(orderNo);
        JDSDK.Resume();
        waitFor(answered(4));
        assertEquals("success", answers.get(3).getString("message"));
        // A further Resume after the success must add no answer; sleeping 300 ms and then idling
        // gives a stray one time to arrive.
        JDSDK.Resume();
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(4, answers.size());
    }

    private Intent started() throws Exception {
        // A one-element array lets the anonymous Callable hand back the intent;
        // getNextStartedActivity removes the intent it returns from the queue.
        final Intent[] intent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = shadowOf(game).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return intent[0];
    }

    /** An 18-digit ID number with its check digit, born on that date. */
    private static String idNumber(String birth) {
        // Builds 17 digits: 110101, the birth string and 123. Each digit is weighted, and the sum
        // mod 11 picks the check character. For birth 20150101 the sum is 86, 86 % 11 = 9, and
        // index 9 of "10X98765432" is '3', giving 110101201501011233.
        String body = "110101" + birth + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    @Test
    public void payRefusals() throws Exception {
        JDSDK.init(game, listener);
        String token = newAccount(name());
        // An account without real-name data cannot pay: the order starts CertificationActivity
        // with isDisplay 2.
        JDSDK.order(6, "cp1", "60元宝", "60个元宝", "", "5", "勇者", "7", listener);
        Intent certification = started();
        assertEquals(CertificationActivity.class.getName(), certification.getComponent().getClassName());
        assertEquals(2, certification.getIntExtra("isDisplay", 0));

        // Real-name data with a birth date of 20150101 is added; an order of 100 then starts
        // TipsActivity with isDisplay false.
        HttpUtils.httpGet("http://api.sdk-service.example/index.php?r=user/certification&access_token=" + token
                + "&real_name=%E5%B0%8F%E6%98%8E&id_card=" + idNumber("20150101"));
        JDSDK.order(100, "cp2", "元宝", "元宝", "", "5", "勇者", "7", listener);
        Intent tips = started();
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        assertFalse(tips.getBooleanExtra("isDisplay", true));

        // An order of 0 closes its loading dialog and shows another dialog in its place.
        JDSDK.order(0, "cp3", "元宝", "元宝", "", "5", "勇者", "7", listener);
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != loading;
            }
        });
        assertFalse(loading.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
