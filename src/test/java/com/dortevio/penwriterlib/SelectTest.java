/*
 * Selects nodes with a select-mode rectangle, a tap, the stylus side button and a finger long
 * press, then moves, scales, rotates and deletes the selection through the SelectedView corner
 * buttons and checks each change is undone. Corner button positions are taken from the laid-out
 * SelectedView and mapped into the writer view's coordinates before being dragged.
 */
package com.dortevio.penwriterlib;

import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.selection.SelectedView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SelectTest extends PenWriterTestBase {
    // ids of SelectedView's corner buttons
    private static final int MOVE = 101, SCALE = 102, ROTATE = 103, DELETE = 104;

    private AbsNode node(int index) {
        return view.getPage().getRootNode().getNode(index);
    }

    /** Centre of a corner button, in the view's coordinates. */
    private float[] corner(int id) {
        SelectedView selected = view.getSelectedView();
        View button = selected.findViewById(id);
        float[] xy = {button.getLeft() + button.getWidth() / 2F, button.getTop() + button.getHeight() / 2F};
        selected.getMatrix().mapPoints(xy);
        xy[0] += selected.getLeft();
        xy[1] += selected.getTop();
        return xy;
    }

    private void dragCorner(int id, float dx, float dy) {
        // The SelectedView must be laid out before its buttons have real positions.
        idle();
        float[] xy = corner(id);
        drag(STYLUS, xy[0], xy[1], xy[0] + dx, xy[1] + dy);
    }

    @Test
    public void selectModeRectangleAndTapSelectTheNodesUnderThem() {
        drag(STYLUS, 40, 100, 120, 100);
        drag(STYLUS, 40, 200, 120, 200);
        drag(STYLUS, 40, 300, 120, 300);

        view.setSelectMode(true);
        // The rectangle from (20, 80) to (150, 220) encloses the strokes at y = 100 and 200 but
        // not the one at 300.
        drag(STYLUS, 20, 80, 150, 220);
        assertTrue(view.isSelectedNow());
        assertEquals(2, view.getPage().getRootNode().getSelectedNodeList().size());
        // Select mode lasts for one gesture; after the lift the view is back in write mode.
        assertTrue("back to writing after the lift", view.isWriteMode());
        Button delete = view.getSelectedView().findViewById(DELETE);
        assertTrue("drawn from the library's resources", delete.getBackground() instanceof StateListDrawable);

        view.clearSelected();
        view.setSelectMode(true);
        // A tap in select mode picks the single node under it, the third stroke.
        tap(STYLUS, 80, 300);
        assertEquals(1, view.getPage().getRootNode().getSelectedNodeList().size());
        assertTrue(node(2).isSelected());
    }

    @Test
    public void stylusSideButtonAndFingerLongPressSelect() throws InterruptedException {
        drag(STYLUS, 40, 100, 120, 100);
        drag(STYLUS, 40, 200, 120, 200);

        int button = MotionEvent.BUTTON_STYLUS_PRIMARY;
        view.dispatchTouchEvent(event(STYLUS, MotionEvent.ACTION_DOWN, 80, 100, 1, button));
        // With the side button held, the stylus selects the stroke under it instead of drawing, so
        // the count stays 2.
        view.dispatchTouchEvent(event(STYLUS, MotionEvent.ACTION_UP, 80, 100, 1, button));
        assertTrue(node(0).isSelected());
        assertEquals(2, nodeCount());

        view.clearSelected();
        touch(FINGER, MotionEvent.ACTION_DOWN, 80, 200);
        // The finger is held 850 ms before a one-pixel move; that hold must select the stroke
        // under it rather than draw.
        Thread.sleep(850);
        touch(FINGER, MotionEvent.ACTION_MOVE, 81, 200);
        touch(FINGER, MotionEvent.ACTION_UP, 81, 200);
        assertTrue(node(1).isSelected());
        assertFalse(node(0).isSelected());
        assertEquals("the held finger wrote nothing", 2, nodeCount());

        view.clearSelected();
        view.setEraseMode(true);
        // The long press must not leave the touch handling stuck, so erasing still removes the
        // stroke at y = 100.
        drag(STYLUS, 80, 80, 80, 120);
        assertEquals("erasing still works after a long press", 1, nodeCount());
    }

    @Test
    public void cornerButtonsMoveScaleRotateAndDeleteUndoably() {
        drag(STYLUS, 40, 100, 120, 100);
        drag(STYLUS, 40, 200, 120, 200);
        AbsNode stroke = node(1);
        Rect origin = new Rect(stroke.getRect());
        view.setSelectMode(true);
        // This rectangle encloses only the second stroke, at y = 200.
        drag(STYLUS, 20, 180, 150, 220);

        dragCorner(MOVE, 30, 20);
        // Moving the corner by (30, 20) moves the stroke by the same amount, within one pixel.
        assertEquals(origin.left + 30, stroke.getRect().left, 1);
        assertEquals(origin.top + 20, stroke.getRect().top, 1);
        view.undo();
        assertEquals(origin, stroke.getRect());

        view.setSelectMode(true);
        drag(STYLUS, 20, 180, 150, 220);
        dragCorner(SCALE, 40, 0);
        // Dragging the scale corner 40 pixels right makes the stroke more than 20 pixels wider.
        assertTrue("wider", stroke.getRect().width() > origin.width() + 20);
        view.undo();
        assertEquals(origin.width(), stroke.getRect().width(), 1);

        view.setSelectMode(true);
        drag(STYLUS, 20, 180, 150, 220);
        dragCorner(ROTATE, 60, -60);
        // Dragging the rotate corner up and right turns the horizontal stroke toward upright, so
        // its bounds get taller.
        assertTrue("turned upright", stroke.getRect().height() > origin.height() + 20);
        view.undo();
        assertEquals(origin.height(), stroke.getRect().height(), 1);

        view.setSelectMode(true);
        drag(STYLUS, 20, 180, 150, 220);
        // Selecting anew rebuilds the SelectedView, so it is laid out again before the delete
        // button is found.
        idle();
        float[] xy = corner(DELETE);
        tap(STYLUS, xy[0], xy[1]);
        assertEquals(1, nodeCount());
        assertFalse(view.isSelectedNow());
        view.undo();
        assertSame("back at its index", stroke, node(1));
        // Undo puts back the same object at index 1, not a copy appended at the end.
        assertNotEquals(stroke, node(0));
    }
}
