/*
 * Handler that ignores all touches and always reports itself finished.
 */
package com.dortevio.penwriterlib.touchhandler;

import android.view.MotionEvent;

/**
 * 不响应触摸的处理器
 */
public class TouchNone implements ITouchHandler {
    @Override
    public void touch(MotionEvent event, int pointerIndex) {
        // do nothing
    }

    @Override
    public void finish() {
        // do nothing
    }

    @Override
    public boolean isFinish() {
        // Always true, whatever events arrive.
        return true;
    }
}
