/*
 * Base for the view tests: it puts a PenWriterView into a Robolectric activity as its content and
 * offers helpers that build single-pointer touch events, drag and tap, run the paused main looper,
 * draw the view into a bitmap and count nodes. Each test starts from a fresh activity and view
 * made by setUpView.
 */
package com.dortevio.penwriterlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * A PenWriterView in an Activity, as an app holds it, and the touches a user makes on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PenWriterTestBase {
    /**
     * Tool types passed to event; FINGER also switches the event source to touchscreen.
     */
    protected static final int STYLUS = MotionEvent.TOOL_TYPE_STYLUS;
    protected static final int FINGER = MotionEvent.TOOL_TYPE_FINGER;
    protected static final int ERASER = MotionEvent.TOOL_TYPE_ERASER;

    protected ActivityController<Activity> controller;
    protected Activity activity;
    protected PenWriterView view;

    @Before
    public void setUpView() {
        // setup drives the activity through create, start and resume so the view can attach and be
        // laid out.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        view = new PenWriterView(activity);
        activity.setContentView(view);
        // Runs the queued layout work so the view has its size before a test touches or renders
        // it.
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the paused main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the looper clock forward, so delayed posts due within that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static MotionEvent event(int tool, int action, float x, float y, float pressure, int buttons) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = tool;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = pressure;
        // A single-pointer event with down and event time 0, no meta state, the given button state
        // and precision 1; stylus and eraser both report a stylus source.
        return MotionEvent.obtain(0, 0, action, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, buttons, 1, 1, 0, 0,
                tool == FINGER ? InputDevice.SOURCE_TOUCHSCREEN : InputDevice.SOURCE_STYLUS, 0);
    }

    protected void touch(int tool, int action, float x, float y) {
        // Pressure 0.8 and no buttons pressed.
        view.dispatchTouchEvent(event(tool, action, x, y, 0.8F, 0));
    }

    /** A straight drag from (x0, y0) to (x1, y1) in 10 moves. */
    protected void drag(int tool, float x0, float y0, float x1, float y1) {
        touch(tool, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // For drag(STYLUS, 40, 100, 200, 100) the moves go to x = 56, 72, and so on up to 200
            // in 16-pixel steps, so the last move lands on the end point before the lift.
            touch(tool, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(tool, MotionEvent.ACTION_UP, x1, y1);
    }

    protected void tap(int tool, float x, float y) {
        touch(tool, MotionEvent.ACTION_DOWN, x, y);
        touch(tool, MotionEvent.ACTION_UP, x, y);
    }

    /** What the screen shows of the view. */
    protected Bitmap render() {
        return render(view);
    }

    protected static Bitmap render(PenWriterView target) {
        // createBitmap throws for a zero width or height, so the view must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        target.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected int nodeCount() {
        // Counts only direct children of the root node.
        return view.getPage().getRootNode().getChildCount();
    }
}
