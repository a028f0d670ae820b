package com.dortevio.penwriterlib.touchhandler;

import android.view.MotionEvent;

public interface ITouchHandler {

    void touch(MotionEvent event, int pointerId);

    void finish();

    boolean isFinish();
}
