/*
 * Walks one login through the float ball. init fills the menu's icon group, a failed channel login
 * shows no ball and a successful one does, and then taps, timers and a drag move the display
 * between the ball, the menu and the edge tab. The windows are read back from Robolectric's record
 * of views added to the activity's WindowManager.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com._65.sdk.plugin.ChannelTestControl;
import com.eldevex.jdsdk.activity.FloatBallActivity;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.widget.BigFloatView;
import com.eldevex.jdsdk.widget.FloatWindowManager;
import com.eldevex.jdsdk.widget.HideFloatView;
import com.eldevex.jdsdk.widget.SmallFloatView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import platform.PlatformServer;

/** Job 17: the float ball that a login shows, with init's icons, its taps and drags. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private Activity activity;

    /**
     * Returns the last view of the given class among those added to the activity's window manager,
     * or null when there is none.
     */
    private View only(Class<?> type) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View found = null;
        for (View v : views) {
            if (type.isInstance(v)) {
                found = v;
            }
        }
        return found;
    }

    private void touch(View v, int action, float x, float y) {
        // Down time and event time are both now and the meta state is 0; the event goes straight
        // to the view's onTouchEvent, without dispatch.
        v.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private void later(int seconds) {
        // Advances the paused main looper by whole seconds, running the timers that fall due.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void ballMenuAndEdgeTab() throws Exception {
        TestSupport.forgetEarlierLogins();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformServer.start();
        final List<JSONObject> answers = new ArrayList<>();
        SDKListener listener = new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                answers.add(jsonObject);
            }
        };
        JDSDK.init(activity, new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
            }
        });
        // Waits until init's background request has stored a group containing gift, which the
        // menu's icons come from.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SpUtils.getInstance(activity).getString("group").contains("gift");
            }
        });
        ChannelTestControl.nextLoginCode(5);
        JDSDK.Login(listener);
        assertEquals(JDSDK.LOGIN_FAILURE, answers.get(0).getInt("code"));
        assertEquals(null, only(SmallFloatView.class));
        JDSDK.Login(listener);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() == 2;
            }
        });
        assertEquals(JDSDK.LOGIN_SUCCESS, answers.get(1).getInt("code"));
        View ball = only(SmallFloatView.class);
        // A down and an up at the same point count as a tap, which swaps the ball for the menu.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        View menu = only(BigFloatView.class);
        assertEquals(null, only(SmallFloatView.class));
        ViewGroup icons = (ViewGroup) menu.findViewById(ResourceUtils.getId(activity, "image_layout_top"));
        // Three icons come from init's group, and the second opens the gift page in
        // FloatBallActivity.
        assertEquals(3, icons.getChildCount());
        icons.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloatBallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://api.sdk-platform.example/float/page.php?key=gift&data=", started.getStringExtra("action"));

        // Four idle seconds close the menu and bring the ball back.
        later(4);
        assertEquals(null, only(BigFloatView.class));
        ball = only(SmallFloatView.class);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // After the drag to x 900, the release leaves the ball at screenWidth - 10, checked both
        // in floatX, to within 0.5, and in the window's layout params.
        touch(ball, MotionEvent.ACTION_MOVE, 900, 300);
        touch(ball, MotionEvent.ACTION_UP, 900, 300);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth - 10, FloatWindowManager.floatX, 0.5);
        assertEquals(screenWidth - 10, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);

        // Four more idle seconds turn the ball into the edge tab, state 3.
        later(4);
        View tab = only(HideFloatView.class);
        assertEquals(3, FloatWindowManager.state);
        assertEquals(null, only(SmallFloatView.class));
        tab.findViewById(ResourceUtils.getId(activity, "game_hide_float_iv")).performClick();
        assertTrue(only(BigFloatView.class) != null);
        assertEquals(null, only(HideFloatView.class));
    }
}
