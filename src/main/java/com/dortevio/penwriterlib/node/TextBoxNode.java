/*
 * Models a rotatable, resizable text box whose text is laid out into a path in the box's local
 * coordinates and drawn through a matrix. The matrix is a rotation about the box's local center
 * followed by a translation, and mRotation, mTranslateX and mTranslateY hold exactly those
 * parameters so load can rebuild it from the saved values. The move, rotate and scale calls update
 * those parameters together with the matrix and recompute the transformed bounds used for hit
 * tests. refresh rebuilds background, bounds, pen and text path in that order, because the path
 * step sets the background's bounds.
 */
package com.dortevio.penwriterlib.node;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.TypedValue;

import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.utils.LayoutUtil;
import com.dortevio.penwriterlib.utils.ResContext;
import com.dortevio.penwriterlib.utils.ZipDataInputStream;
import com.dortevio.penwriterlib.utils.ZipDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class TextBoxNode extends AbsNode {
	public static final float TEXT_BOX_MUL = 1.1f;
	public static final float TEXT_BOX_ADD = 0;
	/**
	 * Horizontal padding on each side; ensureWidthHeight keeps the width at least twice this, so
	 * the text layout width is never negative.
	 */
	public static final int TEXT_BOX_PADDING_H = 12;
	public static final int TEXT_BOX_PADDING_V = 6;
	
	public static final int BG_NORMAL = 1;
	public static final int BG_TRANSPARENT = 2;
	/**
	 * Tint used for an empty transparent box and whenever no resources are available.
	 */
	private static final int TRANSPARENT_BG_COLOR = 0x77BBFFDD;
	private String mText = "";
	private int mWidth;
	private int mHeight;
	private int mColor = 0xFF0000FF;
	private float mTextSize = 20;
	private float mRotation;
	private float mTranslateX;
	private float mTranslateY;
	private int mBgType = BG_NORMAL;
	private Drawable mBackground;
	/**
	 * Text outline in local coordinates, offset by the padding at draw time.
	 */
	private Path mPath;
	private PenPaint mPen = new PenPaint();
	private Path mSelectedPath;
	private static Paint sSelectedPen = new Paint();
	static {
		sSelectedPen.setAntiAlias(true);
		sSelectedPen.setStrokeWidth(2);
		sSelectedPen.setStyle(Paint.Style.STROKE);
		sSelectedPen.setColor(0xFF0000FF);
		float[] intervals = {3,3};
		sSelectedPen.setPathEffect(new DashPathEffect(intervals, 0));
	}
	private Matrix mMatrix = new Matrix();
	private Matrix mDrawMatrix = new Matrix();
	private RectF mRectF = new RectF();
	private Rect mRect = new Rect();
	private Rect mCompareRect = new Rect();
	private Resources mRes;
	
	private boolean mVisible = true;
	private boolean mSelected = false;
	
	
	public static class Creator {
        public static TextBoxNode create(int id, Context context, String text, RectF rect, int bgType) {
            return new TextBoxNode(id, context, text, rect, bgType);
        }

        public static TextBoxNode create(Context context, float edition, ZipDataInputStream in) {
        	// Starts with placeholder id -1 and default fields, all overwritten by load; returns
        	// null when load fails or throws.
        	TextBoxNode node = new TextBoxNode(context);
        	try {
        		if (node.load(edition, in)) {
        			return node;
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	return null;
        }
    }
	private TextBoxNode(Context context) {
		super(-1);	
		// When no resource context is found, mRes stays null and backgrounds fall back to the tint
		// colour.
		Context ctx = ResContext.getResContext(context);
        if (ctx != null) {
            mRes = ctx.getResources();
        }
        refreshBgDrawable();
	}
    private TextBoxNode(int id, Context context, String text, RectF rect, int bgType) {
        super(id);
        Context ctx = ResContext.getResContext(context);
        if (ctx != null) {
            mRes = ctx.getResources();
        }
        text = text == null ? "" : text;
        mText = text;

        // Sizes are truncated to int, then the width is raised to the minimum if needed.
        mWidth = (int) rect.width();
        mHeight = (int) rect.height();
        ensureWidthHeight();

        // Local box at the origin, placed by a pure translation to the rectangle's corner; refresh
        // maps it into transformed bounds.
        mRectF.set(0, 0, mWidth, mHeight);
        mMatrix.setTranslate(rect.left, rect.top);
        mTranslateX = rect.left;
        mTranslateY = rect.top;
        mBgType = bgType;

        refresh();
    }
	
	@Override
    public int getType() {
        return RootNode.NODE_TEXTBOX;
    }

	public void setText(String text) {
		// Background is rebuilt too, because the transparent style's tint depends on whether the
		// text is empty.
		mText = new String(text);
		refreshBgDrawable();
		refreshPath();
	}
	
	public String getText() {
		return mText;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	public void setTextSize(float textSize) {
		mTextSize = textSize;
		refreshPath();
	}
	
	public float getTextSize() {
		return mTextSize;
	}
	
	public void setColor(int color) {
		mColor = color;
		refreshPen();
	}
	
	public int getColor() {
		return mColor;
	}
	
	public float getRotation() {
		return mRotation;
	}
	
	public Drawable getBackground() {
		Drawable drawable = null;
		switch (mBgType) {
		case BG_TRANSPARENT:
			drawable = new ColorDrawable(TRANSPARENT_BG_COLOR);
			break;
		case BG_NORMAL:
		default:
			// Returns a fresh instance each call, duplicated from the current background's
			// constant state, so callers don't share its bounds.
			drawable = mBackground.getConstantState().newDrawable();
			break;
		}
		return drawable;
	}
	
	public Matrix getMatrix() {
		return mMatrix;
	}
	
    @Override
	public void draw(Canvas canvas) {
		canvas.save();
		// Node matrix first, then the canvas's own, so local coordinates land where the canvas
		// would draw them.
		mDrawMatrix.set(mMatrix);
		mDrawMatrix.postConcat(canvas.getMatrix());
		canvas.setMatrix(mDrawMatrix);
		// A selected box draws only the dashed outline, with no background or text.
		if (isSelected()) {
			canvas.drawPath(mSelectedPath, sSelectedPen);
		} else {
			mBackground.draw(canvas);
			canvas.translate(TEXT_BOX_PADDING_H, TEXT_BOX_PADDING_V);
			canvas.drawPath(mPath, mPen);
		}
		canvas.restore();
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
	public Rect getRect() {
		return mRect;
	}
	
    @Override
	public RectF getRectF() {
		return mRectF;
	}
	
    @Override
	public boolean isIntersects(Rect rect) {
		mCompareRect.set(rect);
		mCompareRect.sort();
		// Uses the transformed axis-aligned bounds, so a rotated box reports hits in its corners'
		// empty areas.
		return Rect.intersects(mCompareRect, mRect);
	}
	
    @Override
	public boolean isIntersectsMuch(Rect rect) {
		mCompareRect.set(rect);
		mCompareRect.sort();
		// A box counts as mostly covered when the rectangle contains the centre of its bounds.
		return mCompareRect.contains(mRect.centerX(), mRect.centerY());
	}
	
    @Override
	public void setTranslate(float dx, float dy) {
		mTranslateX += dx;
		mTranslateY += dy;
		mMatrix.postTranslate(dx, dy);
		refreshRectsByMatrix();
	}

    @Override
	public void setRotate(float degree, float px, float py) {
		// Recomputes the translation so that a rotation by mRotation about the local centre, then
		// this translation, reproduces the post-rotated matrix; rotating (px, py) about the
		// current box centre gives the shift.
		Matrix matrix = new Matrix();
		matrix.setRotate(degree, mRectF.centerX(), mRectF.centerY());
		float[] mapPoints = new float[]{px, py};
		matrix.mapPoints(mapPoints);
		mTranslateX += px - mapPoints[0];
		mTranslateY += py - mapPoints[1];	
		mRotation += degree;
		mMatrix.postRotate(degree, px, py);
		refreshRectsByMatrix();
	}
	
    @Override
	public void setScale(float sx, float sy, float px, float py) {
		int oldWidth = mWidth;
		int oldHeight = mHeight;
		// Only the box is resized and the text re-laid out; the text size is unchanged.
		mWidth = (int)(sx*mWidth);
		mHeight = (int)(sy*mHeight);
		ensureWidthHeight();
		// Effective factors come from the clamped, truncated sizes: width 100 with sx 0.1 gives
		// 10, clamped to 24, so sx becomes 0.24; a zero height keeps sy at 1.
		sx = (float)mWidth/oldWidth;
		sy = oldHeight == 0 ? 1 : (float)mHeight/oldHeight;
		// Moves the origin as if scaled about the pivot: origin 200, pivot 100, sx 0.5 gives a
		// shift of -50.
		float mdx = (mTranslateX-px)*(sx-1);
		float mdy = (mTranslateY-py)*(sy-1);
		setTranslate(mdx, mdy);
		refreshPath();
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
	public boolean save(ZipDataOutputStream out) throws Exception {
		out.writeInt(getId());
		// Text bytes use the platform default charset, matching the decoding in load.
		byte[] textBytes = mText.getBytes();
		int textLen = textBytes.length;
		out.writeInt(textLen);
		out.write(textBytes);
		out.writeInt(mWidth);
		out.writeInt(mHeight);
		out.writeInt(mColor);
		out.writeFloat(mTextSize);
		out.writeFloat(mRotation);
		out.writeFloat(mTranslateX);
		out.writeFloat(mTranslateY);
		out.writeInt(mBgType);
		return true;
	}

	@Override
	public boolean load(float edition, ZipDataInputStream in) throws Exception {
		setId(in.readInt());
		int textLen = in.readInt();
		if (textLen < 0) {
			throw new IOException("Invalid text length: " + textLen);
		}
		if (textLen != 0) {
			// Reads the text in chunks of at most 8192 bytes, so the buffer grows with data
			// actually read, and a short read simply loops until textLen bytes arrive.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(textLen, 8192));
			int remaining = textLen;
			while (remaining > 0) {
				byte[] chunk = new byte[Math.min(remaining, 8192)];
				int count = in.read(chunk);
				if (count < 0) {
					throw new EOFException();
				}
				buffer.write(chunk, 0, count);
				remaining -= count;
			}
			mText = new String(buffer.toByteArray());
		}
		mWidth = in.readInt();
		mHeight = in.readInt();
		mColor = in.readInt();
		mTextSize = in.readFloat();
		mRotation = in.readFloat();
		mTranslateX = in.readFloat();
		mTranslateY = in.readFloat();
		// Streams written with edition 1 or lower carry no background type, leaving the BG_NORMAL
		// default.
		if (edition > 1f) {
			mBgType = in.readInt();
		}
		ensureWidthHeight();
		// Rebuilds the matrix in the same order setRotate assumes: rotate about the local centre,
		// then translate.
		mMatrix.setRotate(mRotation, mWidth/2, mHeight/2);
		mMatrix.postTranslate(mTranslateX, mTranslateY);
		refresh();
		return true;
	}
	
	private void refreshBgDrawable() {
		if (mRes != null) {
			switch (mBgType) {
			case BG_TRANSPARENT:
				// With text present the transparent style draws nothing behind it; only an empty
				// box gets the tint.
				if (getText().isEmpty()) {
					mBackground = new ColorDrawable(TRANSPARENT_BG_COLOR);
				} else {
					mBackground = new ColorDrawable(0x00000000);
				}
				break;
			case BG_NORMAL:
			default:
				// Normal style uses a drawable resource loaded from mRes.
				mBackground = mRes.getDrawable(2130839165);
				break;
			}
		} else {
			mBackground = new ColorDrawable(TRANSPARENT_BG_COLOR);
		}
	}
	
	private void refresh() {
		refreshBgDrawable();
		refreshRectsByMatrix();
		refreshPen();
		refreshPath();
	}
	
	private void refreshRectsByMatrix() {
		mRectF.set(0, 0, mWidth, mHeight);
		mMatrix.mapRect(mRectF);
		mRect.set((int)Math.floor(mRectF.left), 
				(int)Math.floor(mRectF.top), 
				(int)Math.ceil(mRectF.right), 
				(int)Math.ceil(mRectF.bottom));
	}
	
	private void refreshPen() {
		mPen.setColor(mColor);
	}
	
	private void refreshPath() {
		ensureWidthHeight();
		mBackground.setBounds(0, 0, mWidth, mHeight);
        // mTextSize is in sp and converted to pixels with the system display metrics.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize, Resources.getSystem().getDisplayMetrics());
        Layout layout = LayoutUtil.makeLayout(getText(), textSize, mWidth - TEXT_BOX_PADDING_H*2,
                TEXT_BOX_MUL, TEXT_BOX_ADD, false);
        mPath = LayoutUtil.getTextPath(layout, 0, 0, mHeight);

        // selected path : rect
        if (mSelectedPath == null) {
        	mSelectedPath = new Path();
        } else {
        	// Reuses the same Path object, clearing it before adding the new outline.
        	mSelectedPath.rewind();
        }
        mSelectedPath.addRect(0, 0, mWidth, mHeight, Path.Direction.CW);
	}

	private void ensureWidthHeight() {
		if (mWidth < TEXT_BOX_PADDING_H*2) mWidth = TEXT_BOX_PADDING_H*2;
	}
}
