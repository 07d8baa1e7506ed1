/*
 * Reply whose info holds two strings, uname and pwd, beside the common BaseData fields.
 */
package com.qw.sdk.model;

public class FastRegResult extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public static class InfoBean {
        private String uname;
        private String pwd;

        public String getUname() { return uname; }

        public String getPwd() { return pwd; }
    }
}
