/*
 * Supplies MarketRowAdapter's three strings per buy request: the title, then province and city
 * plus the contact name, then the posting time.
 */
package com.quareto.oillv.adapter;

import android.content.Context;

import com.quareto.oillv.beans.BuyItemBean;

import java.util.List;

/** 求购列表：标题、地区与联系人、发布时间 */
public class BuyAdapter extends MarketRowAdapter<BuyItemBean> {

    public BuyAdapter(Context context, List<BuyItemBean> list) {
        super(context, list);
    }

    @Override
    String[] texts(BuyItemBean bean) {
        return new String[]{bean.getTitle(), bean.getProvince() + " " + bean.getCity() + "  " + bean.getName(), bean.getTime()};
    }
}
