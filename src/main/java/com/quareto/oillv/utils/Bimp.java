/*
 * Static helpers that decode, downscale, JPEG-compress and save photos, plus shared static lists
 * of bitmaps and paths. getThumbUploadPath and simapleCompress both end in saveImg. saveImg writes
 * a quality-100 JPEG into a folder on external storage, returns its path and recycles the bitmap
 * it was given. compressBmpToFile instead writes to a file the caller supplies. revitionImageSize
 * and getimage return bitmaps without saving them. The lists are global mutable state; clearBmp
 * empties bmp and drr but leaves linkBmp and linkDir untouched.
 */
package com.quareto.oillv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.quareto.oillv.activitys.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Bimp {

    /**
     * Target width in pixels: getThumbUploadPath scales down to it, and getimage resizes anything
     * wider than it.
     */
    public static int resizeWidth = 960;
    /**
     * Limit in kilobytes for getThumbUploadPath's shrink loop, compared against compressSize *
     * 1024 = 102400 bytes.
     */
    public static int compressSize = 100;//kb
    public static boolean act_bool = true;
    /**
     * Cleared together with drr by clearBmp.
     */
    public static List<Bitmap> bmp = new ArrayList<Bitmap>();
    /**
     * Not touched by clearBmp, so entries stay until removed elsewhere.
     */
    public static List<Bitmap> linkBmp = new ArrayList<Bitmap>();
    public static List<String> drr = new ArrayList<String>();
    public static List<String> linkDir = new ArrayList<String>();

    /**
     * 解码图片文件，并记录其路径
     */
    public static Bitmap revitionImageSize(String filePath, int type) {
        // The second decode uses default options, so the bitmap is full resolution whatever the
        // bounds pass found. The path is stored through MyApplication.setBmpPath, and type is only
        // logged.
        System.out.println("tdot: file path = " + filePath + "; type =" + type);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        MyApplication.setBmpPath(filePath);
        System.out.println("tdot: width= " + bmp.getWidth() + ";height=" + bmp.getHeight() + ";size=" + bmp.getByteCount());
        return bmp;
    }

    // 计算要缩放的比例
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Only width is compared; reqHeight does not affect the result.
        int inSampleSize = 1;

        // Calculate ratio of width to requested width
        if (width > reqWidth) {
            // The ratio is rounded to the nearest integer, e.g. 4000 / 960 = 4.17 gives 4, and
            // 1200 / 960 = 1.25 gives 1. A width at or below reqWidth keeps 1.
            inSampleSize = Math.round((float) width / reqWidth);
        }


        return inSampleSize;
    }


    public static void clearBmp() {
        bmp.clear();
        drr.clear();
    }

    /**
     * 缩放并压缩图片，保存后返回新文件的路径
     *
     * @param oldPath 原图片路径
     */
    public static String getThumbUploadPath(String oldPath) throws Exception {
        System.out.println("--------------开始裁剪：" + Tools.getCurrentTime());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4, which halves memory but drops alpha.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(oldPath, newOpts);
        System.out.println("---------------文件读入bitmap, 原始bitmap size =" + bitmap.getByteCount() + " width= " + bitmap.getWidth() + ";height=" + bitmap.getHeight());
        // Example: a 3000-pixel-wide photo gives 960 / 3000 = 0.32. A width of 960 or less gives 1
        // or more, so the image skips every step below and is saved as decoded.
        float scale = (float) resizeWidth / bitmap.getWidth();
        Bitmap newBitmap = bitmap;
        if (scale < 1) {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            System.out.println("--------------图片缩放比例：scale=" + scale);
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
            System.out.println("-------------第一次缩放后，bitmap size =" + newBitmap.getByteCount() + " width= " + newBitmap.getWidth() + ";height=" + newBitmap.getHeight());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encodes at quality 75 only to measure the JPEG size; the bytes feed the loop below.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            System.out.println("---------------质量压缩到85%， result size = " + newBitmap.getByteCount() + " width= " + newBitmap.getWidth() + ";height=" + newBitmap.getHeight());
            System.out.println("---------------质量压缩到85%， byte array size =" + out.toByteArray().length);
            // Each pass shrinks both sides to 0.8 (about 64% of the pixels) and re-encodes at 75,
            // until the JPEG is at most 102400 bytes. Example: 960x720 becomes 768x576, then about
            // 614x461.
            while (out.toByteArray().length > compressSize * 1024) {
                // setScale replaces the earlier 0.32-style factor, so each pass is relative to the
                // current bitmap, not the original.
                matrix.setScale(0.80f, 0.80f);
                newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
                System.out.println("-------------再一次缩放0.85后，bitmap size =" + newBitmap.getByteCount() + " width= " + newBitmap.getWidth() + ";height=" + newBitmap.getHeight());
                // Without reset, the new JPEG would be appended after the old bytes and the length
                // would never fall.
                out.reset();
                newBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                System.out.println("-------------再一次质量压缩到85%， byte array size =" + out.toByteArray().length);
            }
            System.out.println("-------------最终， byte array size =" + out.toByteArray().length);
            ByteArrayInputStream isBm = new ByteArrayInputStream(out.toByteArray());
            System.out.println("-------------创建输入流");
            // Decodes the final JPEG bytes back into a bitmap. saveImg then re-encodes it at
            // quality 100, so the saved file size is set by that second encode.
            newBitmap = BitmapFactory.decodeStream(isBm, null, null);
            System.out.println("-------------创建新的Bitmap");
        }
        System.out.println("-------------新的，bitmap size =" + newBitmap.getByteCount() + " width= " + newBitmap.getWidth() + ";height=" + newBitmap.getHeight());
        System.out.println("--------------结束裁剪：" + Tools.getCurrentTime());
        // The name comes from the current millisecond; a second call within the same millisecond
        // reuses the name, and saveImg replaces that file.
        return saveImg(newBitmap, "gxapp_" + System.currentTimeMillis());
    }

    public static String simapleCompress(String srcPath) throws Exception {
        System.out.println("--------------------------新方法开始压缩：" + Tools.getCurrentTime());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and no pixels
        // are loaded.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float maxHeight = 1280f;
        float maxWidth = 960f;
        int sampleSize = 1;
        // Landscape wider than 960 divides by 960, and portrait taller than 1280 divides by 1280,
        // both truncated. For example, 4000x3000 gives 4 and 3000x4000 gives 3. Square images
        // match neither branch and keep 1.
        if (w > h && w > maxWidth) {
            sampleSize = (int) (newOpts.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {
            sampleSize = (int) (newOpts.outHeight / maxHeight);
        }
        // Guards against a zero from truncation or a failed bounds decode.
        if (sampleSize <= 0)
            sampleSize = 1;
        newOpts.inSampleSize = sampleSize;//设置采样率

        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        System.out.println("--------------------------新方法结束压缩：" + Tools.getCurrentTime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        // The bitmap written is the one decoded with the sample size; saveImg recycles it.
        return saveImg(bitmap, "gxapp_" + System.currentTimeMillis());
    }

    public static String saveImg(Bitmap b, String name) throws Exception {
        System.out.println("-----------------------------开始保存：" + Tools.getCurrentTime());
        // All output goes to one folder under the external storage root.
        String path = Environment.getExternalStorageDirectory().getPath() + "/gangtakepic/";
        File mediaFile = new File(path + File.separator + name + ".jpg");
        // An existing file of the same name is deleted first, so a repeated name overwrites.
        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        // createNewFile needs the folder created just above.
        mediaFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(mediaFile);
        // Saved at quality 100.
        b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        // The caller's bitmap is recycled here and cannot be drawn or reused after this returns.
        b.recycle();
        System.gc();
        System.out.println("--------------结束保存：" + Tools.getCurrentTime());
        // Returns the path of the file just written.
        return mediaFile.getPath();
    }

    /**
     * 读入图片，宽度超过 resizeWidth 时按比例缩放
     *
     * @param srcPath
     * @return
     */
    public static Bitmap getimage(String srcPath) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        Bitmap old = BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = true;
        // Example: 1920x1080 is wider than 960, so the height is ceil(960 / 1920 * 1080) = 540 and
        // the result is 960x540. Images 960 wide or narrower are returned as decoded.
        if (old.getWidth() > resizeWidth) {
            int resizeHeight = (int) (Math.ceil(((float) resizeWidth / old.getWidth())
                    * old.getHeight()));
            bitmap = Bitmap.createScaledBitmap(old, resizeWidth,
                    resizeHeight, true);
        } else {
            bitmap = old;
        }
        return bitmap;
    }



    /**
     * 压缩Bitmap并写入指定文件
     */
    public static void compressBmpToFile(Bitmap bmp, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starting quality; the loop below only lowers it.
        int quality = 80;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 10 from 80 until the JPEG is within the limit. Integer division lets up
        // to 153599 bytes pass (153599 / 1024 = 149). Quality 0 is the last step, whatever its size.
        while (baos.toByteArray().length / 1024 > 150 && quality > 0) {    //大于150KB
            baos.reset();//这里需要重置
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Write errors are printed and swallowed, so the caller gets no signal that the file is
        // missing or partial.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
