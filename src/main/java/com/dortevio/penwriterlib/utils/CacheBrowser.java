/*
 * Two offscreen bitmaps for drawing the page: the hiber bitmap holds the rendered nodes, and the
 * dynamic bitmap holds one transient path with its paint. Both are drawn shifted up by scrollY and
 * copied back at scrollY, so cache pixel (x, y) stands for page position (x, y + scrollY). In
 * one-cache mode the dynamic bitmap is freed and the path is drawn straight onto the target
 * canvas. Until createCache gets a positive size, nothing is cached or drawn.
 */
package com.dortevio.penwriterlib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.dortevio.penwriterlib.node.RootNode;

/**
 * PenWriterView的绘制缓存:
 * 静态缓存(hiber)保存页面上可见的节点, 动态缓存保存正在绘制的内容(书写中的笔画, 选择框)
 */
public class CacheBrowser {
    private Bitmap mHiberBitmap;
    private Canvas mHiberCanvas;
    private Bitmap mDynamicBitmap;
    private Canvas mDynamicCanvas;
    // 动态内容
    private Path mDynamicPath = new Path();
    private Paint mDynamicPaint;
    private boolean mNeedDrawDynamic;
    private boolean mUseOneCache;
    private int mScrollY;
    private Rect mDstRect = new Rect();

    public static CacheBrowser newInstance() {
        return new CacheBrowser();
    }

    /**
     * (重新)创建缓存
     */
    public void createCache(int width, int height) {
        // Zero or negative sizes leave any existing cache in place.
        if (width <= 0 || height <= 0) return;
        // Old bitmaps are freed first, so the dynamic bitmap below is rebuilt at the new size.
        recycle();
        mHiberBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mHiberCanvas = new Canvas(mHiberBitmap);
        createDynamicCache();
    }

    public void setUseOneCache(boolean useOneCache) {
        mUseOneCache = useOneCache;
        if (useOneCache) {
            recycleDynamicCache();
        } else {
            // Leaving one-cache mode rebuilds the dynamic bitmap and repaints any pending path
            // into it.
            createDynamicCache();
            redrawDynamic();
        }
    }

    /**
     * Only stores the offset; both bitmaps keep pixels drawn with the old offset until
     * saveNodeToHiberCache or savePathToDynamicCache runs again.
     */
    public void setScrollY(int scrollY) {
        mScrollY = scrollY;
    }

    public int getScrollY() {
        return mScrollY;
    }

    public void clearCache() {
        clearHiberCache();
        clearDynamicCache();
    }

    public void clearHiberCache() {
        if (mHiberBitmap == null) return;
        mHiberBitmap.eraseColor(Color.TRANSPARENT);
    }

    /**
     * 把根节点画进静态缓存, 向上偏移scrollY
     */
    public void saveNodeToHiberCache(RootNode rootNode) {
        if (mHiberCanvas == null) return;
        mHiberCanvas.save();
        // Shifts content up: with scrollY 100, a node at page y 150 lands at cache y 50.
        mHiberCanvas.translate(0, -mScrollY);
        rootNode.draw(mHiberCanvas);
        mHiberCanvas.restore();
    }

    public void drawHiber(Canvas canvas) {
        if (mHiberBitmap == null) return;
        // Draws the cache back at y = scrollY, undoing the shift made when it was filled.
        canvas.drawBitmap(mHiberBitmap, 0, mScrollY, null);
    }

    /**
     * 用路径替换动态缓存的内容
     */
    public void savePathToDynamicCache(Path path, Paint paint) {
        // Without a hiber bitmap, that is before createCache, the path is ignored.
        if (mHiberBitmap == null) return;
        // The path is copied, so the caller can keep editing its own; the paint is kept by
        // reference.
        mDynamicPath.set(path);
        mDynamicPaint = paint;
        mNeedDrawDynamic = true;
        redrawDynamic();
    }

    public boolean isNeedDrawDynamic() {
        return mNeedDrawDynamic;
    }

    /**
     * 在dirty区域(缓存坐标)内绘制动态内容
     */
    public void drawDynamic(Canvas canvas, Rect dirty) {
        if (!mNeedDrawDynamic) return;
        mDstRect.set(dirty);
        // Dirty is in cache coordinates and the destination is shifted by scrollY: dirty
        // (0,0,50,50) with scrollY 100 becomes (0,100,50,150).
        mDstRect.offset(0, mScrollY);
        // One-cache mode paints the stored path straight onto the canvas, clipped to the
        // destination area.
        if (mDynamicBitmap == null) {
            canvas.save();
            canvas.clipRect(mDstRect);
            canvas.drawPath(mDynamicPath, mDynamicPaint);
            canvas.restore();
        } else {
            // Copies only the dirty part of the dynamic bitmap to its page position.
            canvas.drawBitmap(mDynamicBitmap, dirty, mDstRect, null);
        }
    }

    public void clearDynamicCache() {
        mNeedDrawDynamic = false;
        mDynamicPath.rewind();
        mDynamicPaint = null;
        if (mDynamicBitmap != null) {
            mDynamicBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    public void recycle() {
        if (mHiberBitmap != null) {
            mHiberBitmap.recycle();
            mHiberBitmap = null;
            mHiberCanvas = null;
        }
        recycleDynamicCache();
    }

    private void createDynamicCache() {
        // No-op in one-cache mode, before the hiber bitmap exists, or when a dynamic bitmap is
        // already present; a new one always matches the hiber size.
        if (mUseOneCache || mHiberBitmap == null || mDynamicBitmap != null) return;
        mDynamicBitmap = Bitmap.createBitmap(mHiberBitmap.getWidth(), mHiberBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        mDynamicCanvas = new Canvas(mDynamicBitmap);
    }

    private void recycleDynamicCache() {
        if (mDynamicBitmap == null) return;
        mDynamicBitmap.recycle();
        mDynamicBitmap = null;
        mDynamicCanvas = null;
    }

    private void redrawDynamic() {
        // Skips when nothing is pending; erasing first leaves only the latest path visible.
        if (mDynamicCanvas == null || !mNeedDrawDynamic) return;
        mDynamicBitmap.eraseColor(Color.TRANSPARENT);
        mDynamicCanvas.save();
        mDynamicCanvas.translate(0, -mScrollY);
        mDynamicCanvas.drawPath(mDynamicPath, mDynamicPaint);
        mDynamicCanvas.restore();
    }
}
