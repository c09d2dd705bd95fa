/*
 * Binds SortModel entries to friends_item rows. A round avatar is loaded through Universal Image
 * Loader, and nickname, company, category and address are set as text. A ViewHolder kept in each
 * row's tag lets recycled rows skip the five view lookups.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.beans.SortModel;
import com.quareto.oillv.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 老乡列表适配器
 */
public class PeopleBeanAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is held by reference, so any edits the caller makes show up after a
     * refresh.
     */
    private ArrayList<SortModel> beans;

    public PeopleBeanAdapter(Context context, ArrayList<SortModel> list) {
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
            // A null parent means the root's XML layout params are ignored and the ListView
            // supplies default ones.
            convertView = LayoutInflater.from(context).inflate(R.layout.friends_item, null);
            holder.peopleHeaderImg = (CircleImageView) convertView.findViewById(R.id.people_header);
            holder.tv_name = (TextView) convertView.findViewById(R.id.people_name);
            holder.tv_company = (TextView) convertView.findViewById(R.id.people_company);
            holder.tv_type = (TextView) convertView.findViewById(R.id.people_stell_type);
            holder.tv_home = (TextView) convertView.findViewById(R.id.people_home);
            convertView.setTag(holder);
        } else {
            // Only this method creates rows, so a recycled row's tag is always its ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel bean = beans.get(position);
        // No DisplayImageOptions are passed here, so the loader's global configuration decides the
        // placeholders and caching for avatars.
        ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.peopleHeaderImg);
        holder.tv_name.setText(bean.getNickname());
        holder.tv_company.setText(bean.getCompany());
        // The category text goes into the people_stell_type view, one of the four text fields
        // filled on every bind.
        holder.tv_type.setText(bean.getCategory());
        holder.tv_home.setText(bean.getAddress());
        return convertView;
    }

    /**
     * It caches one row's five views for reuse on later binds.
     */
    class ViewHolder {
        CircleImageView peopleHeaderImg;
        TextView tv_name, tv_company, tv_type, tv_home;
    }
}
