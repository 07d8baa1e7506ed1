/*
 * Runs a delayed second check for an order whose payment was not confirmed. checkOrderResult takes
 * the order ID from the JSON PayParams.toJson produced and waits delayMs on QwSdk's main-thread
 * Handler. It then sends a Payquery for that order to the pay URL. A success answer reaches the
 * game as onResult(10) through QwSdk. The reportedKeys set is shared by every call on this
 * instance, which keeps repeat checks for the same key silent after the first success.
 */
package com.qw.connect;

import com.qw.QwSdk;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.WebPayPayquery;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Re-checks an order the pay dialog could not confirm, and tells the game once per key when it is paid.
 */
public class OrderWorker {
    /**
     * Keys are never removed, so each key can report success once for the life of this instance; a
     * later order checked under an already reported key stays silent.
     */
    private final Set<Integer> reportedKeys = new HashSet<>();

    /** After delayMs queries the order in payParamsJson (PayParams.toJson) again; if paid, onResult(10) once for this key. */
    public void checkOrderResult(final int key, String payParamsJson, long delayMs) {
        final String orderId;
        try {
            // optString gives an empty string instead of throwing when orderID is missing; only
            // unparsable JSON ends the check here.
            orderId = new JSONObject(payParamsJson).optString("orderID");
        } catch (Exception e) {
            Log.e("checkOrderResult: bad order json " + payParamsJson);
            return;
        }
        QwSdk.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // BaseInfo.gAppId is read when the delay ends, not when the check is scheduled.
                HttpUtils.getInstance().postPay_URL().addParams("op", "Payquery").addParams("oi", orderId)
                        .addParams("gmi", BaseInfo.gAppId).build()
                        .execute(new CallBackAdapter<WebPayPayquery>(WebPayPayquery.class) {
                            @Override
                            protected void onNext(WebPayPayquery payquery) {
                                // add(key) runs last, so a key is recorded only on a paid answer.
                                // Example: two paid answers for key 7 give one onResult(10),
                                // because the second add returns false.
                                if (payquery.getInfo() != null && "1".equals(payquery.getInfo().getSuccess())
                                        && reportedKeys.add(key)) {
                                    QwSdk.getInstance().onResult(10, "支付成功");
                                }
                            }

                            @Override
                            public void onErrorData(int code, String msg, String action, String className) {
                                Log.e("checkOrderResult " + orderId + " failed: " + code + " " + msg);
                            }
                        });
            }
        }, delayMs);
    }
}
