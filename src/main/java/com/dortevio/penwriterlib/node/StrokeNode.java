/*
 * Holds one pen stroke as raw sampled points (x, y, pressure) plus an accumulated transform
 * matrix, and keeps a drawable outline path and its bounds already in transformed coordinates.
 * refresh configures the pen from the stored style and rebuilds the outline from the points, then
 * applies the whole matrix. Each translate, rotate or scale call appends to that matrix and
 * applies only the new step to the already transformed path. Hit tests work the other way, mapping
 * the query rectangle back into raw point space through the inverse matrix. save and load use the
 * same field order, so a change to one must be made in the other.
 */
package com.dortevio.penwriterlib.node;

import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.IPenEffect;
import com.dortevio.penwriterlib.pen.common.IPenStyle;
import com.dortevio.penwriterlib.utils.StrokeMaker;
import com.dortevio.penwriterlib.utils.ZipDataInputStream;
import com.dortevio.penwriterlib.utils.ZipDataOutputStream;

import java.io.IOException;
import java.util.Arrays;

public class StrokeNode extends AbsNode { 
	private int pointCount;
	/**
	 * Raw, untransformed coordinates; only the first pointCount entries count, and the getters
	 * below return these arrays themselves.
	 */
	private float[] xs;
	private float[] ys;
	private float[] ps;
	
	private int mPenStyleId = IPenStyle.FOUNTAIN_PEN;
	private int mPenEffectId = IPenEffect.ID_NONE;
	private int mColor = 0xFF000000;
	private float mStrokeWidth;
	
	/**
	 * Sum of every transform applied since creation; mPath and mRectF already include it, while xs
	 * and ys never do.
	 */
	private Matrix mMatrix = new Matrix();
	private PenPaint mPen = new PenPaint();
	private Matrix mTempMatrix = new Matrix();
	/**
	 * Kept as the inverse of mMatrix after every change, so hit tests can map screen rectangles
	 * into raw point space.
	 */
	private Matrix mInverseMatrix = new Matrix();
	private Path mPath = new Path();
	private RectF mRectF = new RectF();
	private Rect mRect = new Rect();
	
	private RectF mIntersectRect = new RectF();
	private RectF mCompareIntersectRect = new RectF();
	
	private boolean mIsVisible = true;
	private boolean mIsSelected = false;
	private static Paint sSelectedPen = new Paint();
	static {
		sSelectedPen.setColor(0xFF0000FF);
		sSelectedPen.setAntiAlias(true);
		int colors[] = {0xFF0000FF, 0xFF0000FF, 0, 0};
		float pos[] = {0, 0.5f, 0.5f, 1};
		Shader shader1 = new LinearGradient(0, 0, 3, 3, colors, pos, Shader.TileMode.REPEAT);
		Shader shader2 = new LinearGradient(3, 0, 0, 3, colors, pos, Shader.TileMode.REPEAT);
		Shader shader = new ComposeShader(shader1, shader2, PorterDuff.Mode.SRC_OVER);
		
		sSelectedPen.setShader(shader);
	}
	
	private StrokeNode(int id) {
		super(id);
	}
	
	
	
	public int getPointsCount() {
		return pointCount;
	}
	
	public float[] getXPoints() {
		return xs;
	}
	
	public float[] getYPoints() {
		return ys;
	}
	
	public float[] getPPoints() {
		return ps;
	}
	
	public int getPenEffectId() {
		return mPenEffectId;
	}
	
	public float getStrokeWidth() {
		return mStrokeWidth;
	}
	
	public void setColor(int color) {
		mColor = color;
	}
	
	public int getColor() {
		return mColor;
	}
	
	public Path getPath() {
		return mPath;
	}
	
	public float[] getMatrixData() {
		// Returns a new 9-value copy, so callers cannot change the node's matrix through it.
		float[] mat9 = new float[9];
		mMatrix.getValues(mat9);
		return mat9;
	}
	
	public void refresh() {
		mPen.setPenStyle(mPenStyleId);
		mPen.setPenEffect(mPenEffectId);
		mPen.setStrokeWidth(mStrokeWidth);
		mPen.setColor(mColor);
		// With no points, the path is left as it is, and so are the bounds.
		if (pointCount != 0) {
			refreshPath();
		}
	}
	
    @Override
    public int getType() {
        return RootNode.NODE_STROKE;
    }
	
	@Override
	public void setVisible(boolean isVisible) {
		mIsVisible = isVisible;
	}
	
	@Override
	public boolean isVisible() {
		return mIsVisible;
	}
	
