/*
 * Base for pen effects that stores the effect id and mask. Whenever the pen's stroke width or
 * color changes, it rebuilds the effect from the pen's current state by calling the subclass's
 * refreshPenEffect.
 */
package com.dortevio.penwriterlib.pen.common;

import com.dortevio.penwriterlib.pen.PenPaint;

/**
 * 笔效果的共同部分: 效果id和掩码; 笔宽或颜色变化时按当前的笔重新设置效果
 */
public abstract class AbsPenEffect implements IPenEffect {
	private final int mId;
	private final int mIdMask;

	protected AbsPenEffect(int id, int idMask) {
		mId = id;
		mIdMask = idMask;
	}

	@Override
	public int getId() {
		return mId;
	}

	@Override
	public int getIdMask() {
		return mIdMask;
	}

	@Override
	public void onStrokeWidthChanged(PenPaint pen) {
		refreshPenEffect(pen);
	}

	@Override
	public void onColorChanged(PenPaint pen) {
		refreshPenEffect(pen);
	}
}
