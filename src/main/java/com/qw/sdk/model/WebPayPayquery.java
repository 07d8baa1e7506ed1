/*
 * Reply whose info holds success as a string, not a boolean, so callers compare text.
 */
package com.qw.sdk.model;

public class WebPayPayquery extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public static class InfoBean {
        private String success;

        public String getSuccess() { return success; }
    }
}
