/*
 * Classifies the tool behind one pointer of a MotionEvent from its tool type, and reads the stylus
 * primary button from the event's button state bits.
 */
package com.dortevio.penwriterlib.utils;

import android.view.MotionEvent;

/**
 * 判断触点来自哪种输入工具
 */
public class Hardware {

    /**
     * 触点是否为笔
     */
    public static boolean isPenWriting(MotionEvent event, int index) {
        return event.getToolType(index) == MotionEvent.TOOL_TYPE_STYLUS;
    }

    /**
     * 触点是否为橡皮
     */
    public static boolean isErasing(MotionEvent event, int index) {
        return event.getToolType(index) == MotionEvent.TOOL_TYPE_ERASER;
    }

    /**
     * 触点是否为手指(笔和橡皮以外的工具都按手指处理)
     */
    public static boolean isFingerWriting(MotionEvent event, int index) {
        // Any tool type other than stylus or eraser, such as mouse or unknown, counts as finger.
        return !isPenWriting(event, index) && !isErasing(event, index);
    }

    /**
     * 笔的侧键是否按下
     */
    public static boolean isSideButtonPressed(MotionEvent event) {
        return (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
    }
}
