/*
 * Binds a list of SortModel people to rows of the friends_item layout, showing each person's
 * avatar, nickname, company, category and address. getView inflates a row only when no recycled
 * view is passed in, and keeps that row's child views in a ViewHolder stored as the row's tag. It
 * then refills those views from the bean at the requested position, and the avatar loads
 * asynchronously through the shared ImageLoader instance.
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

import java.util.List;

/**
 * 好友列表适配器
 */
public class CheckPeopleBeanAdapter extends BaseAdapter {
    private Context context;
    private List<SortModel> beans;
    /**
     * The library's singleton, which needs its configuration set up before the first displayImage
     * call.
     */
    private ImageLoader imageDownloader;

    public CheckPeopleBeanAdapter(Context context, List<SortModel> list) {
        super();
        this.context = context;
        this.beans = list;
        imageDownloader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
            return beans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the SortModel at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        // A null convertView means there is no row to reuse, so one is inflated and its
        // findViewById lookups run once; a reused row brings its holder along in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.friends_item, null);
            holder.peopleHeaderImg = (CircleImageView) view.findViewById(R.id.people_header);
            holder.tv_name = (TextView) view.findViewById(R.id.people_name);
            holder.tv_company = (TextView) view.findViewById(R.id.people_company);
            holder.tv_type = (TextView) view.findViewById(R.id.people_stell_type);
            holder.tv_home = (TextView) view.findViewById(R.id.people_home);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Every field is set on each call because a recycled row still shows the previous person's
        // data.
        imageDownloader.displayImage(beans.get(position).getAvatar(), holder.peopleHeaderImg);
        holder.tv_home.setText(beans.get(position).getAddress());
        holder.tv_type.setText(beans.get(position).getCategory());
        holder.tv_company.setText(beans.get(position).getCompany());
        holder.tv_name.setText(beans.get(position).getNickname());
        return view;
    }

    class ViewHolder {
        CircleImageView peopleHeaderImg;
        TextView tv_name, tv_company, tv_type, tv_home;
    }
}
