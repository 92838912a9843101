/*
 * Thin wrapper over MainCardAdapter that exposes its list under card-specific getter and setter
 * names; all display and click behaviour comes from the parent class.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;

import com.ixnera.jishi.model.BankClassify;

import java.util.ArrayList;

/**
 * 信用卡列表：和首页推荐信用卡一样显示，点击登录后打开办卡页面，未登录去登录。
 */
public class BankClassifyAdapter extends MainCardAdapter {

    public BankClassifyAdapter(Context mContext, ArrayList<BankClassify> bankClassifies) {
        super(mContext, bankClassifies);
    }

    public ArrayList<BankClassify> getBankClassifies() {
        return getList();
    }

    public void setBankClassifies(ArrayList<BankClassify> bankClassifies) {
        setList(bankClassifies);
    }
}
