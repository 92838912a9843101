/*
 * Describes one loan category: its id, mark, kind name, the kind picture that ToLoanAdapter2 loads
 * through getKindPic, and the list of Loan products under it. The getter and setter for kId are
 * named after the field exactly as written.
 */
package com.ixnera.jishi.model;

import java.util.ArrayList;

public class ToLoan {

    private String kId;
    private String kindMark;
    private String kind;
    private String kindPic;
    private ArrayList<Loan> productInfoList;

    public String getkId() {
        return kId;
    }

    public void setkId(String kId) {
        this.kId = kId;
    }

    public String getKindMark() {
        return kindMark;
    }

    public void setKindMark(String kindMark) {
        this.kindMark = kindMark;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    /**
     * Returns the stored list itself, which is null until setProductInfoList is called.
     */
    public ArrayList<Loan> getProductInfoList() {
        return productInfoList;
    }

    public void setProductInfoList(ArrayList<Loan> productInfoList) {
        this.productInfoList = productInfoList;
    }

    public String getKindPic() {
        return kindPic;
    }

    public void setKindPic(String kindPic) {
        this.kindPic = kindPic;
    }
}
