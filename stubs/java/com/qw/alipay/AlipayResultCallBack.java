// Stand-in for the outside Alipay SDK wrapper: the result callback MobileSecurePayer answers through.
package com.qw.alipay;

public interface AlipayResultCallBack {
    void paySuccess(int resultCode, String result, String data);

    void payCancel(int resultCode, String result, String data);

    void payFail(int resultCode, String result, String message);
}
