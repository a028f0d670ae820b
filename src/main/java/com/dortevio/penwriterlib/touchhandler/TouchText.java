/*
 * Places an empty, transparent text box where the user taps. The default box is 400 by 400 scaled
 * by screen density; setTextBoxWH replaces it with values used as given. A down within 40 pixels
 * of the view's right or bottom edge ends the gesture at once. A finger that drifts more than 6
 * pixels on either axis also cancels it, and move and up then return early. Otherwise up inserts
 * the box with its top-left 20 pixels up and left of the tap, clipped to the view's right and
 * bottom edges.
 */
package com.dortevio.penwriterlib.touchhandler;

import android.content.res.Resources;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.TextBoxNode;

public class TouchText implements ITouchHandler {
	private boolean mFinish;

	/**
	 * Default size before density scaling; the constructor multiplies it, e.g. density 2 gives 800
	 * pixels.
	 */
	private int mTextBoxWidth = 400;
	private int mTextBoxHeight = 400;
	
	private float mDownX;
	private float mDownY;
	
	private PenWriterView mPenWriterView;
	
	public TouchText(PenWriterView penWriterView) {
		mPenWriterView = penWriterView;
		 
		//DisplayMetrics保存屏幕显示信息：所占屏幕尺寸大小、显示密度、物理像素等。
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		float density = dm.density;//利用 public float density 可以读取密度数值；
		if(density > 0) {
			mTextBoxWidth = (int)(mTextBoxWidth * density);
			mTextBoxHeight = (int)(mTextBoxHeight * density);
		}
	}

	//设置文本框的宽和高
	public void setTextBoxWH(int width, int height) {
		mTextBoxWidth = width;
		mTextBoxHeight = height;
	}
	
	@Override
	public void touch(MotionEvent event, int pointerIndex) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mFinish = false;//标识开始处理输入文本
			int width = mPenWriterView.getWidth(); 
			int height = mPenWriterView.getHeight();
			// Ending here makes move and up return early, so no box is created near the edge,
			// though the down position is still recorded.
			if (width - event.getX(pointerIndex) < 40) {
				//退出状态置  true
				finish();
			} else if (height - event.getY(pointerIndex) < 40) {
				finish();
			}
			mDownX = event.getX(pointerIndex);
			mDownY = event.getY(pointerIndex);
		} break;
		
		case MotionEvent.ACTION_UP: {
			if (isFinish()) return;
			
			if (isOutOfRange(event, pointerIndex)) {
				finish();
				return;
			}
			
			float x = event.getX(pointerIndex);
			float y = event.getY(pointerIndex);
			// E.g. a tap at x 100 with a 400 pixel box in a 450 pixel wide view gives l 80, r =
			// min(450, 480) = 450.
			float l = x - 20;
			float t = y - 20;
			float r = l + mTextBoxWidth;
			float b = t + mTextBoxHeight;
			r = Math.min(mPenWriterView.getWidth(), r);
			b = Math.min(mPenWriterView.getHeight(), b);
			
			RectF rectF = new RectF(l, t, r, b);
			
			mPenWriterView.insertTextBox("", rectF, TextBoxNode.BG_TRANSPARENT);
			
			finish();
		} break;
		
		case MotionEvent.ACTION_MOVE: {
			if (isFinish()) return;
			
			if (isOutOfRange(event, pointerIndex)) {
				finish();
			}
		} break;
		
		default:
			break;
		}
	}

	@Override
	public void finish() {
		mFinish = true;
	}

	@Override
	public boolean isFinish() {
		return mFinish;
	}
	
	private boolean isOutOfRange(MotionEvent event, int pointerIndex) {
		// Each axis is checked on its own, so drifting 7 pixels in x alone counts as out of range.
		boolean x = (Math.abs(event.getX(pointerIndex) - mDownX) > 6);
		boolean y = (Math.abs(event.getY(pointerIndex) - mDownY) > 6);
		return x || y;
	}

}
