/*
 * Returns only sc_name, so MarketRowAdapter draws each item as a single item_region TextView row.
 */
package com.quareto.oillv.adapter;

import android.content.Context;

import com.quareto.oillv.beans.SpotTypeBean;

import java.util.List;

/** 现货品类列表 */
public class TypeAdapter extends MarketRowAdapter<SpotTypeBean> {

    public TypeAdapter(Context context, List<SpotTypeBean> list) {
        super(context, list);
    }

    @Override
    String[] texts(SpotTypeBean bean) {
        return new String[]{bean.getSc_name()};
    }
}
