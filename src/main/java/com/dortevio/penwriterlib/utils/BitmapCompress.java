/*
 * Lossy recompression of a bitmap, by encoding it to JPEG in memory and decoding the bytes back.
 */
package com.dortevio.penwriterlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class BitmapCompress {

    /**
     * 按质量压缩为JPEG后再解码
     * @param bitmap 源图片
     * @param quality 压缩质量[0-100]
     * @return 压缩后的图片, 失败返回null
     */
    public static Bitmap compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Returns null if encoding fails; decoding can also yield null for bytes it cannot read,
        // and JPEG keeps no alpha channel.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)) {
            return null;
        }
        byte[] bytes = baos.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
