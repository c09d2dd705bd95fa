/*
 * Binds price items to lv_price_item rows of six text columns: product, norms, material, company,
 * price and change. Each value is shown exactly as the bean returns it. Each inflated row keeps a
 * ViewHolder in its tag, so a recycled row skips the six findViewById calls.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.beans.PriceItemBean;

import java.util.ArrayList;

/**
 * 行情价格列表适配器,列与表头ll_fore一致
 */
public class PriceAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is held, not copied, so rows reflect the caller's edits once the list is
     * refreshed.
     */
    private ArrayList<PriceItemBean> beans;

    public PriceAdapter(Context context, ArrayList<PriceItemBean> list) {
        this.context = context;
        this.beans = list;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent drops the root's XML layout params, and the ListView
            // then gives the row default ones.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_price_item, null);
            holder.tv_product = (TextView) convertView.findViewById(R.id.tv_price_product);
            holder.tv_norms = (TextView) convertView.findViewById(R.id.tv_price_norms);
            holder.tv_material = (TextView) convertView.findViewById(R.id.tv_price_material);
            holder.tv_company = (TextView) convertView.findViewById(R.id.tv_price_company);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price_price);
            holder.tv_change = (TextView) convertView.findViewById(R.id.tv_price_change);
            convertView.setTag(holder);
        } else {
            // A recycled row was built by this method, so its tag is always a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        PriceItemBean bean = beans.get(position);
        holder.tv_product.setText(bean.getProduct());
        holder.tv_norms.setText(bean.getNorms());
        holder.tv_material.setText(bean.getMaterial());
        holder.tv_company.setText(bean.getCompany());
        // Price and change are shown as given, with no number formatting or sign handling in this
        // adapter.
        holder.tv_price.setText(bean.getPrice());
        holder.tv_change.setText(bean.getChange());
        return convertView;
    }

    /**
     * It caches the six column views of one row.
     */
    class ViewHolder {
        TextView tv_product, tv_norms, tv_material, tv_company, tv_price, tv_change;
    }
}
