/*
 * Collects the points of one stroke into fixed-size coordinate and pressure buffers and builds a
 * filled outline whose width follows pressure. setMaxPointCount must run first, since points are
 * ignored while the buffers are null; down starts a stroke, and move appends the event's
 * historical samples, then its current one, and rebuilds the Path from all points. The getters
 * expose the raw buffers, valid up to getN(), and recoverData patches pressures in place.
 */
package com.dortevio.penwriterlib.utils;

import android.graphics.Path;
import android.view.MotionEvent;

import com.dortevio.penwriterlib.pen.PenPaint;

/**
 * 笔画生成: 收集书写中的点, 计算笔画的轮廓路径(宽度随压力变化)
 */
public class StrokeMaker {
    // 一笔最多的点数, 超出的点被丢弃
    public static final int MAX_POINT_COUNT = 4096;

    private float[] mPxs;
    private float[] mPys;
    private float[] mPressures;
    private int mN;
    private float mStrokeWidth;
    /**
     * Reused across calls; move returns this same object, so a caller holding it sees it change on
     * the next move.
     */
    private Path mPath = new Path();

    /**
     * 计算笔画的填充轮廓: 每个点一个直径为 width*压力 的圆, 相邻两圆以外公切线间的带相连
     */
    public static void calcPath(Path path, int n, float[] x, float[] y, float[] p, float width) {
        path.rewind();
        float lastRadius = 0;
        for (int i = 0; i < n; i++) {
            // Radius is half of width times pressure, e.g. width 4 and pressure 0.5 give radius 1.
            float radius = width * p[i] / 2;
            path.addCircle(x[i], y[i], radius, Path.Direction.CW);
            if (i > 0) {
                addBand(path, x[i - 1], y[i - 1], lastRadius, x[i], y[i], radius);
            }
            lastRadius = radius;
        }
    }

    /**
     * 两圆外公切线之间的四边形, 与圆同为顺时针
     */
    private static void addBand(Path path, float x0, float y0, float r0, float x1, float y1, float r1) {
        float distance = (float) Math.hypot(x1 - x0, y1 - y0);
        // This early return also keeps the acos argument strictly inside [-1, 1].
        if (distance <= Math.abs(r1 - r0)) return; // 一个圆包含另一个
        double direction = Math.atan2(y1 - y0, x1 - x0);
        // The angle between the center line and the radius to each tangent point; for equal radii
        // it is 90 degrees, so the band becomes a rectangle of width 2r.
        double angle = Math.acos((r0 - r1) / distance);
        float cosLeft = (float) Math.cos(direction - angle);
        float sinLeft = (float) Math.sin(direction - angle);
        float cosRight = (float) Math.cos(direction + angle);
        float sinRight = (float) Math.sin(direction + angle);
        path.moveTo(x0 + r0 * cosLeft, y0 + r0 * sinLeft);
        path.lineTo(x1 + r1 * cosLeft, y1 + r1 * sinLeft);
        path.lineTo(x1 + r1 * cosRight, y1 + r1 * sinRight);
        path.lineTo(x0 + r0 * cosRight, y0 + r0 * sinRight);
        path.close();
    }

    /**
     * 为新的一笔准备缓冲区
     */
    public void setMaxPointCount(PenPaint pen) {
        if (mPxs == null) {
            mPxs = new float[MAX_POINT_COUNT];
            mPys = new float[MAX_POINT_COUNT];
            mPressures = new float[MAX_POINT_COUNT];
        }
        clearData();
    }

    public void down(MotionEvent event, int index, float strokeWidth) {
        mN = 0;
        mStrokeWidth = strokeWidth;
        addPoint(event.getX(index), event.getY(index), event.getPressure(index));
    }

    /**
     * 加入事件的点(先历史点), 返回整笔的路径
     */
    public Path move(MotionEvent event, int index) {
        for (int h = 0; h < event.getHistorySize(); h++) {
            addPoint(event.getHistoricalX(index, h), event.getHistoricalY(index, h),
                    event.getHistoricalPressure(index, h));
        }
        addPoint(event.getX(index), event.getY(index), event.getPressure(index));
        calcPath(mPath, mN, mPxs, mPys, mPressures, mStrokeWidth);
        return mPath;
    }

    public int getN() {
        return mN;
    }

    public float[] getPxs() {
        return mPxs;
    }

    public float[] getPys() {
        return mPys;
    }

    public float[] getPressures() {
        return mPressures;
    }

    /**
     * 修复压力: 不大于0的压力取最近的正压力, 都没有则取1
     */
    public void recoverData() {
        // Checking against a copy means replaced values never serve as sources for later points.
        float[] origin = mPressures.clone();
        for (int i = 0; i < mN; i++) {
            if (origin[i] > 0) continue;
            float pressure = 1;
            // Searches outward one step at a time, checking the earlier neighbor before the later
            // one, so on a tie in distance the earlier pressure wins.
            for (int d = 1; d < mN; d++) {
                if (i - d >= 0 && origin[i - d] > 0) {
                    pressure = origin[i - d];
                    break;
                }
                if (i + d < mN && origin[i + d] > 0) {
                    pressure = origin[i + d];
                    break;
                }
            }
            mPressures[i] = pressure;
        }
    }

    public void clearData() {
        mN = 0;
        mPath.rewind();
    }

    private void addPoint(float x, float y, float pressure) {
        // Points arriving before setMaxPointCount has allocated the buffers are dropped the same
        // way as overflow.
        if (mPxs == null || mN >= mPxs.length) return;
        mPxs[mN] = x;
        mPys[mN] = y;
        mPressures[mN] = pressure;
        mN++;
    }
}
