/*
 * Adds a shadow layer offset down and to the right, sized by the stroke width and tinted with the
 * pen color.
 */
package com.dortevio.penwriterlib.pen.effect;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.AbsPenEffect;

/**
 * 阴影效果: 偏移的半透明阴影
 */
public class ShadowEffect extends AbsPenEffect {
	private static final ShadowEffect INSTANCE = new ShadowEffect();

	public static ShadowEffect getInstance() {
		return INSTANCE;
	}

	private ShadowEffect() {
		super(ID_SHADOW, MASK_MF);
	}

	@Override
	public void refreshPenEffect(PenPaint pen) {
		float width = pen.getStrokeWidth();
		// 阴影颜色为半透明的笔颜色
		int shadowColor = (pen.getColor() & 0x00FFFFFF) | 0x80000000;
		// Width 8 gives blur radius 4 and an offset of 2 px on each axis; the radius never drops
		// below 1.
		pen.setShadowLayer(Math.max(1F, width / 2), width / 4, width / 4, shadowColor);
	}
}
