/*
 * Mask-filter effect that blurs the inside of the stroke, with a radius taken from the stroke
 * width.
 */
package com.dortevio.penwriterlib.pen.effect;

import android.graphics.BlurMaskFilter;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.AbsPenEffect;

/**
 * 沙画效果: 内部模糊的颗粒感
 */
public class DrawSandEffect extends AbsPenEffect {
	private static final DrawSandEffect INSTANCE = new DrawSandEffect();

	public static DrawSandEffect getInstance() {
		return INSTANCE;
	}

	private DrawSandEffect() {
		super(ID_DRAW_SAND, MASK_MF);
	}

	@Override
	public void refreshPenEffect(PenPaint pen) {
		float width = pen.getStrokeWidth();
		// Radius is half the width but not below 1, so width 10 gives 5 and width 1 gives 1 rather
		// than 0.5.
		pen.setMaskFilter(new BlurMaskFilter(Math.max(1F, width / 2), BlurMaskFilter.Blur.INNER));
	}
}
