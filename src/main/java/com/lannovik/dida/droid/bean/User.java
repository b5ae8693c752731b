/*
 * Logged-in user as stored: a server token, the user id, a first-login flag, and the user name and
 * password. Only the user name and password have setters; token, userId and isFirstLogin are
 * read-only here.
 */
package com.lannovik.dida.droid.bean;

/**
 * 登录用户 (以 JSON 保存在 SharedPreferences 的 1019 中)
 *
 * userName 和 password 由客户端在登录后设置
 */
public class User {

    private String token;
    private Long userId; // 未登录时为 null
    private boolean isFirstLogin;
    private String userName;
    private String password;

    public String getToken() {
        return token;
    }

    public Long getUserId() {
        return userId;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
