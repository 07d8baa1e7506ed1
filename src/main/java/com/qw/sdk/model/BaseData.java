/*
 * Reply fields shared by every model. RequestCall.dispatch treats ret 1 as success and copies a
 * non-empty sessionId into BaseInfo.tempPhpsessid.
 */
package com.qw.sdk.model;

import java.io.Serializable;

/**
 * 服务器应答的公共部分: ret (1 = 成功), msg, sessionId
 */
public class BaseData implements Serializable {

    private int ret;
    private String msg;
    private String sessionId;

    public int getRet() { return ret; }

    public void setRet(int ret) { this.ret = ret; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }

    public String getSessionId() { return sessionId; }
}
