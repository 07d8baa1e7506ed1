/*
 * Login reply. Its info carries uid, uname, p and token, the integer fields bindPhone, adult, fcm
 * and isClub, a clubStr string, a nested ys_wz_0001 holder and the real-name pop-up fields.
 * ThirdLogin extends this class unchanged, so it parses to the same shape.
 */
package com.qw.sdk.model;

import java.util.List;

/**
 * 登录应答 (login, check_login_phone_code, unlogin); info 为空表示失败
 */
public class LoginReturn extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    /**
     * Implements AuthenMsg, so it can be passed wherever that interface is expected; the three
     * overrides return the parsed fields as they are.
     */
    public static class InfoBean implements AuthenMsg {
        private String uid;
        private String uname;
        private String p;
        private String token;
        private int bindPhone;
        private int adult;
        private int fcm;
        private int isClub;
        private String clubStr;
        private Ys_wz_0001Bean ys_wz_0001;
        private int is_sm_pop;
        private String sm_message;
        private List<String> sm_buttons;

        public String getUid() { return uid; }

        public String getUname() { return uname; }

        /**
         * Only uname, bindPhone, adult and fcm have setters, so these four can be changed locally
         * after parsing; the other fields keep their parsed values.
         */
        public void setUname(String uname) { this.uname = uname; }

        public String getP() { return p; }

        public String getToken() { return token; }

        public int getBindPhone() { return bindPhone; }

        public void setBindPhone(int bindPhone) { this.bindPhone = bindPhone; }

        public int getAdult() { return adult; }

        public void setAdult(int adult) { this.adult = adult; }

        public int getFcm() { return fcm; }

        public void setFcm(int fcm) { this.fcm = fcm; }

        public int getIsClub() { return isClub; }

        public String getClubStr() { return clubStr; }

        public Ys_wz_0001Bean getYs_wz_0001() { return ys_wz_0001; }

        @Override
        public int getIs_sm_pop() { return is_sm_pop; }

        @Override
        public String getSm_message() { return sm_message; }

        @Override
        public List<String> getSm_buttons() { return sm_buttons; }
    }

    /**
     * Holder for the ys_wz_0001 object, which has a single string named login.
     */
    public static class Ys_wz_0001Bean {
        private String login;

        public String getLogin() { return login; }
    }
}
