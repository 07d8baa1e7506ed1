/*
 * Extends BaseData with a nested info object holding two strings, pay_do and pay_do_code, which
 * have getters but no setters.
 */
package com.qw.sdk.model;

public class PayDoPlatform extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public static class InfoBean {
        private String pay_do;
        private String pay_do_code;

        public String getPay_do() { return pay_do; }

        public String getPay_do_code() { return pay_do_code; }
    }
}
