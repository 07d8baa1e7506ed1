/*
 * Singleton that builds each event with event() and extra() and posts it through send(). Interval
 * events collect in the shared queue. The first queued event arms flushTask on QwSdk's main-thread
 * Handler, and flush drains the whole queue into one array, cancelling any timer still pending.
 * Every other report skips the queue and goes at once as a one-element array. Results of send are
 * only logged, so a failed batch is not sent again.
 */
package com.qw.logreport;

import android.content.Context;

import com.qw.PayParams;
import com.qw.QwSdk;
import com.qw.UserExtraData;
import com.qw.sdk.log.Log;
import com.qw.sdk.model.BaseData;
import com.qw.sdk.model.LoginReturn;
import com.qw.sdk.net.http.CallBackAdapter;
import com.qw.sdk.net.status.BaseInfo;
import com.qw.sdk.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event reports, sent to the server as do=log with `events` = [{action, extra, type}].
 * Interval events are queued and sent in batches (5 events, or 10 s after the first); the others go at once.
 * Reports made before the SDK is initialised are dropped.
 */
public class LogReportUtils {
    private static final int BATCH_SIZE = 5;
    private static final long BATCH_DELAY_MS = 10000;
    private static LogReportUtils instance;

    /**
     * Guarded by this instance's lock: it is only touched inside the synchronized onReportInterval
     * and flush.
     */
    private final JSONArray queue = new JSONArray();
    /**
     * A single Runnable instance, so removeCallbacks in flush cancels exactly the timer
     * postDelayed armed.
     */
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    public static LogReportUtils getDefault() {
        if (instance == null) {
            instance = new LogReportUtils();
        }
        return instance;
    }

    private LogReportUtils() {
    }

    public void onReportInterval(String actionId) {
        onReportInterval(actionId, null);
    }

    public synchronized void onReportInterval(String actionId, JSONObject extra) {
        // Checked before queueing, so nothing builds up before init.
        if (BaseInfo.gContext == null) {
            return;
        }
        queue.put(event(actionId, extra, "interval"));
        // The fifth queued event flushes at once; events two to four are only queued and wait for
        // the size limit or the timer.
        if (queue.length() >= BATCH_SIZE) {
            flush();
        } else if (queue.length() == 1) {
            // The timer is armed only when the queue goes from empty to one event, so later events
            // never push the 10 s deadline back.
            QwSdk.getInstance().getMainThreadHandler().postDelayed(flushTask, BATCH_DELAY_MS);
        }
    }

    public void onReportRightNow(String actionId, JSONObject extra) {
        sendOne(actionId, extra, "now");
    }

    public void onErrReport(int type, String msg, String action, String className) {
        sendOne("err", extra("type", type, "msg", msg, "a", action, "b", className), "err");
    }

    public void onLoginReport(LoginReturn loginReturn) {
        if (loginReturn.getInfo() != null) {
            // A login answer without info sends nothing.
            sendOne("login", extra("uname", loginReturn.getInfo().getUname(), "uid", loginReturn.getInfo().getUid()), "login");
        }
    }

    public void onRegisterSuccReport(Context context, String uname) {
        sendOne("register", extra("uname", uname), "register");
    }

    public void onRegisterErrorReport(int code, String msg) {
        sendOne("register_err", extra("code", code, "msg", msg), "register_err");
    }

    public void getOrderReport(PayParams params) {
        sendOne("pay_order", extra("order_id", params.getOrderID(), "price", params.getPrice()), "pay_order");
    }

    public void onPayReportEmulate(PayParams params, String channelId, boolean success) {
        sendOne("pay_emulate", extra("order_id", params.getOrderID(), "price", params.getPrice(), "channel", channelId,
                "product_id", params.getProductId(), "product_name", params.getProductName(), "success", success), "pay_emulate");
    }

    public void submitExtendData(Context context, UserExtraData data) {
        sendOne("role", extra("data_type", data.getDataType(), "role_id", data.getRoleID(), "role_name", data.getRoleName(),
                "role_level", data.getRoleLevel(), "server_id", data.getServerID(), "server_name", data.getServerName()), "role");
    }

    private synchronized void flush() {
        // Cancelled first, so a batch flushed by size does not leave its old timer to cut the next
        // batch short.
        QwSdk.getInstance().getMainThreadHandler().removeCallbacks(flushTask);
        if (queue.length() == 0) {
            return;
        }
        JSONArray events = new JSONArray();
        // Moving the events into a new array leaves the queue empty for the next batch and keeps
        // the array being sent apart from later puts.
        while (queue.length() > 0) {
            events.put(queue.remove(0));
        }
        send(events);
    }

    private void sendOne(String actionId, JSONObject extra, String type) {
        if (BaseInfo.gContext == null) {
            return;
        }
        send(new JSONArray().put(event(actionId, extra, type)));
    }

    private static JSONObject event(String actionId, JSONObject extra, String type) {
        JSONObject event = new JSONObject();
        try {
            event.put("action", actionId);
            // JSONObject.NULL keeps an "extra" key holding JSON null, because putting a plain null
            // would drop the key.
            event.put("extra", extra == null ? JSONObject.NULL : extra);
            event.put("type", type);
        } catch (JSONException e) {
            Log.e("report event: " + e.getMessage());
        }
        return event;
    }

    /** A JSON object from key, value pairs (null values are left out). */
    private static JSONObject extra(Object... keysAndValues) {
        JSONObject extra = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // Even indices are keys and odd ones are their values: extra("code", 3, "msg",
                // null) gives {"code":3}.
                extra.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.e("report extra: " + e.getMessage());
        }
        return extra;
    }

    private void send(final JSONArray events) {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("log")
                .addParams("events", events.toString())
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData result) {
                        // events is the final array captured when the request was built, so the
                        // count matches what was posted.
                        Log.i("reported " + events.length() + " event(s)");
                    }

                    @Override
                    public void onErrorData(int code, String msg, String action, String className) {
                        Log.e("report failed: " + code + " " + msg);
                    }
                });
    }
}
