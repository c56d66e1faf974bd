/*
 * Holds the username and password of one saved account, with plain getters and setters and no
 * checks.
 */
package com.weltenia.smarthome.entity;

/**
 * 本机保存的账号 (偏好设置 account<用户名> = 密码)
 */
public class Account {

    /**
     * Both fields stay null until their setters are called.
     */
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
