/*
 * Reuses ArrayAdapter's own row view and text, and only picks the background: pressBg for the one
 * stored position and normalBg for all others.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 下拉框（PopupButton）里的文字列表：按下的一行用 pressBg，其余用 normalBg。
 * 列表是调用者自己的那一个（不复制），所以 clear() 会清空调用者的列表。
 */
public class PopupAdapter extends ArrayAdapter<String> {
    private int normalBg;
    private int pressBg;
    /**
     * -1 matches no row, so until setPressPostion is called every row uses normalBg.
     */
    private int position = -1;

    public PopupAdapter(Context context, int resource, List<String> objects, int normalBg, int pressBg) {
        super(context, resource, objects);
        this.normalBg = normalBg;
        this.pressBg = pressBg;
    }

    /**
     * This only stores the index. Rows change colour when the list next redraws, for example after
     * notifyDataSetChanged.
     */
    public void setPressPostion(int position) {
        this.position = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundResource(position == this.position ? pressBg : normalBg);
        return view;
    }
}
