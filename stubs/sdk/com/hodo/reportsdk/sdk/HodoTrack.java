/*
 * Reads the IMEI (giving "" on null or any exception) and the Android ID (giving "" on null).
 * getOAID returns a value that stays "". Each init and report call appends its name and arguments,
 * colon-joined, to the static events list.
 */
package com.hodo.reportsdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the tracking SDK (its maker's code cannot be had here): it reads this device's ids
 * where Android gives them, and keeps every report it gets in events, as "name:value:...".
 */
public class HodoTrack {
    public static final List<String> events = new ArrayList<>();
    private static String oaid = "";

    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOAID() {
        return oaid;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static void initOaid(Application application) {
        events.add("initOaid:" + application.getPackageName());
    }

    public static void initReport(Activity activity, String reportAppKey, String appKey) {
        events.add("initReport:" + reportAppKey + ":" + appKey);
    }

    public static void loginReport(Activity activity, String userId) {
        events.add("loginReport:" + userId);
    }

    public static void resgisterReport(Activity activity, String userId) {
        events.add("resgisterReport:" + userId);
    }

    public static void startpayReport(Activity activity, String price, String orderId, String rechargeType) {
        events.add("startpayReport:" + price + ":" + orderId + ":" + rechargeType);
    }

    public static void paymentReport(Activity activity, String price, String orderId, String rechargeType) {
        events.add("paymentReport:" + price + ":" + orderId + ":" + rechargeType);
    }

    public static void onRequestPermissionsResult(Activity activity, int[] grantResults) {
        events.add("onRequestPermissionsResult:" + grantResults.length);
    }
}
