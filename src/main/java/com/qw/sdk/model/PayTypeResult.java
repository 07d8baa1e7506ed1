/*
 * Reply whose info holds a single string, platform, beside the common fields.
 */
package com.qw.sdk.model;

public class PayTypeResult extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public static class InfoBean {
        private String platform;

        public String getPlatform() { return platform; }
    }
}
