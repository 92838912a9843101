/*
 * Read-only holder for a banner's id, title, pic and urlStr; having no setters, it is filled by a
 * mapper that writes the private fields.
 */
package com.ixnera.jishi.model;

/**
 * 一张轮播图；字段名与接口返回的 JSON 一致，数字也按字符串保存。
 */
public class Banner {
    private String id;
    private String title;
    private String pic;
    private String urlStr;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
