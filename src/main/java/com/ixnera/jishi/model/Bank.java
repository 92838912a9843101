/*
 * Holds one bank's details as plain String fields, including its name, mark, logo, hotline and
 * further text and URL values, each with a getter and setter. Nothing is validated or converted,
 * so values keep whatever form they were given.
 */
package com.ixnera.jishi.model;

import java.io.Serializable;

/**
 * Implements Serializable with no declared serialVersionUID, so Java derives one from the class
 * shape, and adding or removing fields changes it.
 */
public class Bank implements Serializable {
    
    private String bankName;                              //银行名称
    private String bankMark;
    /**
     * The id is kept as a String, so ids compare as text rather than as numbers.
     */
    private String id;
    private String bankLogo;
    private String hotline;
    private String service;
    private String lost;
    private String bill;
    private String credit;
    private String integral;
    /**
     * isRecom is a String, not a boolean, so callers compare its text value.
     */
    private String isRecom;
    private String url1Str;
    private String url2Str;
    private String stamp;
    private String area;
    private String showUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankMark() {
        return bankMark;
    }

    public void setBankMark(String bankMark) {
        this.bankMark = bankMark;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public void setBankLogo(String bankLogo) {
        this.bankLogo = bankLogo;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getLost() {
        return lost;
    }

    public void setLost(String lost) {
        this.lost = lost;
    }

    public String getBill() {
        return bill;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getIsRecom() {
        return isRecom;
    }

    public void setIsRecom(String isRecom) {
        this.isRecom = isRecom;
    }

    public String getUrl1Str() {
        return url1Str;
    }

    public void setUrl1Str(String url1Str) {
        this.url1Str = url1Str;
    }

    public String getUrl2Str() {
        return url2Str;
    }

    public void setUrl2Str(String url2Str) {
        this.url2Str = url2Str;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }
}
