package com.dortevio.penwriterlib.pen.style;

import android.graphics.Color;
import android.graphics.Paint;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.IPenEffect;
import com.dortevio.penwriterlib.pen.common.IPenStyle;

import java.util.List;

/**
 * 铅笔: 石墨色, 降低透明度, 粗细范围较细
 */
public class Pencil implements IPenStyle {
	private static final Pencil INSTANCE = new Pencil();
	// 石墨颜色的透明度百分比
	private static final int ALPHA_PERCENT = 60;

	public static Pencil getInstance() {
		return INSTANCE;
	}

	private Pencil() {
	}

	@Override
	public int getStyleId() {
		return PENCIL;
	}

	@Override
	public void setPen(PenPaint pen) {
		pen.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public int getColor(int orginColor) {
		return Color.argb(Color.alpha(orginColor) * ALPHA_PERCENT / 100,
				Color.red(orginColor), Color.green(orginColor), Color.blue(orginColor));
	}

	@Override
	public int getOriginColor(int orginColor) {
		return Color.argb(Math.min(255, Color.alpha(orginColor) * 100 / ALPHA_PERCENT),
				Color.red(orginColor), Color.green(orginColor), Color.blue(orginColor));
	}

	@Override
	public void onThicknessChanged(PenPaint pen) {
	}

	@Override
	public void onColorChanged(PenPaint pen) {
	}

	@Override
	public List<IPenEffect> getEnableEffects() {
		return IPenEffect.DEALER.getEnableEffectByMask(0);
	}

	@Override
	public float getMinThickness() {
		return 1F;
	}

	@Override
	public float getMaxThickness() {
		return 8F;
	}
}
