// Stand-in for the outside mini-program pay SDK: the pay request bean (with getters so a test can read it).
package com.commom.paywftlibrary.bean;

public class RequestParm {
    private String appId;
    private String programId;
    private String tokenId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
