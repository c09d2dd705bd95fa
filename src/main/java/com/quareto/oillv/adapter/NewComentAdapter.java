/*
 * Binds comment beans to lv_coment_item rows. The avatar loads asynchronously through Universal
 * Image Loader, and nickname, time and content are set as text. Each inflated row keeps a
 * ViewHolder in its tag, so recycled rows skip the four findViewById lookups.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quareto.oillv.R;
import com.quareto.oillv.beans.NewsComentBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 新闻和快讯评论列表适配器
 */
public class NewComentAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is held, not copied, so changes to it appear after the caller refreshes.
     */
    private ArrayList<NewsComentBean> beans;

    public NewComentAdapter(Context context, ArrayList<NewsComentBean> list) {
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
            // Inflating with a null parent drops the root's XML layout params, so the ListView
            // applies its own default row params.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_coment_item, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_coment_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_coment_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_coment_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_coment_content);
            convertView.setTag(holder);
        } else {
            // A non-null convertView came from this method earlier, so its tag is always a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        NewsComentBean bean = beans.get(position);
        // These options are rebuilt on every bind. The default avatar shows while loading and on
        // failure, and disk caching is enabled. RGB_565 stores 2 bytes per pixel instead of
        // ARGB_8888's 4, which halves avatar memory but drops transparency.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_zhan_touxiang2x)
                .showImageOnFail(R.drawable.img_zhan_touxiang2x)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The image is set later, off this call. Until then the loading placeholder stands in, so
        // a recycled row's old avatar is replaced straight away.
        ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.iv_head, options);
        holder.tv_name.setText(bean.getNickname());
        holder.tv_time.setText(bean.getTime());
        holder.tv_content.setText(bean.getContent());
        return convertView;
    }

    /**
     * There is one of these per inflated row, stored in that row's tag and refilled on each bind.
     */
    class ViewHolder {
        ImageView iv_head;
        TextView tv_name, tv_time, tv_content;
    }
}
