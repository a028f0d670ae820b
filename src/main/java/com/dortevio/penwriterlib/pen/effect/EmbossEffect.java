package com.dortevio.penwriterlib.pen.effect;

import android.graphics.EmbossMaskFilter;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.IPenEffect;

/**
 * 浮雕效果: 凸起
 */
public class EmbossEffect implements IPenEffect {
	private static final EmbossEffect INSTANCE = new EmbossEffect();

	public static EmbossEffect getInstance() {
		return INSTANCE;
	}

	private EmbossEffect() {
	}

	@Override
	public int getId() {
		return ID_EMBOSS;
	}

	@Override
	public int getIdMask() {
		return MASK_MF;
	}

	@Override
	public void refreshPenEffect(PenPaint pen) {
		float width = pen.getStrokeWidth();
		pen.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4F, 6F, Math.max(1F, width / 4)));
	}

	@Override
	public void onStrokeWidthChanged(PenPaint pen) {
		refreshPenEffect(pen);
	}

	@Override
	public void onColorChanged(PenPaint pen) {
		refreshPenEffect(pen);
	}
}
