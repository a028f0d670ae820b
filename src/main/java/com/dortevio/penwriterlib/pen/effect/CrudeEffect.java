/*
 * Rough-edge effect built on DiscretePathEffect, sized from the current stroke width.
 */
package com.dortevio.penwriterlib.pen.effect;

import android.graphics.DiscretePathEffect;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.AbsPenEffect;

/**
 * 粗糙效果: 边缘随机抖动
 */
public class CrudeEffect extends AbsPenEffect {
	private static final CrudeEffect INSTANCE = new CrudeEffect();

	public static CrudeEffect getInstance() {
		return INSTANCE;
	}

	private CrudeEffect() {
		super(ID_CRUDE, MASK_DPE);
	}

	@Override
	public void refreshPenEffect(PenPaint pen) {
		float width = pen.getStrokeWidth();
		// Segment length equals the width and deviation is a third of it, each at least 1: width 6
		// gives segments of 6 and deviation 2.
		pen.setPathEffect(new DiscretePathEffect(Math.max(1F, width), Math.max(1F, width / 3)));
	}
}
