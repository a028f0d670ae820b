package com.dortevio.penwriterlib.pen.effect;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.IPenEffect;

/**
 * 阴影效果: 偏移的半透明阴影
 */
public class ShadowEffect implements IPenEffect {
	private static final ShadowEffect INSTANCE = new ShadowEffect();

	public static ShadowEffect getInstance() {
		return INSTANCE;
	}

	private ShadowEffect() {
	}

	@Override
	public int getId() {
		return ID_SHADOW;
	}

	@Override
	public int getIdMask() {
		return MASK_MF;
	}

	@Override
	public void refreshPenEffect(PenPaint pen) {
		float width = pen.getStrokeWidth();
		// 阴影颜色为半透明的笔颜色
		int shadowColor = (pen.getColor() & 0x00FFFFFF) | 0x80000000;
		pen.setShadowLayer(Math.max(1F, width / 2), width / 4, width / 4, shadowColor);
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
