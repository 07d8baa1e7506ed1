/*
 * Reply whose info holds a single string, title, beside the common fields.
 */
package com.qw.sdk.model;

public class PmdResult extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public static class InfoBean {
        private String title;

        public String getTitle() { return title; }
    }
}
