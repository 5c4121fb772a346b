package com.eldevex.jdsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.eldevex.jdsdk.util.HeartbeatManager;
import com.eldevex.jdsdk.util.ResourceUtils;
import com.eldevex.jdsdk.util.ToastPopup;
import com.eldevex.jdsdk.widget.FloatWindowManager;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helpers: views by name, and waiting for answers that arrive on other threads. */
final class TestSupport {

    static View view(Activity activity, String name) {
        return activity.findViewById(ResourceUtils.getId(activity, name));
    }

    static void click(Activity activity, String name) {
        view(activity, name).performClick();
    }

    /**
     * Each test has a new game activity, but the float windows, HeartbeatManager and the tip popup
     * are kept for the process: forget what an earlier test's login left in them.
     */
    static void forgetEarlierLogins() throws Exception {
        for (String window : new String[] {"smallWindow", "bigWindow", "hideWindow"}) {
            set(FloatWindowManager.class, window, null);
        }
        FloatWindowManager.state = 1;
        set(HeartbeatManager.class, "instance", new HeartbeatManager());
        set(ToastPopup.class, "popupWindow", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds: answers
     * come on HttpUtils's threads and some are posted with a delay.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer in 10 s");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
