/*
 * Puts the view in a PenWriterScrollView taller than the screen and checks that the view's draw
 * offset follows the scroll view, that setScrollable(false) pins it at 0, and which touches scroll
 * and which write. Scroll mode takes every touch; finger scrolling takes only finger touches,
 * leaving the stylus to write.
 */
package com.dortevio.penwriterlib;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dortevio.penwriterlib.widget.PenWriterScrollView;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScrollTest extends PenWriterTestBase {
    private PenWriterScrollView scroll;

    @Before
    public void putViewInScrollView() {
        scroll = new PenWriterScrollView(activity);
        view = new PenWriterView(activity);
        // A 1500-pixel height is taller than the screen, so the scroll view has room to scroll.
        scroll.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1500));
        activity.setContentView(scroll);
        idle();
        // A thick line makes sure the probed pixel lies on ink.
        view.setStrokeThickness(20);
    }

    private boolean inkAt(int x, int y) {
        return Color.red(render().getPixel(x, y)) < 100;
    }

    private void scrollDrag(int tool, float fromY, float toY) {
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Sent to the scroll view, not the writer view, so the scroll view can decide whether
            // to take the gesture; x stays at 150 and y moves in ten steps.
            scroll.dispatchTouchEvent(event(tool, action, 150, fromY + (toY - fromY) * i / 10, 1, 0));
        }
        scroll.dispatchTouchEvent(event(tool, MotionEvent.ACTION_UP, 150, toY, 1, 0));
    }

    @Test
    public void scrollingMovesWhatIsDrawn() {
        drag(STYLUS, 40, 100, 200, 100);
        drag(STYLUS, 40, 600, 200, 600);
        assertEquals(2, nodeCount());
        assertTrue(inkAt(120, 100));
        // The view paints only the part inside the visible window, so the stroke at y = 600 is not
        // painted yet.
        assertFalse("below the screen: not drawn", inkAt(120, 600));

        scroll.scrollTo(0, 400);
        assertEquals(400, view.getDrawScrollY());
        // After scrolling 400 down the window covers y = 600 but no longer y = 100.
        assertTrue(inkAt(120, 600));
        assertFalse(inkAt(120, 100));

        view.setScrollable(false);
        assertEquals(0, view.getDrawScrollY());
        view.setDrawScrollY(200);
        // Once not scrollable, the offset resets to 0 and later setDrawScrollY calls are ignored.
        assertEquals(0, view.getDrawScrollY());
    }

    @Test
    public void scrollModeAndFingerScrollingTakeTouchesFromWriting() {
        scroll.setScrollMode(true);
        // A repeated call must not toggle the mode back off.
        scroll.setScrollMode(true);
        drag(STYLUS, 40, 100, 200, 100);
        assertEquals(0, nodeCount());
        scroll.setScrollMode(false);

        scroll.setFingerScrollable(true);
        // Moving the finger up from 400 to 100 scrolls the content down.
        scrollDrag(FINGER, 400, 100);
        assertTrue("the finger scrolled", scroll.getScrollY() > 100);
        assertEquals(scroll.getScrollY(), view.getDrawScrollY());
        assertEquals(0, nodeCount());
        int scrollY = scroll.getScrollY();
        scrollDrag(STYLUS, 100, 300);
        // With finger scrolling on, the stylus drag still writes and leaves the scroll position
        // alone.
        assertEquals("the pen still writes", 1, nodeCount());
        assertEquals(scrollY, scroll.getScrollY());

        scroll.setFingerScrollable(true);
        // Turning finger scrolling off gives finger touches back to writing.
        scroll.setFingerScrollable(false);
        drag(FINGER, 40, 500, 200, 500);
        assertEquals("the finger writes again", 2, nodeCount());
    }
}