	public void draw(Canvas canvas) {
		if (!isSelected()) {
			canvas.drawPath(mPath, mPen);
		} else {
			canvas.drawPath(mPath, sSelectedPen);
		}
	}
	
	public Rect getRect() {
		return mRect;
	}
	
	public RectF getRectF() {
		return mRectF;
	}
	
    @Override
	public boolean save(ZipDataOutputStream out) {
    	try {
    		out.writeInt(getId());
    		out.writeInt(pointCount);
    		// Format: id, count, count triples of x, y, pressure, style, effect, color, width,
    		// then the 9 matrix values.
    		for (int i=0; i<pointCount; ++i) {
    			out.writeFloat(xs[i]);
    			out.writeFloat(ys[i]);
    			out.writeFloat(ps[i]);
    		}
    		out.writeInt(mPenStyleId);
    		out.writeInt(mPenEffectId);
    		out.writeInt(mColor);
    		out.writeFloat(mStrokeWidth);
    		float[] matrixData = new float[9];
    		mMatrix.getValues(matrixData);
    		for (float val : matrixData) {
    			out.writeFloat(val);
    		}
    	} catch (IOException exp) {
    		exp.printStackTrace();
    		return false;
    	}
    	return true;
	}

    @Override
	public boolean load(float edition, ZipDataInputStream in) {
    	try {
    		setId(in.readInt());
    		pointCount = in.readInt();
    		if (pointCount < 0) {
    			throw new IOException("Invalid point count: " + pointCount);
    		}
    		// Arrays start at no more than 1024 entries and double as points are actually read,
    		// capped at pointCount; for 3000 points they grow 1024 → 2048 → 3000, so a stream that
    		// ends early fails on EOF before any large allocation.
    		int capacity = Math.min(pointCount, 1024);
    		xs = new float[capacity];
    		ys = new float[capacity];
    		ps = new float[capacity];
    		for (int i=0; i<pointCount; ++i) {
    			if (i == xs.length) {
    				int newCapacity = (int) Math.min(pointCount, xs.length * 2L);
    				xs = Arrays.copyOf(xs, newCapacity);
    				ys = Arrays.copyOf(ys, newCapacity);
    				ps = Arrays.copyOf(ps, newCapacity);
    			}
    			xs[i] = in.readFloat();
    			ys[i] = in.readFloat();
    			ps[i] = in.readFloat();
    		}
    		mPenStyleId = in.readInt();
    		mPenEffectId = in.readInt();
    		mColor = in.readInt();
    		mStrokeWidth = in.readFloat();
    		float[] matrixData = new float[9];
    		for (int i=0; i<9; ++i) {
    			matrixData[i] = in.readFloat();
    		}
    		mMatrix.setValues(matrixData);
    		// Rebuilds the path from the loaded points and the stored matrix.
    		refresh();
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    	return true;
	}
	
    @Override
	public void setSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}
	
    @Override
	public boolean isSelected() {
		return mIsSelected;
	}
	
