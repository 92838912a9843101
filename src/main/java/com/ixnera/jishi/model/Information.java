/*
 * Read-only holder for a news item's id, title, pic, source and stamp; InformationAdapter displays
 * all but id and passes id to the detail screen.
 */
package com.ixnera.jishi.model;

/**
 * 资讯列表里的一条；字段名与接口返回的 JSON 一致，数字也按字符串保存。
 */
public class Information {
    private String id;
    private String title;
    private String pic;
    private String source;
    private String stamp;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getSource() {
        return source;
    }

    public String getStamp() {
        return stamp;
    }
}
