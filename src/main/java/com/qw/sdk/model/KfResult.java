/*
 * Reply whose info holds five strings: pyq_url, kfq, kfq_url, kft and contactURL. They are only
 * read through getters. Nothing here checks them, so any of them may be null.
 */
package com.qw.sdk.model;

public class KfResult extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public static class InfoBean {
        private String pyq_url;
        private String kfq;
        private String kfq_url;
        private String kft;
        private String contactURL;

        public String getPyq_url() { return pyq_url; }

        public String getKfq() { return kfq; }

        public String getKfq_url() { return kfq_url; }

        public String getKft() { return kft; }

        public String getContactURL() { return contactURL; }
    }
}
