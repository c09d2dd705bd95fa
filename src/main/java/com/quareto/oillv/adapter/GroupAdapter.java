/*
 * Binds GroupBean groups to rows of the group_item layout, showing the group image, name, category
 * and a province-and-city line. getView checks the rowViews map for a row stored under the
 * position and inflates a new row with a ViewHolder tag when none is found. Images load through
 * the ImageLoader singleton with options that show a default avatar while loading and on failure.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.beans.GroupBean;
import com.quareto.oillv.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 群组列表适配器
 */
public class GroupAdapter extends BaseAdapter {
    private Context context;
    private List<GroupBean> beans;
    /**
     * Maps list positions to row views; getView reads it to decide between a stored row and a new
     * one.
     */
    private HashMap<Integer, View> rowViews = new HashMap<Integer, View>();

    public GroupAdapter(Context context, List<GroupBean> list) {
        super();
        this.context = context;
        this.beans = list;
    }

    @Override
    public int getCount() {
            return beans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the GroupBean itself rather than the position.
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        // With no row stored for this position, a new row is inflated and its child views are kept
        // in a holder set as its tag.
        if (rowViews.get(position) == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.group_item, null);
            holder.peopleHeaderImg = (CircleImageView) view.findViewById(R.id.people_header);
            holder.tv_name = (TextView) view.findViewById(R.id.people_name);
            holder.people_cate = (TextView) view.findViewById(R.id.people_cate);
            holder.tv_home = (TextView) view.findViewById(R.id.people_home);
            view.setTag(holder);
        }else {
            view = rowViews.get(position);
            holder = (ViewHolder) view.getTag();
        }

        // Built anew on every getView call; RGB_565 uses 2 bytes per pixel instead of 4, and
        // resetting before loading keeps the previous image from showing while a new one loads.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_zhan_touxiang2x) //设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.img_zhan_touxiang2x) //设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(false)  //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型
                .considerExifParams(true)  //设置图片可以旋转
                .resetViewBeforeLoading(true)  //设置图片在下载前是否重置，复位
                .build();
        ImageLoader.getInstance().displayImage(beans.get(position).getImg(), holder.peopleHeaderImg,options);
        // Province and city are joined by one space, so Hebei and Tangshan give Hebei Tangshan.
        holder.tv_home.setText(beans.get(position).getProvince() + " " +beans.get(position).getCity());
        holder.people_cate.setText(beans.get(position).getCategory());
        // All text is set on each call, so a stored row always shows the bean currently at its
        // position.
        holder.tv_name.setText(beans.get(position).getName());
        return view;
    }

    class ViewHolder {
        CircleImageView peopleHeaderImg;
        TextView tv_name, tv_home, people_cate;
    }
}
