/*
 * Read-only holder for a card's name, mark, pic and urlStr strings; with no setters, values arrive
 * only by setting the private fields directly, as a JSON mapper does.
 */
package com.ixnera.jishi.model;

/**
 * 一张信用卡；字段名与接口返回的 JSON 一致，数字也按字符串保存。
 */
public class BankClassify {
    private String name;
    private String mark;
    private String pic;
    private String urlStr;

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public String getPic() {
        return pic;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
