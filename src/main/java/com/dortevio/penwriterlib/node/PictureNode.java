/*
 * Represents one bitmap placed on the canvas through a transform matrix that maps the bitmap's own
 * pixel space onto the canvas. Nodes are built either by Creator from a bitmap and a target box,
 * or by Creator reading a saved record. Every transform call post-multiplies mMatrix and then
 * calls refreshRects, which recomputes the inverse matrix and the cached bounds that drawing and
 * hit tests use. save writes the metadata record and queues the image as its own zip entry, and
 * load reads the same fields in the same order before queuing the image read.
 */
package com.dortevio.penwriterlib.node;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.utils.Lists;
import com.dortevio.penwriterlib.utils.ZipDataInputStream;
import com.dortevio.penwriterlib.utils.ZipDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Intro：图片节点
 */
public class PictureNode extends AbsNode {
    private static final String TAG = PictureNode.class.getSimpleName();
    private static final String PIC_ENTRY_DIR = "img/";
    private static final String PIC_SUFFIX = ".jpg";

    /**
     * Maps bitmap-local coordinates (0..mWidth, 0..mHeight) to canvas coordinates; mInverseMatrix
     * holds its inverse.
     */
    private Matrix mMatrix = new Matrix();              // Init Matrix
    private Bitmap mBitmap;
    /**
     * The bitmap's own pixel size, not its displayed size, since any scaling lives in mMatrix.
     */
    private float mWidth;
    private float mHeight;
    private Matrix mInverseMatrix = new Matrix();
    /**
     * mRectF is the canvas-space bounding box of the transformed bitmap, mRect its floored integer
     * copy, and mToCompareRectF the untransformed local bounds.
     */
    private RectF mRectF = new RectF();
    private Rect mRect = new Rect();
    private RectF mToCompareRectF = new RectF();
    /**
     * Scratch rect reused by isIntersectsMuch so that no Rect is allocated per call.
     */
    private Rect mCompareRect = new Rect();
    private boolean mSelected = false;
    private boolean mVisible = true;



    public static class Creator {
        public static PictureNode create(int id, Bitmap bitmap, int x, int y, int width, int height) {
            if (bitmap == null) return null;
            PictureNode picNode = new PictureNode(id);
            picNode.mBitmap = bitmap;
            final float picWidth = picNode.mWidth = bitmap.getWidth();
            final float picHeight = picNode.mHeight = bitmap.getHeight();
            // scaleX 与 scaleY 缩放后得到的图片宽高与 width, height 相同
            float scaleX = width / picWidth;
            float scaleY = height / picHeight;
            // Centers the bitmap on (x, y), then scales about that same point so it fills width by
            // height. Example: a 200x100 bitmap with x=500, width=100 is translated to left 400,
            // and scaling by 0.5 about 500 gives left 450 and right 550, which is 100 wide.
            picNode.mMatrix.setTranslate(x - picWidth / 2, y - picHeight / 2);
            picNode.mMatrix.postScale(scaleX, scaleY, x, y);
            picNode.refreshRects();
            return picNode;
        }

        /**
         * Returns null when load reports failure, or when it throws an exception or runs out of
         * memory.
         */
        public static PictureNode create(float edition, ZipDataInputStream in) {
            PictureNode node = new PictureNode(-1);
            try {
                if (node.load(edition, in)) {
                    return node;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                return null;
            }
        }
    }

    private PictureNode(int id) {
        super(id);
    }

    @Override
    public int getType() {
        return RootNode.NODE_PICTURE;
    }

    @Override
    public void setVisible(boolean isVisible) {
        mVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) return;
        canvas.drawBitmap(mBitmap, mMatrix, null);
    }

    @Override
    public Rect getRect() {
        return mRect;
    }

    @Override
    public RectF getRectF() {
        return mRectF;
    }

    @Override
    public boolean isIntersects(Rect rect) {
        // Maps the query rect into bitmap-local space and tests it against the untransformed
        // bounds. A rotated node is therefore compared against the bounding box of the
        // inverse-mapped query, not the exact rotated shape.
        RectF rectF = new RectF(rect);
        rectF.sort();
        mInverseMatrix.mapRect(rectF);
        return RectF.intersects(rectF, mToCompareRectF);
    }

    @Override
    public boolean isIntersectsMuch(Rect rect) {
        mCompareRect.set(rect);
        // sort normalizes a rect whose corners are swapped, for example one from a drag going up
        // or left. The node counts as hit only when its center lies inside.
        mCompareRect.sort();
        return mCompareRect.contains(mRect.centerX(), mRect.centerY());
    }

