/*
 * Saves a view's thumbnail bitmap as a JPEG file, returning false when there is no thumbnail or
 * the write fails.
 */
package com.dortevio.penwriterlib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;

import com.dortevio.penwriterlib.PenWriterView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缩略图保存
 */
public class ThumbnailUtil {
    private static final String TAG = ThumbnailUtil.class.getSimpleName();

    /**
     * 把PenWriterView的缩略图存为白底JPEG
     * @param view PenWriterView
     * @param path 保存路径
     * @param quality 压缩质量[0-100]
     * @param recycleAfterSave 写入后是否回收缩略图
     * @return 是否成功
     */
    public static boolean saveThumbnail(PenWriterView view, String path, int quality,
            boolean recycleAfterSave) {
        Bitmap bitmap = view.getThumbnail();
        if (bitmap == null) return false;
        // JPEG没有透明度, 笔迹下垫白色
        new Canvas(bitmap).drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "[saveThumbnail] " + e);
            return false;
        } finally {
            // Runs after success, failure or a caught IOException alike, so with recycleAfterSave
            // the bitmap is unusable afterwards on every path that reached the try.
            if (recycleAfterSave) {
                bitmap.recycle();
            }
        }
    }
}
