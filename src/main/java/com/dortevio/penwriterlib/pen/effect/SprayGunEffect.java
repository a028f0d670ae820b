/*
 * Stamps small filled circles along the stroke path in place of a solid line, with dot size and
 * spacing scaled by the stroke width.
 */
package com.dortevio.penwriterlib.pen.effect;

import android.graphics.Path;
import android.graphics.PathDashPathEffect;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.AbsPenEffect;

/**
 * 喷枪效果: 沿笔画印出小圆点
 */
public class SprayGunEffect extends AbsPenEffect {
	private static final SprayGunEffect INSTANCE = new SprayGunEffect();

	public static SprayGunEffect getInstance() {
		return INSTANCE;
	}

	private SprayGunEffect() {
		super(ID_SPRAY_GUN, MASK_DPE);
	}

	@Override
	public void refreshPenEffect(PenPaint pen) {
		float width = pen.getStrokeWidth();
		Path dot = new Path();
		// Dot radius is a quarter of the width, at least 0.5.
		dot.addCircle(0, 0, Math.max(0.5F, width / 4), Path.Direction.CW);
		// Dots advance by half the width, at least 1, and TRANSLATE keeps each stamp unrotated:
		// width 8 gives radius-2 dots every 4 px.
		pen.setPathEffect(new PathDashPathEffect(dot, Math.max(1F, width / 2), 0,
				PathDashPathEffect.Style.TRANSLATE));
	}
}
