package com.dortevio.penwriterlib.pen.style;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.IPenEffect;
import com.dortevio.penwriterlib.pen.common.IPenStyle;

import java.util.List;

/**
 * 毛笔: 边缘柔和(模糊), 不可用遮罩效果
 */
public class BrushPen implements IPenStyle {
	private static final BrushPen INSTANCE = new BrushPen();

	public static BrushPen getInstance() {
		return INSTANCE;
	}

	private BrushPen() {
	}

	@Override
	public int getStyleId() {
		return BRUSH_PEN;
	}

	@Override
	public void setPen(PenPaint pen) {
		pen.setStrokeCap(Paint.Cap.ROUND);
		onThicknessChanged(pen);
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
		// 边缘柔和度随笔宽变化
		pen.setMaskFilter(new BlurMaskFilter(Math.max(1F, pen.getStrokeWidth() / 4),
				BlurMaskFilter.Blur.NORMAL));
	}

	@Override
	public void onColorChanged(PenPaint pen) {
	}

	@Override
	public List<IPenEffect> getEnableEffects() {
		return IPenEffect.DEALER.getEnableEffectByMask(IPenEffect.MASK_MF);
	}

	@Override
	public float getMinThickness() {
		return 4F;
	}

	@Override
	public float getMaxThickness() {
		return 40F;
	}
}
