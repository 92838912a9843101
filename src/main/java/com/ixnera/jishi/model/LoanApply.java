/*
 * Read-only record of one loan application: ten string fields with getters, Serializable so it can
 * be put into an Intent or Bundle.
 */
package com.ixnera.jishi.model;

import java.io.Serializable;

/**
 * 一条贷款申请记录；字段名与接口返回的 JSON 一致，数字也按字符串保存。
 */
public class LoanApply implements Serializable {
    /**
     * Without a declared serialVersionUID, any field change alters the computed one and breaks
     * reading previously serialized copies.
     */
    private String proName;
    private String dateLimit;
    private String stamp;
    private String loan;
    private String icon;
    private String name;
    private String mobile;
    /**
     * Age and income stay strings; parse them before any arithmetic.
     */
    private String age;
    private String income;
    private String city;

    public String getProName() {
        return proName;
    }

    public String getDateLimit() {
        return dateLimit;
    }

    public String getStamp() {
        return stamp;
    }

    public String getLoan() {
        return loan;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAge() {
        return age;
    }

    public String getIncome() {
        return income;
    }

    public String getCity() {
        return city;
    }
}
