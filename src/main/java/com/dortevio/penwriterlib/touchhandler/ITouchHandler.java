/*
 * Contract for a gesture handler that is fed touch events until it reports itself finished.
 */
package com.dortevio.penwriterlib.touchhandler;

import android.view.MotionEvent;

public interface ITouchHandler {

    void touch(MotionEvent event, int pointerIndex);

    void finish();

    boolean isFinish();
}
