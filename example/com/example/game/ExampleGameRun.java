package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com._65.sdk.plugin._65Pay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import platform.PlatformServer;

/**
 * Runs the example game under Robolectric (Android's part) against the stand-ins of stubs/: the
 * platform server, the channel SDK and the tracking SDK. Not a test: `mvn -Pexample test` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    /** Lets the SDK's network answers arrive and the main looper run them, for a while. */
    private static void play(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        PlatformServer.start();
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        play(3000);
        System.out.println("[run] the channel's pay screen returns to the game: " + _65Pay.getInstance().lastParams);
        game.pause().resume();
        play(2000);
        game.get().quit();
        play(500);
    }
}
