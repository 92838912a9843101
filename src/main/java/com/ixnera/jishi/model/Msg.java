/*
 * Read-only message record of nine string fields, Serializable for Intent or Bundle transport.
 */
package com.ixnera.jishi.model;

import java.io.Serializable;

/**
 * 一条消息；字段名与接口返回的 JSON 一致，数字也按字符串保存。
 */
public class Msg implements Serializable {
    /**
     * No serialVersionUID is declared, so field changes alter the computed one.
     */
    private String id;
    private String name;
    private String mark;
    private String stamp;
    private String icon;
    /**
     * read is a string, not a boolean, so a read check compares text.
     */
    private String read;
    private String pType;
    private String urlStr;
    private String nContent;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public String getStamp() {
        return stamp;
    }

    public String getIcon() {
        return icon;
    }

    public String getRead() {
        return read;
    }

    public String getpType() {
        return pType;
    }

    public String getUrlStr() {
        return urlStr;
    }

    public String getnContent() {
        return nContent;
    }
}
