/*
 * Drives the SDK from the game's side as a chain of answers: onCreate starts init, and each answer
 * goes to a listener built by printer, which prints it with its step name and may start the next
 * step. A successful init starts login, and a successful login reports the role and places an
 * order. The other lifecycle callbacks, plus the activity-result, new-intent, configuration and
 * permission callbacks, each call their superclass first and then the matching JDSDK static
 * method. quit hands exiting to the SDK.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.listener.SDKListener;

import org.json.JSONObject;

/**
 * An example game's activity: it does the game's part and no more. It starts the SDK, logs in,
 * reports its role, buys 6 yuan of gems, forwards its lifecycle and exits through the SDK; each
 * answer its listeners receive is printed.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Builds a listener tagged with what. The tag decides which follow-up step an answer starts,
     * so "pay" and "exit" answers are only printed.
     */
    private SDKListener printer(final String what) {
        return new SDKListener() {
            @Override
            public void onComplete(JSONObject jsonObject) {
                System.out.println("[game] " + what + ": " + jsonObject);
                // Login starts only when the init answer's message is exactly "success"; any other
                // init answer ends the chain here.
                if (what.equals("init") && "success".equals(jsonObject.optString("message"))) {
                    JDSDK.Login(printer("login"));
                } else if (what.equals("login") && jsonObject.optInt("code") == JDSDK.LOGIN_SUCCESS) {
                    // The time argument is the current time divided by 1000, so it is passed in
                    // seconds, not milliseconds.
                    JDSDK.LoginReport("10001", "勇者", "12", "1", "一区", "3", 0, System.currentTimeMillis() / 1000, "无");
                    // The game's order number is "cp" plus the current milliseconds, so calls in
                    // different milliseconds get different numbers; 6 is the amount and both text
                    // fields name 60 gems.
                    JDSDK.order(6, "cp" + System.currentTimeMillis(), "60元宝", "60元宝", "", "3", "勇者", "1", printer("pay"));
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init receives this activity, so it runs only after super.onCreate has set the activity
        // up.
        JDSDK.init(this, printer("init"));
    }

    /** The game's quit button. */
    public void quit() {
        JDSDK.exit(printer("exit"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSDK.Start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JDSDK.Resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JDSDK.Pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        JDSDK.Stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JDSDK.Restart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JDSDK.Destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JDSDK.NewInstance(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JDSDK.ActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JDSDK.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JDSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
