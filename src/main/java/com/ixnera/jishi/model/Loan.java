/*
 * Read-only loan product record with thirteen string fields and getters only; it is Serializable,
 * so it can be put into an Intent or Bundle.
 */
package com.ixnera.jishi.model;

import java.io.Serializable;

/**
 * 一个贷款产品；字段名与接口返回的 JSON 一致，数字也按字符串保存。
 */
public class Loan implements Serializable {
    /**
     * No serialVersionUID is declared, so adding, removing or renaming a field changes the
     * computed one and earlier serialized copies no longer read back.
     */
    private String id;
    private String name;
    private String mark;
    private String icon;
    /**
     * Flags such as isHot are strings too, so callers compare text rather than booleans.
     */
    private String isHot;
    private String rate;
    private String loanOp;
    private String urlStr;
    private String pType;
    private String pKind;
    private String pic;
    private String productInfo;
    private String markInfo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public String getIcon() {
        return icon;
    }

    public String getIsHot() {
        return isHot;
    }

    public String getRate() {
        return rate;
    }

    public String getLoanOp() {
        return loanOp;
    }

    public String getUrlStr() {
        return urlStr;
    }

    public String getpType() {
        return pType;
    }

    public String getpKind() {
        return pKind;
    }

    public String getPic() {
        return pic;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public String getMarkInfo() {
        return markInfo;
    }
}
