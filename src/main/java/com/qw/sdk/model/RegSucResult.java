/*
 * Reply whose info holds a single string, uname, beside the common fields.
 */
package com.qw.sdk.model;

public class RegSucResult extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public static class InfoBean {
        private String uname;

        public String getUname() { return uname; }
    }
}
