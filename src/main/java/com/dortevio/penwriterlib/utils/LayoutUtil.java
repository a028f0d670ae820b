/*
 * Lays out text at a given width with StaticLayout, then turns the laid-out lines into one glyph
 * outline Path so the text can be drawn or filled as a shape. getTextPath accepts any Layout,
 * including one built by makeLayout.
 */
package com.dortevio.penwriterlib.utils;

import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * 文字排版工具
 */
public class LayoutUtil {

    /**
     * 按宽度排版文字
     */
    public static StaticLayout makeLayout(CharSequence text, float textSizePx, int width,
            float spacingMult, float spacingAdd, boolean includePad) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSizePx);
        // A negative width is clamped to 0; the builder takes spacingAdd before spacingMult, the
        // reverse of this method's parameter order.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 0))
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .build();
    }

    /**
     * 高度之内各行文字的字形轮廓, 偏移left/top
     */
    public static Path getTextPath(Layout layout, float left, float top, int height) {
        Path textPath = new Path();
        Path linePath = new Path();
        CharSequence text = layout.getText();
        // Stops at the first line whose bottom exceeds height, so a partly visible last line is
        // dropped rather than clipped.
        for (int line = 0; line < layout.getLineCount() && layout.getLineBottom(line) <= height; line++) {
            String lineText = text.subSequence(layout.getLineStart(line), layout.getLineEnd(line)).toString();
            layout.getPaint().getTextPath(lineText, 0, lineText.length(),
                    layout.getLineLeft(line), layout.getLineBaseline(line), linePath);
            textPath.addPath(linePath, left, top);
        }
        return textPath;
    }
}
