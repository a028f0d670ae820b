/*
 * Highlighter style with thickness 10 to 40, a square cap and both effect masks disabled; it draws
 * every color at half alpha and maps it back to opaque.
 */
package com.dortevio.penwriterlib.pen.style;

import android.graphics.Paint;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.AbsPenStyle;
import com.dortevio.penwriterlib.pen.common.IPenEffect;

/**
 * 荧光笔: 半透明, 方头, 不可用效果
 */
public class FlourescentPen extends AbsPenStyle {
	private static final FlourescentPen INSTANCE = new FlourescentPen();

	public static FlourescentPen getInstance() {
		return INSTANCE;
	}

	private FlourescentPen() {
		super(FLUORESCENT_PEN, 10F, 40F, IPenEffect.MASK_DPE | IPenEffect.MASK_MF);
	}

	@Override
	public void setPen(PenPaint pen) {
		// Replaces the default round cap instead of calling super.
		pen.setStrokeCap(Paint.Cap.SQUARE);
	}

	@Override
	public int getColor(int orginColor) {
		// Keeps RGB and forces alpha to 0x80: 0xFF00FF00 becomes 0x8000FF00.
		return (orginColor & 0x00FFFFFF) | 0x80000000;
	}

	@Override
	public int getOriginColor(int orginColor) {
		return orginColor | 0xFF000000;
	}
}
