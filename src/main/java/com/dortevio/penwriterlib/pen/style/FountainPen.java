package com.dortevio.penwriterlib.pen.style;

import android.graphics.Paint;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.IPenEffect;
import com.dortevio.penwriterlib.pen.common.IPenStyle;

import java.util.List;

/**
 * 钢笔: 实心墨水, 颜色不变, 可用所有效果
 */
public class FountainPen implements IPenStyle {
	private static final FountainPen INSTANCE = new FountainPen();

	public static FountainPen getInstance() {
		return INSTANCE;
	}

	private FountainPen() {
	}

	@Override
	public int getStyleId() {
		return FOUNTAIN_PEN;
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
		return IPenEffect.DEALER.getEnableEffectByMask(0);
	}

	@Override
	public float getMinThickness() {
		return 1F;
	}

	@Override
	public float getMaxThickness() {
		return 30F;
	}
}
