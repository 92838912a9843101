/*
 * Read-only detail record for one news article holding id, title, source, stamp, nContent and
 * isFavorite, all strings with getters only.
 */
package com.ixnera.jishi.model;

/**
 * 一篇资讯的详情；字段名与接口返回的 JSON 一致，数字也按字符串保存。
 */
public class NewsPerInfo {
    private String id;
    private String title;
    private String source;
    private String stamp;
    private String nContent;
    /**
     * isFavorite is a string, so callers compare its text rather than a boolean.
     */
    private String isFavorite;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getStamp() {
        return stamp;
    }

    public String getnContent() {
        return nContent;
    }

    public String getIsFavorite() {
        return isFavorite;
    }
}
