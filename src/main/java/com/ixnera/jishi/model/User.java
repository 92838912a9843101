/*
 * Mutable bean whose string fields mirror the server's user record. Every field has a plain getter
 * and setter with no validation, so any of them may be null until it is set.
 */
package com.ixnera.jishi.model;

import android.graphics.Bitmap;

/**
 * 登录用户；字段名与接口返回的 userInfo 一致，头像只存在本地（UserInfo 表），不参与 JSON。
 */
public class User {
    private String id;
    private String name;
    private String mobile;
    private String pic;
    private String gender;
    private String province;
    private String city;
    /**
     * transient keeps the bitmap out of Java serialization and out of JSON mappers that skip
     * transient fields, so its value comes only from setPortrait.
     */
    private transient Bitmap portrait;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Bitmap getPortrait() {
        return portrait;
    }

    public void setPortrait(Bitmap portrait) {
        this.portrait = portrait;
    }
}
