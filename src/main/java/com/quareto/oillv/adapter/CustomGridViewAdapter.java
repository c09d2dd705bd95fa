/*
 * Fills a grid with at most six square thumbnails of a post's pictures, each loaded from
 * Constant.NEWBASEPIC followed by the stored relative path. Cells are sized once, when inflated,
 * to a third of the screen width minus 10 dp. Tapping any cell opens TieZiBigPicActivity with the
 * full picture list and the index of the tapped cell.
 */
package com.quareto.oillv.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.TieZiBigPicActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CustomGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * The initial empty list is replaced by the constructor's list; the click handler casts it to
     * ArrayList, so callers must pass an ArrayList or the cast throws ClassCastException.
     */
    private List<String> grid_url = new ArrayList<String>();
    private ImageLoader imageDownloader;
    /**
     * Chooses a sizing branch in getView; both branches compute the same cell size.
     */
    private int type;

    public CustomGridViewAdapter(Context context, List<String> list_url, int type) {
        this.context = context;
        grid_url = list_url;
        imageDownloader = ImageLoader.getInstance();
        this.type = type;

    }

    @Override
    public int getCount() {
        // Caps the cell count at six: 8 URLs give 6 cells, while 4 URLs give 4.
        return (grid_url.size() <= 6) ? grid_url.size() : 6;
    }

    @Override
    public Object getItem(int position) {

        return grid_url.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.tiezi_list_grid_item, null);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.item_grida_image);
            ViewGroup.LayoutParams para = holder.img.getLayoutParams();
            if (type == 1) {
                // Example: on a 1080 px wide screen where 10 dp converts to 30 px, each cell is
                // (1080 - 30) / 3 = 350 px square.
                int picWidth = Tools.getPhoneWidthPx(context) - Tools.dip2px(context, 10);
                para.width = picWidth / 3;
                para.height = picWidth / 3;
            } else {
                int picWidth = Tools.getPhoneWidthPx(context) - Tools.dip2px(context, 10);
                para.width = picWidth / 3;
                para.height = picWidth / 3;
            }
            // Sizing happens only for newly inflated cells; recycled cells keep the size already
            // set.
            holder.img.setLayoutParams(para);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String picUrl = grid_url.get(position);
        imageDownloader.displayImage(Constant.NEWBASEPIC + picUrl, holder.img);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TieZiBigPicActivity.class);
                Bundle bundle = new Bundle();
                // Passes the whole list, including any pictures past the sixth, along with the
                // tapped position as the starting index.
                bundle.putStringArrayList("piclist", (ArrayList<String>) grid_url);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView img;
    }
}
