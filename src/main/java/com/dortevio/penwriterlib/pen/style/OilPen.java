package com.dortevio.penwriterlib.pen.style;

import android.graphics.Paint;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.IPenEffect;
import com.dortevio.penwriterlib.pen.common.IPenStyle;

import java.util.List;

/**
 * 油画笔: 厚重不透明, 粗细范围较大
 */
public class OilPen implements IPenStyle {
	private static final OilPen INSTANCE = new OilPen();

	public static OilPen getInstance() {
		return INSTANCE;
	}

	private OilPen() {
	}

	@Override
	public int getStyleId() {
		return OIL_PEN;
	}

	@Override
	public void setPen(PenPaint pen) {
		pen.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public int getColor(int orginColor) {
		return orginColor | 0xFF000000;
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
		return 10F;
	}

	@Override
	public float getMaxThickness() {
		return 60F;
	}
}
