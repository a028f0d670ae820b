/*
 * Oil style, thickness 10 to 60, that draws colors fully opaque and keeps the default reverse
 * mapping.
 */
package com.dortevio.penwriterlib.pen.style;

import com.dortevio.penwriterlib.pen.common.AbsPenStyle;

/**
 * 油画笔: 厚重不透明, 粗细范围较大
 */
public class OilPen extends AbsPenStyle {
	private static final OilPen INSTANCE = new OilPen();

	public static OilPen getInstance() {
		return INSTANCE;
	}

	private OilPen() {
		super(OIL_PEN, 10F, 60F, 0);
	}

	@Override
	public int getColor(int orginColor) {
		// Forces alpha to 0xFF: 0x40123456 becomes 0xFF123456.
		return orginColor | 0xFF000000;
	}
}
