/*
 * Lets the user pick images from the device's media store. loadBuckets groups every image into
 * albums; tapping an album opens a grid of its images, and back returns from the grid to the
 * albums before closing. In single mode, tapping an image returns its path under "imagepath" with
 * RESULT_OK at once. In multi mode, taps toggle each ImageItem's isSelected flag and the selected
 * list, and OK appends the chosen paths to the static Bimp.drr and returns RESULT_OK without data.
 * The album ListView and the image GridView are switched by visibility.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.ImageBucket;
import com.quareto.oillv.beans.ImageItem;
import com.quareto.oillv.utils.Bimp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择本地图片：先选相册，再选图片。单选时返回 imagepath；多选时选中的路径加到 Bimp.drr
 */
public class PictureActivity extends Activity implements View.OnClickListener {

    /**
     * Read from the "isMultiSelect" extra, default false; it decides whether the OK button is
     * shown and what a grid tap does.
     */
    private boolean isMultiSelect;
    private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
    /**
     * Points at the current album's own imageList rather than a copy, so isSelected changes are
     * written into the bucket's items and survive switching albums.
     */
    private List<ImageItem> images = new ArrayList<ImageItem>();
    /**
     * Holds the same ImageItem objects as the buckets, in the order they were tapped, and can span
     * several albums.
     */
    private List<ImageItem> selected = new ArrayList<ImageItem>();
    private ListView albumList;
    private GridView imageGrid;
    private TextView tvOk;
    /**
     * Kept as a field because the album click listener must notify it after switching images.
     */
    private BaseAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false);
        ((TextView) findViewById(R.id.top_title)).setText("选择图片");
        findViewById(R.id.top_back).setOnClickListener(this);
        tvOk = (TextView) findViewById(R.id.picture_ok);
        tvOk.setOnClickListener(this);
        if (!isMultiSelect) {
            tvOk.setVisibility(View.GONE);
        }
        albumList = (ListView) findViewById(R.id.picture_albums);
        imageGrid = (GridView) findViewById(R.id.picture_grid);
        // Albums are loaded synchronously on the main thread before the album adapter is set, so
        // the first layout already lists every album.
        loadBuckets();
        albumList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return buckets.size();
            }

            @Override
            public Object getItem(int position) {
                return buckets.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(PictureActivity.this).inflate(R.layout.picture_album_item, parent, false);
                }
                ImageBucket bucket = buckets.get(position);
                ((TextView) convertView.findViewById(R.id.album_name)).setText(bucket.bucketName + "(" + bucket.count + ")");
                ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).imagePath,
                        (ImageView) convertView.findViewById(R.id.album_cover));
                return convertView;
            }
        });
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switches the grid's data source to the tapped album's list; notifying the
                // adapter makes the grid redraw with it.
                images = buckets.get(position).imageList;
                // imageAdapter is assigned later in onCreate, but this listener runs only on a
                // click after onCreate has finished, so it is set by then.
                imageAdapter.notifyDataSetChanged();
                albumList.setVisibility(View.GONE);
                imageGrid.setVisibility(View.VISIBLE);
            }
        });
        imageAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(PictureActivity.this).inflate(R.layout.picture_grid_item, parent, false);
                }
                ImageItem item = images.get(position);
                ImageLoader.getInstance().displayImage("file://" + item.imagePath, (ImageView) convertView.findViewById(R.id.picture_image));
                // The check mark is set on every bind, so a recycled cell never keeps the previous
                // item's state.
                convertView.findViewById(R.id.picture_check).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                return convertView;
            }
        };
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = images.get(position);
                if (!isMultiSelect) {
                    Intent data = new Intent();
                    data.putExtra("imagepath", item.imagePath);
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                // Example: tapping the same image twice adds it and then removes it, leaving the
                // count at 0; picking one image in each of two albums makes tvOk read "完成(2)".
                item.isSelected = !item.isSelected;
                if (item.isSelected) {
                    selected.add(item);
                } else {
                    // Removes the same instance that was added when it was selected.
                    selected.remove(item);
                }
                tvOk.setText("完成(" + selected.size() + ")");
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 从媒体库读出所有图片，按相册分组
     */
    private void loadBuckets() {
        // Queries all external images, newest modified first, reading only the id, file path and
        // album name columns.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // With a null cursor, buckets stays empty and the album list is blank.
        if (cursor == null) {
            return;
        }
        // LinkedHashMap keeps albums in the order they first appear, so the album holding the
        // newest image comes first.
        Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            item.imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            item.imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // The full image path also serves as the thumbnail path; no separate thumbnail is
            // queried.
            item.thumbnailPath = item.imagePath;
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            // A null album name becomes a map key of its own, since LinkedHashMap accepts null
            // keys.
            ImageBucket bucket = map.get(name);
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = name;
                bucket.imageList = new ArrayList<ImageItem>();
                map.put(name, bucket);
            }
            bucket.imageList.add(item);
            bucket.count++;
        }
        cursor.close();
        buckets.addAll(map.values());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                back();
                break;
            case R.id.picture_ok:
                // The paths are appended to whatever Bimp.drr already holds; the caller reads them
                // from there, not from the result intent.
                for (ImageItem item : selected) {
                    Bimp.drr.add(item.imagePath);
                }
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back(), so it steps from the grid to the album list instead of
        // closing; returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 图片页返回相册页，相册页关闭
     */
    private void back() {
        // Visibility is the only state that records which page is showing.
        if (imageGrid.getVisibility() == View.VISIBLE) {
            imageGrid.setVisibility(View.GONE);
            albumList.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }
}
