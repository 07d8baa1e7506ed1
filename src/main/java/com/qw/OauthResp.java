/*
 * Immutable pair of an OAuth open ID and the login type it came from, both fixed at construction.
 */
package com.qw;

/**
 * A QQ / WeChat OAuth result (loginType 0x102 = QQ, otherwise WeChat), for LoginControl.ThirdLogin.
 */
public class OauthResp {
    private final String openId;
    private final int loginType;

    public OauthResp(String openId, int loginType) {
        this.openId = openId;
        this.loginType = loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public int getLoginType() {
        return loginType;
    }
}
