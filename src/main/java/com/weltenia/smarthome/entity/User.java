/*
 * Logged-in user's profile. userid, username and the three area fields are read-only here, while
 * nickname, picture URL, address and electric charge have setters so the local copy can be
 * changed. The setter names use camel case, unlike the lowercase getters.
 */
package com.weltenia.smarthome.entity;

/**
 * 登录用户, 字段名即服务器json的键
 */
public class User {

    private String userid;
    private String username;
    private String nickname;
    private String picurl;
    private String area1;
    private String area2;
    private String area3;
    private String address;
    /**
     * Boxed Double, so it may be null; unboxing it into a double without a check throws
     * NullPointerException.
     */
    private Double electriccharge;

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicUrl(String picurl) {
        this.picurl = picurl;
    }

    public String getArea1() {
        return area1;
    }

    public String getArea2() {
        return area2;
    }

    public String getArea3() {
        return area3;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getElectriccharge() {
        return electriccharge;
    }

    public void setElectricCharge(Double electriccharge) {
        this.electriccharge = electriccharge;
    }
}
