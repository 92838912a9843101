/*
 * Serializable pair of a hot search term's title and its urlStr, with getters only.
 */
package com.ixnera.jishi.model;

import java.io.Serializable;

/**
 * 一个热门搜索词；字段名与接口返回的 JSON 一致，数字也按字符串保存。
 */
public class MainTop implements Serializable {
    private String title;
    private String urlStr;

    public String getTitle() {
        return title;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
