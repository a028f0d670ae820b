/*
 * Pencil style, thickness 1 to 8, that scales a color's alpha to 60 percent for drawing and scales
 * it back up when recovering the original.
 */
package com.dortevio.penwriterlib.pen.style;

import android.graphics.Color;

import com.dortevio.penwriterlib.pen.common.AbsPenStyle;

/**
 * 铅笔: 石墨色, 降低透明度, 粗细范围较细
 */
public class Pencil extends AbsPenStyle {
	private static final Pencil INSTANCE = new Pencil();
	// 石墨颜色的透明度百分比
	private static final int ALPHA_PERCENT = 60;

	public static Pencil getInstance() {
		return INSTANCE;
	}

	private Pencil() {
		super(PENCIL, 1F, 8F, 0);
	}

	@Override
	public int getColor(int orginColor) {
		// Integer math truncates: alpha 255 gives 153, and alpha 201 gives 120.
		return Color.argb(Color.alpha(orginColor) * ALPHA_PERCENT / 100,
				Color.red(orginColor), Color.green(orginColor), Color.blue(orginColor));
	}

	@Override
	public int getOriginColor(int orginColor) {
		// Divides by 60 percent and caps at 255: 153 returns to 255, but 120 returns to 200, not
		// 201.
		return Color.argb(Math.min(255, Color.alpha(orginColor) * 100 / ALPHA_PERCENT),
				Color.red(orginColor), Color.green(orginColor), Color.blue(orginColor));
	}
}
