/*
 * Immutable value built from four strings: userID, username, sessionId and token. All four are set
 * in the constructor, there are no setters, and nothing checks them for null.
 */
package com.qw.sdk.model;

/**
 * 交给游戏的登录用户
 */
public class SDKUser {

    private String userID;
    private String username;
    private String sessionId;
    private String token;

    public SDKUser(String userID, String username, String sessionId, String token) {
        this.userID = userID;
        this.username = username;
        this.sessionId = sessionId;
        this.token = token;
    }

    public String getUserID() { return userID; }

    public String getUsername() { return username; }

    public String getSessionId() { return sessionId; }

    public String getToken() { return token; }
}
