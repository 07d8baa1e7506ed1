/*
 * One saved account entry. The empty constructor leaves u and p null and is_yyb 0, and no setters
 * exist.
 */
package com.qw.sdk.model;

/**
 * 一个保存的账号 (u 账号, p 密码, is_yyb 1 = 渠道引导账号)
 */
public class LoginInfo {

    private String u;
    private String p;
    private int is_yyb;

    public LoginInfo() {
    }

    public LoginInfo(String u, String p, int is_yyb) {
        this.u = u;
        this.p = p;
        this.is_yyb = is_yyb;
    }

    public String getU() { return u; }

    public String getP() { return p; }

    public int getIs_yyb() { return is_yyb; }
}
