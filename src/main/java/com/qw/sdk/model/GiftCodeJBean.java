/*
 * Reply with a single string, info.code, beside the common BaseData fields.
 */
package com.qw.sdk.model;

public class GiftCodeJBean extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public static class InfoBean {
        private String code;

        public String getCode() { return code; }
    }
}
