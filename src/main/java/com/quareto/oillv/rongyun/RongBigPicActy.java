/*
 * Shows one chat image full screen in a zoomable view. The image Uri arrives as the "photo"
 * Parcelable extra and is loaded through Universal Image Loader with a listener. The progress bar
 * is hidden on failure, completion or cancellation, and a failure shows a fallback drawable. The
 * loaded bitmap is kept so the save button can write it to the gallery, and tapping the image
 * closes the screen.
 */
package com.quareto.oillv.rongyun;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.quareto.oillv.R;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 描述：查看融云大图界面
 */
public class RongBigPicActy extends Activity {
    private ZoomImageView gestureImageView;
    private Button btnSave;
    private ProgressBar waitPic;
    /**
     * Holds null until onLoadingComplete runs, so pressing save before the load completes, or
     * after it fails, passes null to the save helper.
     */
    public Bitmap saveBitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rong_big_pic);
        // photoUrl must be present, because photoUrl.toString() below is called without a null
        // check.
        Uri photoUrl = getIntent().getParcelableExtra("photo");
        gestureImageView = (ZoomImageView) findViewById(R.id.rong_big_pic);
        btnSave = (Button)findViewById(R.id.btnSave);
        waitPic = (ProgressBar)findViewById(R.id.waitPic);
        gestureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.saveImageToGallery(RongBigPicActy.this,saveBitmap);
            }
        });

        // Skipping the memory cache keeps large images out of RAM, while the disk cache avoids
        // downloading again. RGB_565 uses 2 bytes per pixel instead of 4, so a 1000×1000 image
        // takes about 2 MB instead of 4 MB.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().displayImage(photoUrl.toString(), gestureImageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                waitPic.setVisibility(View.GONE);
                // On failure saveBitmap stays unset and the view shows the fallback image.
                gestureImageView.setImageResource(R.drawable.img_shibai);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                waitPic.setVisibility(View.GONE);
                // This is the only place the bitmap used by the save button is assigned.
                saveBitmap = loadedImage;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                waitPic.setVisibility(View.GONE);
            }
        });

    }


}
