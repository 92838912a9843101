/*
 * Holds an insurance item's pic and urlStr, with getters only.
 */
package com.ixnera.jishi.model;

/**
 * 一个保险产品；字段名与接口返回的 JSON 一致，数字也按字符串保存。
 */
public class Insurance {
    private String pic;
    private String urlStr;

    public String getPic() {
        return pic;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
