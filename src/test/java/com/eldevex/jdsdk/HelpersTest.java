/*
 * Checks that the tracking wrapper's calls arrive in order, that a single updating toast is
 * reused, and that Base64 decode undoes encode for several lengths.
 */
package com.eldevex.jdsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Toast;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.report.JDGameTracking;
import com.eldevex.jdsdk.util.Base64;
import com.eldevex.jdsdk.util.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 20 and 21: tracking reaches the tracking SDK; helpers nothing else calls. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void trackingReachesTheTrackingSdkWithTheValuesGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // HodoTrack records each call it receives as a string; clearing the list keeps only this
        // test's calls.
        HodoTrack.events.clear();
        JDGameTracking tracking = JDGameTracking.getInstance();
        tracking.initReport(RuntimeEnvironment.getApplication());
        tracking.initTracking(activity, "2001");
        tracking.loginTracking(activity, "u1");
        tracking.orderTracking(activity, "o1", 6, "alipay");
        tracking.paymentTracking(activity, "o1", 6, "alipay");
        tracking.registerTracking(activity, "u2");
        // Six calls give six events in the same order, and the int amount 6 is recorded as 6.0.
        assertEquals(Arrays.asList("initOaid:com.eldevex.jdsdk", "initReport:sample_report_key:2001", "loginReport:u1",
                "startpayReport:6.0:o1:alipay", "paymentReport:6.0:o1:alipay", "resgisterReport:u2"), HodoTrack.events);
    }

    @Test
    public void updatingToastIsReused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtils.showUpdatingToast(activity, "第一条");
        Toast first = ShadowToast.getLatestToast();
        ToastUtils.showUpdatingToast(activity, "第二条");
        // The second call reuses the first Toast object and only changes its text.
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("第二条", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void base64DecodeGivesBackWhatEncodeMade() {
        // Lengths 0 to 3 cover every remainder of the length modulo 3, which decides the padding,
        // and 100 bytes tests a longer input.
        for (int length : new int[]{0, 1, 2, 3, 100}) {
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                // i * 37 - 128 spreads the values over negative and positive bytes: -128 for i = 0
                // and 20 for i = 4.
                bytes[i] = (byte) (i * 37 - 128);
            }
            String encoded = Base64.encode(bytes);
            assertArrayEquals(bytes, Base64.decode(encoded));
            // Only the 100-byte input must contain a space in its encoded form.
            assertTrue(length < 50 || encoded.contains(" "));
        }
    }
}
