/*
 * Starts an Alipay payment through MobileSecurePayer and turns its result into a PayResultEvent on
 * the default EventBus: 10 for success, 33 for cancel and 11 for failure. The context given to the
 * constructor must be an Activity, because it is cast when paying. alipayId is only stored and
 * returned.
 */
package com.qw.sdk;

import android.app.Activity;
import android.content.Context;

import com.qw.alipay.AlipayResultCallBack;
import com.qw.alipay.MobileSecurePayer;
import com.qw.demo.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;

/**
 * @类描述:AllPay管理类
 */

public class PayControl {

    private static final String TAG = "TwControlAllPay";
    /**
     * Static, so every PayControl instance shares this one lock.
     */
    private static final Object LOCK = new Object();
    private Context mContext;


    private String alipayId = null;

    public PayControl(Context context) {
        mContext = context;
    }

    public String getAlipayId() {
        return alipayId;
    }

    public void setAlipayId(String alipayId) {
        this.alipayId = alipayId;
    }

    public void alipay(final String orderId, final String orderInfo) {
        // Only one thread at a time, across all instances, can start a payment while this lock is
        // held around the pay call.
        synchronized (LOCK) {
            try {
                MobileSecurePayer msp = new MobileSecurePayer();
                msp.pay(orderInfo, (Activity) mContext, new AlipayResultCallBack() {

                    @Override
                    public void paySuccess(int resultCode, String result, String data) {
                        // 成功
                        EventBus.getDefault().post(new PayResultEvent(10, "支付成功"));
                    }

                    @Override
                    public void payCancel(int resultCode, String result, String data) {
                        // 取消
                        EventBus.getDefault().post(new PayResultEvent(33, "支付取消"));
                    }

                    @Override
                    public void payFail(int resultCode, String result, String message) {
                        // 失败
                        EventBus.getDefault().post(new PayResultEvent(11, "orderId " + orderId + ","
                                + message + ", result:" + result));
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a context that is not an Activity, is posted as failure
                // code 11 with the order id and the exception message.
                EventBus.getDefault().post(new PayResultEvent(11, "orderId " + orderId + "," + e.getMessage()));
            }
        }
    }

}
