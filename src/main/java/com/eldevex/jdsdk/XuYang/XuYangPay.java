/*
 * Starts a payment in two steps. createOrder first shows a progress dialog with a 30-second
 * timeout and sends the order details, with the platform token saved at login, to the order/create
 * endpoint. The answer and the dialog go to OrderResponseCallback. When that callback reports a
 * created order through onOrderCreated, the channel payment is launched via JDSDK.XuYangPay using
 * the order number from the platform's answer.
 */
package com.eldevex.jdsdk.XuYang;

import android.app.Activity;
import android.util.Log;

import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.OrderResponseCallback;
import com.eldevex.jdsdk.activity.CoolProgressBarDialog;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.util.HttpUtils;
import com.eldevex.jdsdk.util.ManifestUtil;
import com.eldevex.jdsdk.util.SpUtils;
import com.eldevex.jdsdk.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 到平台创建订单，成功后用平台订单号拉起渠道支付
 */
public class XuYangPay {
    private static XuYangPay instance;

    /**
     * Created on first use; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized XuYangPay getInstance() {
        if (instance == null) {
            instance = new XuYangPay();
        }
        return instance;
    }

    public void createOrder(final Activity activity, final int amount, String order_no, final String name,
                            final String description, String partner, String vip, String role,
                            String serverId, SDKListener listener) {
        // The dialog is also handed to OrderResponseCallback below; when 30000 ms pass, this
        // listener only shows a timeout toast.
        final CoolProgressBarDialog dialog = CoolProgressBarDialog.createMsgProgressDialog(activity, "正在创建订单......", 30000, new CoolProgressBarDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CoolProgressBarDialog dialog) {
                ToastUtils.showShort(activity, "连接超时,请检查下网络!");
            }
        });
        String url = "";
        try {
            // The token is read from SpUtils under "token", which XuYangAuth.checkLogin stores.
            // String fields are URL-encoded, while the amount and the manifest ids are appended as
            // they are.
            url = "https://api.sdk-platform.example/index.php?r=order/create&access_token="
                    + URLEncoder.encode(SpUtils.getInstance(activity).getString("token"), "utf-8")
                    + "&amount=" + amount
                    + "&cp_order_no=" + URLEncoder.encode(order_no, "utf-8")
                    + "&name=" + URLEncoder.encode(name, "utf-8")
                    + "&description=" + URLEncoder.encode(description, "utf-8")
                    + "&partner=" + URLEncoder.encode(partner, "utf-8")
                    + "&vip=" + URLEncoder.encode(vip, "utf-8")
                    + "&role=" + URLEncoder.encode(role, "utf-8")
                    + "&server_id=" + URLEncoder.encode(serverId, "utf-8")
                    + "&game_id=" + ManifestUtil.getMetaData(activity, "JDAppId")
                    + "&package_id=" + ManifestUtil.getMetaData(activity, "JDChannelId");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("JDSDK", "创建订单：" + order_no);
        HttpUtils.getAsync(url, new OrderResponseCallback(new JDSDK.OrderCallback() {
            @Override
            public void onOrderCreated(String order_no, String session) {
                // Here order_no is the callback's parameter, which shadows the game's order
                // number; amount, name and description are still the caller's values.
                JDSDK.XuYangPay(activity, amount, order_no, name, description);
            }
        }, dialog));
    }
}
