/*
 * Dashed-line effect whose dash and gap lengths scale with the stroke width, rebuilt on each width
 * or color change.
 */
package com.dortevio.penwriterlib.pen.effect;

import android.graphics.DashPathEffect;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.AbsPenEffect;

/**
 * 断线效果: 虚线, 线段长度随笔宽变化
 */
public class BrokenEffect extends AbsPenEffect {
	private static final BrokenEffect INSTANCE = new BrokenEffect();

	public static BrokenEffect getInstance() {
		return INSTANCE;
	}

	private BrokenEffect() {
		super(ID_BROKEN, MASK_DPE);
	}

	@Override
	public void refreshPenEffect(PenPaint pen) {
		float width = pen.getStrokeWidth();
		// Dash is three widths on and two off: width 4 gives 12 px dashes and 8 px gaps.
		pen.setPathEffect(new DashPathEffect(new float[]{width * 3, width * 2}, 0));
	}
}
