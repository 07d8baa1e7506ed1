/*
 * Reply with a date string, an allM string and a list of records, each with prdN, date and oiM
 * strings. Every value is kept as text, so numeric use needs parsing first.
 */
package com.qw.sdk.model;

import java.util.List;

public class PayRecordResult extends BaseData {

    private String date;
    private String allM;
    private List<DataBean> data;

    public String getDate() { return date; }

    public String getAllM() { return allM; }

    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String prdN;
        private String date;
        private String oiM;

        public String getPrdN() { return prdN; }

        public String getDate() { return date; }

        public String getOiM() { return oiM; }
    }
}
