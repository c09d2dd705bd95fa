/*
 * Lists PriceRequireBean.space items in a filter popup. Each row shows the item's name instead of
 * its toString, always on the normal background.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.beans.PriceRequireBean;

import java.util.ArrayList;

/**
 * 行情筛选弹窗适配器:地区
 */
public class PriceSpacePopAdapter extends ArrayAdapter<PriceRequireBean.space> {
    private int normalBg;

    public PriceSpacePopAdapter(Context context, int resource, ArrayList<PriceRequireBean.space> objects, int normalBg, int pressBg) {
        super(context, resource, objects);
        this.normalBg = normalBg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Given only a resource id, ArrayAdapter casts the root to TextView. So resource must be a
        // TextView with id popup_text, and the text it set from toString is replaced.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.popup_text)).setText(getItem(position).getName());
        view.setBackgroundResource(normalBg);
        return view;
    }
}
