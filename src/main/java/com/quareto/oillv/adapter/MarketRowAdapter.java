/*
 * Binds each bean to a row using the strings its subclass returns. One string fills a bare
 * TextView row, and two or three fill the labelled views of the market row in order. Each subclass
 * here returns a fixed count, so every recycled row already has the layout that matches.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quareto.oillv.R;

import java.util.List;

/**
 * 求购、招聘、活动、现货各列表适配器的共同部分：保留调用方的列表（调用方增删后 notifyDataSetChanged），
 * 三段文字的行用 item_market（标题、说明、时间），一段文字的行用 item_region。
 */
public abstract class MarketRowAdapter<T> extends BaseAdapter {
    /**
     * getView fills these in order, so texts must return at most three strings. With two strings,
     * tv_time keeps whatever it showed before.
     */
    private static final int[] IDS = {R.id.tv_title, R.id.tv_info, R.id.tv_time};
    private Context context;
    private List<T> list;

    MarketRowAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /** 一行要显示的文字 */
    abstract String[] texts(T bean);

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
        // The strings are computed before inflating because their count picks the layout. Example:
        // SecondClassAdapter's one string gives item_region, and BuyAdapter's three give
        // item_market.
        String[] texts = texts(list.get(position));
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(texts.length == 1 ? R.layout.item_region : R.layout.item_market, parent, false);
        }
        // A one-string row's root is itself the TextView, so no lookup is needed.
        if (texts.length == 1) {
            ((TextView) convertView).setText(texts[0]);
        } else {
            for (int i = 0; i < texts.length; i++) {
                ((TextView) convertView.findViewById(IDS[i])).setText(texts[i]);
            }
        }
        return convertView;
    }
}
