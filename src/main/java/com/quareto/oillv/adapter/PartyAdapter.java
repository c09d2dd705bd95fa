/*
 * Supplies the three market-row strings for events: the title, then the address and organising
 * unit separated by two spaces, then the event time.
 */
package com.quareto.oillv.adapter;

import android.content.Context;

import com.quareto.oillv.beans.PartyBean;

import java.util.List;

/** 活动列表：标题、地址与组织者、举办时间 */
public class PartyAdapter extends MarketRowAdapter<PartyBean> {

    public PartyAdapter(Context context, List<PartyBean> list) {
        super(context, list);
    }

    @Override
    String[] texts(PartyBean bean) {
        return new String[]{bean.getTitle(), bean.getAddress() + "  " + bean.getUnit(), bean.getTime()};
    }
}
