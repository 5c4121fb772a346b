/*
 * Handles the create-order HTTP reply. Code 1 passes order_no and session from the result object
 * to the OrderCallback on the UI thread and closes the progress dialog. Codes 7000001 and 7000002
 * open CertificationActivity or TipsActivity and close the dialog. Any other code, and any reply
 * that fails to parse, goes to ErrorHandler together with the dialog. JDSDK.mActivity must already
 * be set by JDSDK.init.
 */
package com.eldevex.jdsdk;

import android.content.Intent;
import android.util.Log;

import com.eldevex.jdsdk.activity.CertificationActivity;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.activity.TipsActivity;
import com.eldevex.jdsdk.util.ErrorHandler;
import com.eldevex.jdsdk.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单的回调
 */
public final class OrderResponseCallback implements HttpUtils.HttpCallback {
    /**
     * The dialog is closed on each path, either here directly or inside ErrorHandler.
     */
    final JDSDK.OrderCallback orderCallback;
    final CoolProgressBarDialog dialog;

    public OrderResponseCallback(JDSDK.OrderCallback orderCallback, CoolProgressBarDialog dialog) {
        this.orderCallback = orderCallback;
        this.dialog = dialog;
    }

    @Override
    public void onResult(String result) {

       try {
            final JSONObject json = new JSONObject(result);

            Log.d("JDSDK", "startUpJsonObject："+json.toString());

            int code=json.getInt("code");
            if (code==1) {
                // The result fields are read inside the UI Runnable. If result, order_no or
                // session is missing, that exception is caught there, so neither the callback runs
                // nor the dialog closes.
                JDSDK.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String order_no=json.getJSONObject("result").getString("order_no");
                            String session=json.getJSONObject("result").getString("session");
                            orderCallback.onOrderCreated(order_no, session);
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }else if (code==7000001){

                Intent intent=new Intent(JDSDK.mActivity, CertificationActivity.class);
                // isDisplay is an int here but a boolean for TipsActivity below, so each receiving
                // activity must read it with the matching type.
                intent.putExtra("isDisplay",2);
                JDSDK.mActivity.startActivity(intent);
                dialog.dismiss();

            }else if (code==7000002){
                Intent intent=new Intent(JDSDK.mActivity, TipsActivity.class);
                intent.putExtra("isDisplay",false);
                JDSDK.mActivity.startActivity(intent);
                dialog.dismiss();

            }else {
                // ErrorHandler gets the whole reply, so it can read its code and message.
                ErrorHandler.handleError(dialog,JDSDK.mActivity,json);
            }


        } catch (Exception e) {
            // An empty or unparseable reply closes the dialog with a failure message; no order
            // callback is sent.
            e.printStackTrace();
            ErrorHandler.handleError(dialog, JDSDK.mActivity, new JSONObject());
        }
    }
}
