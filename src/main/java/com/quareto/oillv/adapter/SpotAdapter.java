/*
 * Supplies market-row strings for spot goods: the company as the title, then name, sm_name,
 * province and city, with the mobile number placed where other lists show a time.
 */
package com.quareto.oillv.adapter;

import android.content.Context;

import com.quareto.oillv.beans.SpotItemBean;

import java.util.List;

/** 现货列表：现货商、货品与钢厂及地区、电话 */
public class SpotAdapter extends MarketRowAdapter<SpotItemBean> {

    public SpotAdapter(Context context, List<SpotItemBean> list) {
        super(context, list);
    }

    @Override
    String[] texts(SpotItemBean bean) {
        return new String[]{bean.getCompany(),
                bean.getName() + "  " + bean.getSm_name() + "  " + bean.getProvince() + " " + bean.getCity(), bean.getMobile()};
    }
}
