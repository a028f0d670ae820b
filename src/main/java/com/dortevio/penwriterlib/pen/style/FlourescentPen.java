package com.dortevio.penwriterlib.pen.style;

import android.graphics.Paint;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.IPenEffect;
import com.dortevio.penwriterlib.pen.common.IPenStyle;

import java.util.List;

/**
 * 荧光笔: 半透明, 不可用效果
 */
public class FlourescentPen implements IPenStyle {
	private static final FlourescentPen INSTANCE = new FlourescentPen();

	public static FlourescentPen getInstance() {
		return INSTANCE;
	}

	private FlourescentPen() {
	}

	@Override
	public int getStyleId() {
		return FLUORESCENT_PEN;
	}

	@Override
	public void setPen(PenPaint pen) {
		pen.setStrokeCap(Paint.Cap.SQUARE);
	}

	@Override
	public int getColor(int orginColor) {
		return (orginColor & 0x00FFFFFF) | 0x80000000;
	}

	@Override
	public int getOriginColor(int orginColor) {
		return orginColor | 0xFF000000;
	}

	@Override
	public void onThicknessChanged(PenPaint pen) {
	}

	@Override
	public void onColorChanged(PenPaint pen) {
	}

	@Override
	public List<IPenEffect> getEnableEffects() {
		return IPenEffect.DEALER.getEnableEffectByMask(IPenEffect.MASK_DPE | IPenEffect.MASK_MF);
	}

	@Override
	public float getMinThickness() {
		return 10F;
	}

	@Override
	public float getMaxThickness() {
		return 40F;
	}
}
