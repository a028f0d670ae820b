/*
 * Checks the view's drawing caches through what it paints. It covers a view that was never
 * attached, and so never laid out, taking a picture, cache settings and a saved note; single-cache
 * mode showing a stroke both while it is drawn and after the lift; and the selection rectangle
 * being repainted rather than piled up as it shrinks.
 */
package com.dortevio.penwriterlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CacheTest extends PenWriterTestBase {

    @Test
    public void aViewNotLaidOutYetTakesPicturesAndNotes() {
        drag(STYLUS, 40, 100, 200, 100);
        String path = new File(activity.getCacheDir(), "early").getPath();
        assertTrue(view.save(path));

        // Never added to the activity, so this view has no size; every call below must still work
        // without throwing.
        PenWriterView early = new PenWriterView(activity);
        assertTrue(early.insertPic(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        early.setUseOneCache(true);
        early.setScrollable(false);
        early.clear();
        early.undo();
        // The clear is undone, so the inserted picture is back as the one child.
        assertEquals(1, early.getPage().getRootNode().getChildCount());
        assertTrue(early.load(path));
        // The note loads, but a view with no size gives no thumbnail.
        assertNull(early.getThumbnail());
    }

    @Test
    public void oneCacheDrawsTheStrokeStraightOnTheView() {
        view.setUseOneCache(true);
        view.setStrokeThickness(20);
        touch(STYLUS, MotionEvent.ACTION_DOWN, 40, 100);
        touch(STYLUS, MotionEvent.ACTION_MOVE, 120, 100);
        touch(STYLUS, MotionEvent.ACTION_MOVE, 200, 100);
        // Checked before the lift, so the ink must already be on screen while the stroke is in
        // progress; a red channel under 100 means dark ink on the light page.
        assertTrue(Color.red(render().getPixel(120, 100)) < 100);
        touch(STYLUS, MotionEvent.ACTION_UP, 200, 100);
        assertTrue(Color.red(render().getPixel(120, 100)) < 100);
    }

    /** Red pixels of the selecting frame down the column x. */
    private int frameAt(Bitmap screen, int x) {
        int red = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            // A pixel counts when its green channel is under 100.
            red += Color.green(screen.getPixel(x, y)) < 100 ? 1 : 0;
        }
        return red;
    }

    @Test
    public void selectionRectangleIsReplacedNotAccumulated() {
        view.setSelectMode(true);
        touch(STYLUS, MotionEvent.ACTION_DOWN, 20, 20);
        touch(STYLUS, MotionEvent.ACTION_MOVE, 40, 40);
        touch(STYLUS, MotionEvent.ACTION_MOVE, 200, 200);
        // The drag reached (200, 200), so the frame's right edge runs down column 200.
        assertTrue("frame drawn", frameAt(render(), 200) > 50);
        touch(STYLUS, MotionEvent.ACTION_MOVE, 100, 100);
        Bitmap screen = render();
        assertTrue(frameAt(screen, 100) > 20);
        // After shrinking back to (100, 100), column 200 must be empty, so the earlier, larger
        // frame was wiped rather than left in a cache.
        assertEquals("the larger frame is gone", 0, frameAt(screen, 200));
        touch(STYLUS, MotionEvent.ACTION_UP, 100, 100);
        // Lifting the pen ends the selection drag and takes the frame off the screen.
        assertEquals(0, frameAt(render(), 100));
    }
}
