/*
 * Reply listing entries under data, each with an id, title, date string, integer read flag and
 * URL. nums is read as sent and is not computed from the list size.
 */
package com.qw.sdk.model;

import java.util.List;

public class NoticeBean extends BaseData {

    private int nums;
    private List<DataBean> data;

    public int getNums() { return nums; }

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String notice_id;
        private String title;
        private String tdate;
        private int read;
        private String URL;

        public String getNotice_id() { return notice_id; }

        public String getTitle() { return title; }

        public String getTdate() { return tdate; }

        public int getRead() { return read; }

        /**
         * read is the only settable field, so it can be updated locally without a new reply.
         */
        public void setRead(int read) { this.read = read; }

        public String getURL() { return URL; }
    }
}
