/*
 * A BaseAdapter for a contact list sorted by first letter. Each row shows avatar, display name and
 * company, and the first row of each letter group also shows that letter as a header.
 * updateListView swaps in a new list and refreshes. getPositionForSection finds where a letter's
 * group starts, which both getView and callers use.
 */
package com.quareto.oillv.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.SortModel;

import java.util.List;

/**
 * 按首字母分组的通讯录：每组第一行上方显示字母，行里是头像、名字（有备注用备注）和公司。
 */
public class SortAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter reads this list directly; updateListView replaces it instead of copying.
     */
    private List<SortModel> list;

    /** 第三个参数是否带选择框：这里的调用者都传 false，不带 */
    public SortAdapter(Context context, List<SortModel> list, boolean choose) {
        this.context = context;
        this.list = list;
    }

    /** 换成新的列表并刷新 */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sort_item, parent, false);
        }
        SortModel model = list.get(position);
        TextView catalog = (TextView) view.findViewById(R.id.catalog);
        // A header shows only on the row that starts its group: for Ann, Amy, Bob, rows 0 and 2
        // show "A" and "B" and row 1 hides its header.
        if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(model.getSortLetters());
        } else {
            catalog.setVisibility(View.GONE);
        }
        // The note name is used when it is set, otherwise the nickname.
        String name = TextUtils.isEmpty(model.getNickname_note()) ? model.getNickname() : model.getNickname_note();
        ((TextView) view.findViewById(R.id.sort_name)).setText(name);
        ((TextView) view.findViewById(R.id.sort_company)).setText(model.getCompany());
        ImageView avatar = (ImageView) view.findViewById(R.id.sort_avatar);
        // The placeholder is set first, so a recycled row doesn't keep another contact's picture
        // while loading or when there is no avatar URL.
        avatar.setImageResource(R.drawable.img_zhan_touxiang2x);
        if (!TextUtils.isEmpty(model.getAvatar())) {
            ImageLoader.getInstance().displayImage(model.getAvatar(), avatar);
        }
        return view;
    }

    /** 首字母为 section 的第一行，没有则 -1 */
    public int getPositionForSection(int section) {
        // A linear scan from the top, so the first matching row is the one returned; it runs once
        // for every row that getView binds.
        for (int i = 0; i < getCount(); i++) {
            // The stored letter is upper-cased before comparing, so section must be an upper-case
            // character code such as 'A'.
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