	/**
	 * 判断矩形与当前笔画是否相交,
	 * 矩形在水平与垂直方向上各向外扩展一个像素作为误差容忍度
	 */
    @Override
	public boolean isIntersects(Rect rect) {
		mIntersectRect.set(rect);
		mIntersectRect.sort();
		// Cheap reject against the transformed bounds before the per-point walk.
		if (!RectF.intersects(mIntersectRect, mRectF)) {
			return false;
		}
		// mapRect yields the axis-aligned box of the mapped rectangle, so under rotation the
		// tested area is slightly larger than the query.
		mInverseMatrix.mapRect(mIntersectRect);
		mIntersectRect.inset(-1, -1);
		if (pointCount > 0) {
			int xBegin = (int)xs[0];
			int yBegin = (int)ys[0];
			if (mIntersectRect.contains(xBegin, yBegin)) {
				return true;
			}
			// Each segment is tested by its axis-aligned bounding box, not the exact line, with
			// coordinates truncated to int.
			for (int i=1; i<pointCount; ++i) {
				int xEnd = (int)xs[i];
				int yEnd = (int)ys[i];
				mCompareIntersectRect.set(xBegin, yBegin, xEnd, yEnd);
				mCompareIntersectRect.sort();
				if (RectF.intersects(mIntersectRect, mCompareIntersectRect)) {
					return true;
				}
				xBegin = xEnd;
				yBegin = yEnd;
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断矩形是否覆盖了当前笔画至少一半的点,覆盖时认为相交
	 */
    @Override
	public boolean isIntersectsMuch(Rect rect) {
		int passCount = 0;
		// Integer half: 5 points need 2 hits. The first point and each segment box that meets the
		// rectangle count as one hit each.
		int passGoalCount = pointCount / 2;
		mIntersectRect.set(rect);
		mIntersectRect.sort();
		mInverseMatrix.mapRect(mIntersectRect);
		mIntersectRect.inset(-1, -1);
		if (pointCount > 0) {
			int xBegin = (int)xs[0];
			int yBegin = (int)ys[0];
			if (mIntersectRect.contains(xBegin, yBegin)) {
				++passCount;
				if (passCount >= passGoalCount) {
					return true;
				}
			}
			for (int i=1; i<pointCount; ++i) {
				int xEnd = (int)xs[i];
				int yEnd = (int)ys[i];
				mCompareIntersectRect.set(xBegin, yBegin, xEnd, yEnd);
				mCompareIntersectRect.sort();
				if (RectF.intersects(mIntersectRect, mCompareIntersectRect)) {
					++passCount;
					if (passCount >= passGoalCount) {
						return true;
					}
				}
				xBegin = xEnd;
				yBegin = yEnd;
			}
			return false;
		} else {
			return false;
		}
	}	
	
    @Override
	public void setTranslate(float dx, float dy) {
		// post-apply keeps earlier transforms; the inverse must be recomputed after, and only the
		// incremental step is applied to the path, which already carries the earlier ones.
		mMatrix.postTranslate(dx, dy);
		mMatrix.invert(mInverseMatrix);
		mTempMatrix.setTranslate(dx, dy);
		transformPathMatrix(mTempMatrix);
	}
	
    @Override
	public void setRotate(float degree, float px, float py) {
		mMatrix.postRotate(degree, px, py);
		mMatrix.invert(mInverseMatrix);
		mTempMatrix.setRotate(degree, px, py);
		transformPathMatrix(mTempMatrix);
	}
	
    @Override
	public void setScale(float sx, float sy, float px, float py) {
		mMatrix.postScale(sx, sy, px, py);
		mMatrix.invert(mInverseMatrix);
		mTempMatrix.setScale(sx, sy, px, py);
		transformPathMatrix(mTempMatrix);
	}
	
	/**
	 * 数据写入mPath
	 */
	private void refreshPath() {
		calcPath(this, mPath);
		// calcPath produced an untransformed path, so the full accumulated matrix is applied here,
		// once.
		transformPathMatrix(mMatrix);
		mMatrix.invert(mInverseMatrix);
	}
	
	
	/**
	 * 计算笔画对应的Path
	 */
	private void calcPath(StrokeNode node, Path pathStroke) {
		int n = node.getPointsCount();
		float[] x = node.getXPoints();
		float[] y = node.getYPoints();
		float[] p = node.getPPoints();
		float w = node.getStrokeWidth();
		StrokeMaker.calcPath(pathStroke, n, x, y, p, w);
	}
	
	/**
	 * 转换Path的矩阵并写入mRectF和mRect
	 */
	private void transformPathMatrix(Matrix matrix) {
		// An empty path gives empty bounds, and the matrix is not applied.
		if (mPath.isEmpty()) {
			mRectF.setEmpty();
			mRect.setEmpty();
		} else {
			mPath.transform(matrix);
			mPath.computeBounds(mRectF, true);
			mRectF.sort();
			// Rounds outward so the integer rect covers the float bounds: left 2.3 → 2, right 7.1
			// → 8.
			mRect.set(
					(int)Math.floor(mRectF.left),
					(int)Math.floor(mRectF.top),
					(int)Math.ceil(mRectF.right),
					(int)Math.ceil(mRectF.bottom));
		}
	}




	public static class Creator {
		/**
		 * The point arrays are stored by reference, so later writes by the caller change this
		 * stroke.
		 */
		public static StrokeNode create(int id, int penStyleId, int penEffectId, 
				int color, float strokeWidth, float[] xs, float[] ys, float[] ps, int pointCount) {
			StrokeNode node = new StrokeNode(id);
			node.pointCount = pointCount;
			node.xs = xs;
			node.ys = ys;
			node.ps = ps;
			node.mPenStyleId = penStyleId;
			node.mPenEffectId = penEffectId;
			node.mColor = color;
			node.mStrokeWidth = strokeWidth;
			node.refresh();
			return node;
		}
		
		public static StrokeNode create(float edition, ZipDataInputStream in) {
			// The -1 id is a placeholder that load replaces with the id read from the stream; a
			// failed load returns null.
			StrokeNode node = new StrokeNode(-1);
			if (node.load(edition, in)) {
				return node;
			} else {
				return null;
			}
		}
	}
}
