/*
 * Returns one string per item, its sm_name. MarketRowAdapter therefore shows it in a bare
 * item_region TextView instead of the market row.
 */
package com.quareto.oillv.adapter;

import android.content.Context;

import com.quareto.oillv.beans.SecondClassItem;

import java.util.List;

/** 钢厂列表 */
public class SecondClassAdapter extends MarketRowAdapter<SecondClassItem> {

    public SecondClassAdapter(Context context, List<SecondClassItem> list) {
        super(context, list);
    }

    @Override
    String[] texts(SecondClassItem bean) {
        return new String[]{bean.getSm_name()};
    }
}
