/*
 * Reply whose info holds mll, now, sU, token_id, oi and three applet strings, all kept as text.
 */
package com.qw.sdk.model;

public class PayParamsResult extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public static class InfoBean {
        private String mll;
        private String now;
        private String sU;
        private String token_id;
        private String oi;
        private String appletAppId;
        private String appletId;
        private String appletTokenId;

        public String getMll() { return mll; }

        /**
         * mll is the only settable field, so it can be replaced after parsing.
         */
        public void setMll(String mll) { this.mll = mll; }

        public String getNow() { return now; }

        /**
         * The getter is spelled getsU, after the field sU; callers must use that exact name.
         */
        public String getsU() { return sU; }

        public String getToken_id() { return token_id; }

        public String getOi() { return oi; }

        public String getAppletAppId() { return appletAppId; }

        public String getAppletId() { return appletId; }

        public String getAppletTokenId() { return appletTokenId; }
    }
}
