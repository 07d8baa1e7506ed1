// Stand-in for the outside WeChat mini-program pay SDK. It pays nothing: it only records the request.
package com.commom.paywftlibrary;

import android.content.Context;

import com.commom.paywftlibrary.bean.RequestParm;

public class WftPayManager {
    private static RequestParm lastRequest;

    public WftPayManager(Context context) {
    }

    public void payXcx(RequestParm parm) {
        synchronized (WftPayManager.class) {
            lastRequest = parm;
        }
    }

    /** Test hook: the last request, or null. */
    public static synchronized RequestParm getLastRequest() {
        return lastRequest;
    }
}
