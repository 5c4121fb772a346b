/*
 * Runs JDSDK against the _65 channel classes, adding every answer JDSDK sends to the shared
 * listener to answers. Each test starts with no login listener and a fresh init on a new activity.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com._65.sdk._65SDK;
import com._65.sdk.plugin.ChannelTestControl;
import com._65.sdk.plugin._65User;
import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.listener.SDKListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3, 4, 8 and 9: the channel SDK's answers through JDSDK, no platform needed. */
@RunWith(RobolectricTestRunner.class)
public class JDSDKChannelTest {
    private final List<JSONObject> answers = new ArrayList<>();
    private final SDKListener listener = new SDKListener() {
        @Override
        public void onComplete(JSONObject jsonObject) {
            answers.add(jsonObject);
        }
    };

    @Before
    public void initSdk() {
        // Cleared so a listener from an earlier test cannot receive this test's answers.
        JDSDK.loginListener = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JDSDK.init(activity, new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
            }
        });
    }

    @Test
    public void logoutAnswersCode5() throws Exception {
        JDSDK.logoutListener = null;
        // The channel reports a logout while JDSDK has no logout listener; the later logout call
        // still answers synchronously, with code 5.
        _65SDK.getInstance().getListener().onLogoutResult(8, "logout success"); // from the channel's own window
        JDSDK.logout(listener);
        assertEquals(5, answers.get(0).getInt("code"));
    }

    @Test
    public void channelLoginFailureThenSwitchAccount() throws Exception {
        ChannelTestControl.nextLoginCode(5);
        JDSDK.Login(listener);
        assertEquals(JDSDK.LOGIN_FAILURE, answers.get(0).getInt("code"));
        JDSDK.LogoutListener(null);
        // LogoutListener answers through the listener that Login registered, as the second entry
        // of the same list.
        assertEquals(JDSDK.SWITCH_ACCOUNT_SUCCESS, answers.get(1).getInt("code"));
        assertEquals("logout", answers.get(1).getString("message"));
    }

    @Test
    public void exitAnswersAndEndsTheProcess() throws Exception {
        JDSDK.exit(listener);
        assertEquals("exit", answers.get(0).getString("message"));
        assertEquals("false", answers.get(0).getString("bounced"));
        // exit answers before the process is killed, and Robolectric only records the kill.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // After exit, the back press and the back key together add two answers, the last with
        // bounced true, and onKeyDown returns false.
        JDSDK.onBackPressed();
        assertFalse(JDSDK.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(3, answers.size());
        assertEquals("exit", answers.get(2).getString("message"));
        assertEquals("true", answers.get(2).getString("bounced"));
    }

    @Test
    public void lifecycleAndFloatReachTheChannel() {
        _65SDK.getInstance().calls.clear();
        HodoTrack.events.clear();
        JDSDK.Start();
        JDSDK.Resume();
        JDSDK.Pause();
        JDSDK.Stop();
        JDSDK.Restart();
        JDSDK.NewInstance(new Intent());
        JDSDK.ActivityResult(7, Activity.RESULT_OK, null);
        JDSDK.onConfigurationChanged(new Configuration());
        JDSDK.onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{0});
        JDSDK.Destroy();
        // Resume, Pause and NewInstance each forward two calls; the -1 in onActivityResult:7:-1 is
        // Activity.RESULT_OK.
        assertEquals(Arrays.asList("onStart", "onResume", "onLanuncherResume", "onPause", "onLanuncherPause",
                "onStop", "onRestart", "onNewIntent", "onLanuncherNewIntent", "onActivityResult:7:-1",
                "onConfigurationChanged", "onRequestPermissionsResult:3", "onDestroy"), _65SDK.getInstance().calls);
        // Only the permission result also reaches the tracking SDK.
        assertEquals(Arrays.asList("onRequestPermissionsResult:1"), HodoTrack.events);

        // Showing and hiding the float window toggle the channel's floatShown flag.
        JDSDK.ShowSdkFloatWindow();
        assertTrue(_65User.getInstance().floatShown);
        JDSDK.HideSdkFloatWindow();
        assertFalse(_65User.getInstance().floatShown);
        // Runs whatever these calls posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
