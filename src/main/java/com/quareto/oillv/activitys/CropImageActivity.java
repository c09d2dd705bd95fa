/*
 * Takes an image path from the "PATH" extra, decodes a centred square no larger than 640 pixels
 * per side, and displays it. OK writes the square as a JPEG at quality 80 to a timestamped file
 * under Constant.FILEPATH and returns that path in the "image" extra with RESULT_OK. A missing,
 * empty or undecodable file, or any other button, finishes without a result.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪头像：取图片中间的正方形（边长不超过 640），确定后存成 JPEG，路径放在 image 里返回
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private static final int MAX_SIDE = 640;

    private Bitmap square;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        String path = getIntent().getStringExtra("PATH");
        // 拍照取消时文件不存在或是空的，直接返回
        if (path == null || new File(path).length() == 0 || (square = decodeSquare(path)) == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.top_title)).setText("裁剪图片");
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(square);
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_ok).setOnClickListener(this);
    }

    private static Bitmap decodeSquare(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.min(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        // The sample size comes from the short side. For example, a 3000x2000 photo gives side
        // 2000 and 2000/640 = 3; the decoder rounds down to a power of two, here 2, giving
        // 1500x1000.
        options.inSampleSize = Math.max(1, side / MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square; for 1500x1000 the side is 1000, x starts at (1500-1000)/2
        // = 250 and y at 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // Only squares larger than 640 are scaled; a 1000-pixel square becomes 640x640, while a
        // 500-pixel one stays 500.
        return side > MAX_SIDE ? Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true) : square;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_ok:
                try {
                    File dir = new File(Constant.FILEPATH);
                    // The result of mkdirs is ignored; if the directory is missing,
                    // FileOutputStream throws and the catch below handles it.
                    dir.mkdirs();
                    File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    square.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                    Intent data = new Intent();
                    data.putExtra("image", file.getPath());
                    setResult(RESULT_OK, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