    @Override
    public void setSelected(boolean isSelected) {
        mSelected = isSelected;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setTranslate(float dx, float dy) {
        // Post-concatenation applies each move, rotation or scale in canvas coordinates after the
        // existing transform. refreshRects keeps the cached bounds and inverse in step with it.
        mMatrix.postTranslate(dx, dy);
        refreshRects();
    }

    @Override
    public void setRotate(float degrees, float px, float py) {
        mMatrix.postRotate(degrees, px, py);
        refreshRects();
    }

    @Override
    public void setScale(float sx, float sy, float px, float py) {
        mMatrix.postScale(sx, sy, px, py);
        refreshRects();
    }

    @Override
    public boolean save(ZipDataOutputStream out) throws Exception {
        // Writing -1 as the id lets load recognise the failed record and stop reading it.
        if (mBitmap == null || mBitmap.isRecycled() || getId() == -1) {
            Log.e(TAG, "[save] Fail!");
            // 添加 ID 标识
            out.writeInt(-1);
            return false;
        }
        // The record layout is id, name length, name bytes, width, height, then the 9 matrix
        // values. load reads these fields in exactly this order.
        final String picEntryName = PIC_ENTRY_DIR + getId() + PIC_SUFFIX;
        byte[] picNameBytes = picEntryName.getBytes();
        if (picNameBytes.length == 0) {
            Log.e(TAG, "[save] Fail! picNameBytes.length == 0!");
            return false;
        }
        float[] matrixValue = new float[9];
        mMatrix.getValues(matrixValue);
        out.writeInt(getId());
        out.writeInt(picNameBytes.length);
        out.write(picNameBytes);
        out.writeFloat(mWidth);
        out.writeFloat(mHeight);
        for (float value : matrixValue) {
            out.writeFloat(value);
        }
        // The image bytes go into a separate zip entry named after the node id.
        ZipDataOutputStream.WriteEntryRunnable runnable = createSavePicRunnable(picEntryName);
        out.writeEntry(runnable);
        return true;
    }

    @Override
    public boolean load(float edition, ZipDataInputStream in) throws Exception {
        // Load Id
        setId(in.readInt());
        // An id of -1 marks a record whose writer failed, so nothing more is read for it.
        if (getId() == -1) return false;
        final int nameLen = in.readInt();
        String entryName = null;
        if (nameLen != 0) {
            byte[] nameBytes = new byte[nameLen];
            in.read(nameBytes);
            entryName = new String(nameBytes);
        }
        // Load Width && Height
        mWidth = in.readFloat();
        mHeight = in.readFloat();
        // Load Matrix
        float[] matrixValue = new float[9];
        for (int i = 0; i < 9; i++) {
            matrixValue[i] = in.readFloat();
        }
        // The matrix is restored, but the cached rects are refreshed only once the image entry has
        // been read and decoded.
        mMatrix.setValues(matrixValue);
        // Read Pic
        if (entryName == null || entryName.isEmpty()) {
            return false;   // Do not Read mBitmap
        } else {
            in.readEntry(createLoadPicRunnable(edition, entryName));
        }
        return true;
    }

    /**
     * 更新矩形区域, mMatrix, mRectF, mRect
     */
    private void refreshRects() {
        // The local bounds are copied into mToCompareRectF before mapping, so hit tests compare in
        // bitmap space. mapRect then gives the axis-aligned canvas bounds. Example: 450.7..549.2
        // floors to 450..549.
        mMatrix.invert(mInverseMatrix);
        mRectF.set(0, 0, mWidth, mHeight);      // Set Left Top
        mToCompareRectF.set(mRectF);
        mMatrix.mapRect(mRectF);
        mRect.set((int) Math.floor(mRectF.left), (int) Math.floor(mRectF.top),
                (int) Math.floor(mRectF.right), (int) Math.floor(mRectF.bottom));
    }

    /**
     * 保存图片
     */
    private ZipDataOutputStream.WriteEntryRunnable createSavePicRunnable(String entryName) {
        return new ZipDataOutputStream.WriteEntryRunnable(entryName) {
            @Override
            public void run(ZipDataOutputStream out) throws IOException {
                try {
                    if (mBitmap == null || mBitmap.isRecycled()) {
                        Log.e(TAG, "[createSavePicRunnable] Bitmap is empty!");
                        return;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect.
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bitmapBytes = baos.toByteArray();
                    out.write(bitmapBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        };
    }

    /**
     * 读取图片
     */
    private ZipDataInputStream.ReadEntryRunnable createLoadPicRunnable(float edition, String entryName) {
        return new ZipDataInputStream.ReadEntryRunnable(entryName) {

            @Override
            public void run(ZipDataInputStream in) throws IOException {
                try {
                    int size = 0;
                    int len = 2046;
                    List<byte[]> bytesList = Lists.newArrayList();
                    byte[] bitmapBytes = null;
                    // Reads in 2046-byte chunks: a full chunk is kept as is, and a short read is
                    // trimmed with copyOf. A zero count loops again, and a negative count ends the
                    // stream.
                    while (true) {
                        bitmapBytes = new byte[len];
                        int count = in.read(bitmapBytes);
                        if (count == len) {
                            bytesList.add(bitmapBytes);
                            size += count;
                            continue;
                        } else if (count > 0) {
                            bytesList.add(Arrays.copyOf(bitmapBytes, count));
                            size += count;
                            continue;
                        } else if (count != 0) {
                            break;
                        }
                    }
                    // Joins the chunks into one array of the total size so it can be decoded in a
                    // single call.
                    bitmapBytes = new byte[size];
                    int bytesIndex = 0;
                    for (byte[] tempBytes : bytesList) {
                        for (int j = 0; j < tempBytes.length; j++) {
                            bitmapBytes[bytesIndex++] = tempBytes[j];
                        }
                    }
                    // decodeByteArray returns null for bytes it cannot decode, in which case draw
                    // skips the node.
                    mBitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                    refreshRects();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
