// Stand-in for the outside Alipay SDK wrapper. It pays nothing: it records the order string and answers
// "not paid" (payFail) on the main thread, unless a test has set the next result with setNextResult.
package com.qw.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MobileSecurePayer {
    /** Alipay result codes a test may set: 9000 paid, 6001 cancelled, anything else failed. */
    public static final int RESULT_SUCCESS = 9000;
    public static final int RESULT_CANCEL = 6001;
    public static final int RESULT_FAIL = 4000;

    private static String lastOrderInfo;
    private static int nextResult = RESULT_FAIL;

    /** Test hook: the result the next pay call answers with (then back to RESULT_FAIL). */
    public static synchronized void setNextResult(int resultCode) {
        nextResult = resultCode;
    }

    /** Test hook: the order string of the last pay call, or null. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }

    public void pay(String orderInfo, Activity activity, final AlipayResultCallBack callBack) {
        final int result;
        synchronized (MobileSecurePayer.class) {
            lastOrderInfo = orderInfo;
            result = nextResult;
            nextResult = RESULT_FAIL;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String code = String.valueOf(result);
                if (result == RESULT_SUCCESS) {
                    callBack.paySuccess(result, code, "stand-in: paid by test");
                } else if (result == RESULT_CANCEL) {
                    callBack.payCancel(result, code, "stand-in: cancelled");
                } else {
                    callBack.payFail(result, code, "stand-in: not paid");
                }
            }
        });
    }
}
