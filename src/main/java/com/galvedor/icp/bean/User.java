/*
 * User account record that createJson turns into JSON with Gson and that LoginResult carries as
 * its data. The constructors fill either the phone and password alone or those plus userType and
 * dValidCode; every other field stays null.
 */
package com.galvedor.icp.bean;

import com.google.gson.Gson;

public class User {

    public static final int TYPE_SECTION = 1; // 科室
    public static final int TYPE_MANAGE = 2; // 管局
    public static final int TYPE_PREPOSITION = 3; // 前置
    public static final int TYPE_ISP = 4; // ISP
    public static final int TYPE_ICP = 5; // ICP

    public String phone;//手机号码
    public String pass;// 密码
    public String dValidCode;// 行政区域码
    public Integer gxbs;//共享标识
    public Integer userType;
    public Integer txbs;//通讯监管标识
    public String token;

    public Integer userId;
    public String userName;
    public String mail;

    public User() {
    }

    public User(String phone, String pass) {
        this.phone = phone;
        this.pass = pass;
    }

    public User(String phone, String pass, Integer userType, String dValidCode) {
        this.phone = phone;
        this.pass = pass;
        this.userType = userType;
        this.dValidCode = dValidCode;
    }

    /**
     * Gson omits null fields by default, so fields that no constructor or caller set are left out
     * of the resulting JSON.
     */
    public static String createJson(User user) {
        Gson g = new Gson();
        return g.toJson(user);
    }
}
