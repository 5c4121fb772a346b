/*
 * Singleton that forwards SDK events to HodoTrack. initReport sets up OAID from the Application,
 * and initTracking reads the "ReportAppKey" manifest meta-data and passes it along with the game's
 * appKey. The remaining methods relay login, register, order-start and payment events unchanged,
 * apart from turning the price into text.
 */
package com.eldevex.jdsdk.report;

import android.app.Activity;
import android.app.Application;

import com.hodo.reportsdk.sdk.HodoTrack;
import com.eldevex.jdsdk.util.ManifestUtil;

public class JDGameTracking {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile JDGameTracking INSTANCE;

    public static JDGameTracking getInstance() {
        if (INSTANCE == null) {
            synchronized (JDGameTracking.class) {
                if (INSTANCE == null) {
                    INSTANCE = new JDGameTracking();
                }
            }
        }
        return INSTANCE;
    }

    public void initReport(Application application) {
        HodoTrack.initOaid(application);
    }

    public void initTracking(Activity activity, String appKey) {
        String reportAppKey = ManifestUtil.getMetaData(activity, "ReportAppKey");
        HodoTrack.initReport(activity, reportAppKey, appKey);
    }

    public void loginTracking(Activity activity, String userId) {
        HodoTrack.loginReport(activity, userId);
    }
    
    /**
     * The price reaches HodoTrack as String.valueOf(float), e.g. 6f becomes "6.0", and it is
     * passed before the order id.
     */
    public  void orderTracking(Activity activity, String orderId, float price, String recharge_type){
    	HodoTrack.startpayReport(activity,String.valueOf(price),orderId,recharge_type);
    }
    public  void  paymentTracking(Activity activity, String orderId, float price, String recharge_type){
        HodoTrack.paymentReport(activity,String.valueOf(price),orderId,recharge_type);
    }

    public void registerTracking(Activity activity, String userId) {
        HodoTrack.resgisterReport(activity, userId);
    }
}
