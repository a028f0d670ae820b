/*
 * Fountain pen style, thickness 1 to 30, with an empty disabled-effect mask and all default color
 * and cap behaviour.
 */
package com.dortevio.penwriterlib.pen.style;

import com.dortevio.penwriterlib.pen.common.AbsPenStyle;

/**
 * 钢笔: 实心墨水, 颜色不变, 可用所有效果
 */
public class FountainPen extends AbsPenStyle {
	private static final FountainPen INSTANCE = new FountainPen();

	public static FountainPen getInstance() {
		return INSTANCE;
	}

	private FountainPen() {
		super(FOUNTAIN_PEN, 1F, 30F, 0);
	}
}
