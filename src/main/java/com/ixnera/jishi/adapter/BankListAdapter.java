/*
 * Reuses CreditAdapter's binding with the simple_bank_list layout, so that layout must provide the
 * same icon and title views; getBanks and setBanks only rename the parent's list accessors.
 */
package com.ixnera.jishi.adapter;

import android.content.Context;

import com.ixnera.jishi.R;
import com.ixnera.jishi.model.Bank;

import java.util.List;

/**
 * 银行列表：每行一个银行（标志 + 名称）；点击交给 BankListActivity 按 flag 处理。
 */
public class BankListAdapter extends CreditAdapter {

    public BankListAdapter(Context mContext, List<Bank> banks) {
        super(mContext, banks, R.layout.simple_bank_list);
    }

    public List<Bank> getBanks() {
        return getList();
    }

    public void setBanks(List<Bank> banks) {
        setList(banks);
    }
}
