/*
 * Integer switch constants. USE_HEART shares the value 1 with OPEN_AUTHEN but marks upgraded
 * accounts.
 */
package com.qw.sdk.dialog;

public class ActionParams {
    public static final class AuthenKey {
        public static final int OPEN_AUTHEN = 1;
        public static final int LOGIN_AUTHEN= 10002;
        public static final int USE_HEART = 1; //1表示账号升级过
    }

    public static final class PayAutnKey {
        public static final int PAY_OPEN_AUTHEN = 1;
    }
}
