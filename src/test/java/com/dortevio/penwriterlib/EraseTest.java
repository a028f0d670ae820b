/*
 * Erases strokes in erase mode and with a stylus eraser tool, and restores them with undo. It also
 * checks the flags that keep pictures and text boxes from being erased.
 */
package com.dortevio.penwriterlib;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EraseTest extends PenWriterTestBase {

    @Test
    public void eraseModeAndEraserToolRemoveTheStrokesTheyCross() {
        drag(STYLUS, 40, 100, 200, 100);
        drag(STYLUS, 40, 200, 200, 200);
        drag(STYLUS, 40, 300, 200, 300);

        view.setEraseMode(true);
        // A vertical drag at x = 120 from y = 80 to 120 crosses only the stroke at y = 100.
        drag(STYLUS, 120, 80, 120, 120);
        assertEquals(2, nodeCount());
        view.setEraseMode(false);
        // Not in erase mode, but the eraser tool type alone erases the stroke at y = 200.
        drag(ERASER, 120, 180, 120, 220);
        assertEquals(1, nodeCount());

        view.undo();
        assertEquals(2, nodeCount());
        // Left after the erases is [y300]; undo gives back the y200 stroke at index 0, ahead of
        // it, not appended at the end.
        assertEquals("put back at its index", 200, view.getPage().getRootNode().getNode(0).getRect().centerY(), 2);
    }

    @Test
    public void picturesAndTextBoxesAreSparedWhenTold() {
        view.insertPic(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 100, 100, 40, 40);
        view.insertTextBox("note", new RectF(100, 200, 200, 260), 1);
        view.clearSelected();
        view.setErasePic(false);
        view.setEraseTextBox(false);

        view.setEraseMode(true);
        // From y = 50 to 300 at x = 120 the drag crosses the picture (y 100 to 140) and the text
        // box (y 200 to 260).
        drag(STYLUS, 120, 50, 120, 300);
        assertEquals(2, nodeCount());

        view.setErasePic(true);
        view.setEraseTextBox(true);
        drag(STYLUS, 120, 50, 120, 300);
        assertEquals(0, nodeCount());
    }
}
