/*
 * Brush style with thickness 4 to 40 whose soft edge is a normal blur mask filter scaled by the
 * stroke width. Mask-filter effects are disabled for it, and the blur is recomputed on each
 * thickness change.
 */
package com.dortevio.penwriterlib.pen.style;

import android.graphics.BlurMaskFilter;

import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.common.AbsPenStyle;
import com.dortevio.penwriterlib.pen.common.IPenEffect;

/**
 * 毛笔: 边缘柔和(模糊), 不可用遮罩效果
 */
public class BrushPen extends AbsPenStyle {
	private static final BrushPen INSTANCE = new BrushPen();

	public static BrushPen getInstance() {
		return INSTANCE;
	}

	private BrushPen() {
		super(BRUSH_PEN, 4F, 40F, IPenEffect.MASK_MF);
	}

	@Override
	public void setPen(PenPaint pen) {
		super.setPen(pen);
		// Sets the blur right away so a newly applied brush already has soft edges.
		onThicknessChanged(pen);
	}

	/**
	 * Blur radius is a quarter of the current stroke width, at least 1: width 20 gives 5.
	 */
	@Override
	public void onThicknessChanged(PenPaint pen) {
		// 边缘柔和度随笔宽变化
		pen.setMaskFilter(new BlurMaskFilter(Math.max(1F, pen.getStrokeWidth() / 4),
				BlurMaskFilter.Blur.NORMAL));
	}
}
