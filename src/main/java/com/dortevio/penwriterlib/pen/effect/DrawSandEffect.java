package com.dortevio.penwriterlib.pen.effect;

import android.graphics.BlurMaskFilter;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.IPenEffect;

/**
 * 沙画效果: 内部模糊的颗粒感
 */
public class DrawSandEffect implements IPenEffect {
	private static final DrawSandEffect INSTANCE = new DrawSandEffect();

	public static DrawSandEffect getInstance() {
		return INSTANCE;
	}

	private DrawSandEffect() {
	}

	@Override
	public int getId() {
		return ID_DRAW_SAND;
	}

	@Override
	public int getIdMask() {
		return MASK_MF;
	}

	@Override
	public void refreshPenEffect(PenPaint pen) {
		float width = pen.getStrokeWidth();
		pen.setMaskFilter(new BlurMaskFilter(Math.max(1F, width / 2), BlurMaskFilter.Blur.INNER));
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
