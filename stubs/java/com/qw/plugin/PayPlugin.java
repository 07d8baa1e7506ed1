// Stand-in for the outside channel SDK layer (used when the build is not official): it records the order
// and answers "not paid" to the game with onResult(11, ...).
package com.qw.plugin;

import com.qw.PayParams;
import com.qw.QwSdk;

public class PayPlugin {
    private static PayPlugin instance;
    private PayParams lastParams;

    public static synchronized PayPlugin getInstance() {
        if (instance == null) {
            instance = new PayPlugin();
        }
        return instance;
    }

    public void pay(PayParams params) {
        synchronized (this) {
            lastParams = params;
        }
        QwSdk.getInstance().onResult(11, "channel pay stand-in: not paid");
    }

    /** Test hook: the last order passed to pay, or null. */
    public synchronized PayParams getLastParams() {
        return lastParams;
    }
}
