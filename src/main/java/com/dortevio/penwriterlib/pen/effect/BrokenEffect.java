package com.dortevio.penwriterlib.pen.effect;

import android.graphics.DashPathEffect;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.IPenEffect;

/**
 * 断线效果: 虚线, 线段长度随笔宽变化
 */
public class BrokenEffect implements IPenEffect {
	private static final BrokenEffect INSTANCE = new BrokenEffect();

	public static BrokenEffect getInstance() {
		return INSTANCE;
	}

	private BrokenEffect() {
	}

	@Override
	public int getId() {
		return ID_BROKEN;
	}

	@Override
	public int getIdMask() {
		return MASK_DPE;
	}

	@Override
	public void refreshPenEffect(PenPaint pen) {
		float width = pen.getStrokeWidth();
		pen.setPathEffect(new DashPathEffect(new float[]{width * 3, width * 2}, 0));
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
