/*
 * Shows each CityBean's city_name in a bare item_region TextView and keeps one selected index.
 * That row gets the press background and every other row gets normal. setSelectedPosition only
 * stores the index, so the caller must refresh the list to redraw it.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.beans.CityBean;

import java.util.List;

/**
 * 城市列表，选中的一行高亮；开始时选中第 0 行（"不限"）。
 */
public class CityAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is held by reference, so count and rows follow the caller's later changes
     * after a refresh.
     */
    private List<CityBean> list;
    private int selectedPosition = 0;

    public CityAdapter(Context context, List<CityBean> list) {
        this.context = context;
        this.list = list;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. Inflating with parent and false keeps the root's
        // layout params without attaching it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_region, parent, false);
        }
        // This cast holds only while item_region's root view is itself a TextView.
        TextView tv = (TextView) convertView;
        tv.setText(list.get(position).getCity_name());
        // The background is set on every bind, so a recycled row that was once selected loses its
        // highlight.
        tv.setBackgroundResource(position == selectedPosition ? R.drawable.press : R.drawable.normal);
        return convertView;
    }
}
