/*
 * Drives the view with synthetic stylus and finger events. It checks that a stroke is drawn live
 * while moving and is then stored as one smoothed node. It also checks which settings let a finger
 * write.
 */
package com.dortevio.penwriterlib;

import android.graphics.Color;
import android.view.MotionEvent;

import com.dortevio.penwriterlib.node.StrokeNode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class WriteTest extends PenWriterTestBase {

    @Test
    public void stylusStrokeIsShownWhileWrittenThenKeptSmoothed() {
        view.setStrokeThickness(20);
        // many screens report no pressure on the down event
        view.dispatchTouchEvent(event(STYLUS, MotionEvent.ACTION_DOWN, 40, 100, 0, 0));
        for (int i = 1; i <= 15; i++) {
            // Fifteen moves plus the down give 16 points, with y switching between 97 and 103 so
            // smoothing has a zigzag to flatten.
            touch(STYLUS, MotionEvent.ACTION_MOVE, 40 + 10 * i, i % 2 == 0 ? 103 : 97);
        }
        assertTrue("drawn under the pointer while writing", Color.red(render().getPixel(110, 100)) < 100);
        touch(STYLUS, MotionEvent.ACTION_UP, 190, 100);

        assertFalse(view.getCacheBrowser().isNeedDrawDynamic());
        assertEquals(1, nodeCount());
        StrokeNode stroke = (StrokeNode) view.getPage().getRootNode().getNode(0);
        assertEquals(16, stroke.getPointsCount());
        // Point 7 came from a move at y 97; after smoothing it must lie more than 1 away from
        // that.
        assertNotEquals("zigzag smoothed", 97F, stroke.getYPoints()[7], 1F);
        assertEquals("pressure repaired from its neighbour", 0.8F, stroke.getPPoints()[0], 1e-6F);
        assertTrue("kept in the page's cache", Color.alpha(view.getThumbnail().getPixel(110, 100)) > 0);
    }

    @Test
    public void fingerWritesOnlyWhileFingerWritableAndEnabled() {
        view.setFingerWritable(false);
        drag(FINGER, 40, 100, 200, 100);
        assertEquals(0, nodeCount());

        view.setFingerWritable(true);
        view.setFingerEnable(false);
        // With fingers disabled, onTouchEvent returns false for the finger down, so the view does
        // not take the gesture.
        assertFalse(view.onTouchEvent(event(FINGER, MotionEvent.ACTION_DOWN, 40, 100, 1, 0)));
        drag(FINGER, 40, 100, 200, 100);
        assertEquals(0, nodeCount());

        view.setFingerEnable(true);
        drag(FINGER, 40, 100, 200, 100);
        assertEquals(1, nodeCount());

        // setWritable(false) blocks both stylus and finger, so the finger stroke stays the only
        // node.
        view.setWritable(false);
        drag(STYLUS, 40, 200, 200, 200);
        drag(FINGER, 40, 200, 200, 200);
        assertEquals(1, nodeCount());
    }
}
