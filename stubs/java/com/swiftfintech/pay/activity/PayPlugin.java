// Stand-in for the outside SwiftPass pay SDK (WeChat H5 pay). It pays nothing: it only records the request.
package com.swiftfintech.pay.activity;

import android.content.Context;

import com.swiftfintech.pay.bean.RequestMsg;

public class PayPlugin {
    private static RequestMsg lastRequest;

    public static synchronized void unifiedH5Pay(Context context, RequestMsg msg) {
        lastRequest = msg;
    }

    /** Test hook: the last request, or null. */
    public static synchronized RequestMsg getLastRequest() {
        return lastRequest;
    }
}
