package com.dortevio.penwriterlib.pen.effect;

import android.graphics.Path;
import android.graphics.PathDashPathEffect;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.IPenEffect;

/**
 * 喷枪效果: 沿笔画印出小圆点
 */
public class SprayGunEffect implements IPenEffect {
	private static final SprayGunEffect INSTANCE = new SprayGunEffect();

	public static SprayGunEffect getInstance() {
		return INSTANCE;
	}

	private SprayGunEffect() {
	}

	@Override
	public int getId() {
		return ID_SPRAY_GUN;
	}

	@Override
	public int getIdMask() {
		return MASK_DPE;
	}

	@Override
	public void refreshPenEffect(PenPaint pen) {
		float width = pen.getStrokeWidth();
		Path dot = new Path();
		dot.addCircle(0, 0, Math.max(0.5F, width / 4), Path.Direction.CW);
		pen.setPathEffect(new PathDashPathEffect(dot, Math.max(1F, width / 2), 0,
				PathDashPathEffect.Style.TRANSLATE));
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
