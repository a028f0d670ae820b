/*
 * Raised-looking effect from an EmbossMaskFilter whose blur grows with the stroke width.
 */
package com.dortevio.penwriterlib.pen.effect;

import android.graphics.EmbossMaskFilter;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.AbsPenEffect;

/**
 * 浮雕效果: 凸起
 */
public class EmbossEffect extends AbsPenEffect {
	private static final EmbossEffect INSTANCE = new EmbossEffect();

	public static EmbossEffect getInstance() {
		return INSTANCE;
	}

	private EmbossEffect() {
		super(ID_EMBOSS, MASK_MF);
	}

	@Override
	public void refreshPenEffect(PenPaint pen) {
		float width = pen.getStrokeWidth();
		// Light comes from direction (1,1,1) with ambient 0.4 and specular 6; blur radius is a
		// quarter of the width, at least 1, so width 12 gives 3.
		pen.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4F, 6F, Math.max(1F, width / 4)));
	}
}
