/*
 * Base for pen styles that stores the style id, the allowed thickness range and a mask of effects
 * the style does not allow. By default a style gives the pen a round cap, passes colors through
 * unchanged in both directions and ignores thickness and color changes. Subclasses override only
 * the parts they alter.
 */
package com.dortevio.penwriterlib.pen.common;

import android.graphics.Paint;

import com.dortevio.penwriterlib.pen.PenPaint;

import java.util.List;

/**
 * 笔样式的共同部分: 样式id, 粗细范围和不可用的效果; 默认圆头, 颜色不变
 */
public abstract class AbsPenStyle implements IPenStyle {
	private final int mStyleId;
	private final float mMinThickness;
	private final float mMaxThickness;
	// 该样式不可用的效果
	private final int mDisabledEffectMask;

	protected AbsPenStyle(int styleId, float minThickness, float maxThickness, int disabledEffectMask) {
		mStyleId = styleId;
		mMinThickness = minThickness;
		mMaxThickness = maxThickness;
		mDisabledEffectMask = disabledEffectMask;
	}

	@Override
	public int getStyleId() {
		return mStyleId;
	}

	@Override
	public void setPen(PenPaint pen) {
		pen.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public int getColor(int orginColor) {
		return orginColor;
	}

	@Override
	public int getOriginColor(int orginColor) {
		return orginColor;
	}

	@Override
	public void onThicknessChanged(PenPaint pen) {
	}

	@Override
	public void onColorChanged(PenPaint pen) {
	}

	@Override
	public List<IPenEffect> getEnableEffects() {
		// The stored disabled mask is handed to IPenEffect.DEALER, which builds the list of
		// effects this style can use.
		return IPenEffect.DEALER.getEnableEffectByMask(mDisabledEffectMask);
	}

	@Override
	public float getMinThickness() {
		return mMinThickness;
	}

	@Override
	public float getMaxThickness() {
		return mMaxThickness;
	}
}
