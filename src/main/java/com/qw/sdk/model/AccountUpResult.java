/*
 * Reply with an integer info.state beside the common ret, msg and sessionId.
 */
package com.qw.sdk.model;

public class AccountUpResult extends BaseData {

    private InfoBean info;

    public InfoBean getInfo() { return info; }

    public static class InfoBean {
        private int state;

        public int getState() { return state; }
    }
}
