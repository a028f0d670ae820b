/*
 * Runs one note through undo, redo and clear, checking the root node's children after each step.
 * The thumbnail shows whether undone strokes also leave the drawing. The captured written array is
 * the reference for node identity and order.
 */
package com.dortevio.penwriterlib;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortevio.penwriterlib.node.PictureNode;
import com.dortevio.penwriterlib.node.StrokeNode;
import com.dortevio.penwriterlib.node.TextBoxNode;
import com.dortevio.penwriterlib.node.common.AbsNode;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UndoRedoTest extends PenWriterTestBase {

    @Test
    public void undoRedoAndClearOfWrittenAndInsertedNodes() {
        // A one-element array lets the anonymous listener count onClear calls, since a captured
        // local must be effectively final.
        final int[] cleared = {0};
        view.setOnPenWriterListener(new OnPenWriterListener() {
            @Override
            public void onSetNotEmpty() {
            }

            @Override
            public void onClear() {
                cleared[0]++;
            }
        });
        // Undo and redo with an empty history change nothing.
        view.undo();
        view.redo();
        assertEquals("nothing to undo or redo", 0, nodeCount());
        drag(STYLUS, 40, 100, 200, 100);
        view.insertPic(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        view.insertTextBox("text", 200, 80);
        List<AbsNode> written = Arrays.asList(view.getPage().getRootNode().getChildArr());
        assertTrue(written.get(0) instanceof StrokeNode && written.get(1) instanceof PictureNode
                && written.get(2) instanceof TextBoxNode);

        view.undo();
        assertEquals(2, nodeCount());
        view.redo();
        assertEquals(written.get(2), view.getPage().getRootNode().getNode(2));
        view.undo();
        view.undo();
        view.undo();
        assertEquals(0, nodeCount());
        // Alpha 0 at the stroke's pixel shows the thumbnail is repainted on undo, not only the
        // node list.
        assertEquals("the stroke left the cache", 0, Color.alpha(view.getThumbnail().getPixel(120, 100)));
        view.redo();
        assertTrue(Color.alpha(view.getThumbnail().getPixel(120, 100)) > 0);
        view.redo();
        view.redo();

        // The count is reset so that only clear's own callback is counted.
        cleared[0] = 0;
        view.clear();
        assertEquals(0, nodeCount());
        assertEquals(1, cleared[0]);
        view.undo();
        assertArrayEquals("every node back in its order", written.toArray(), view.getPage().getRootNode().getChildArr());
        view.redo();
        assertEquals(0, nodeCount());

        // Undoing clear brings back three nodes and the drag adds a fourth. The redo then has
        // nothing to replay, so the count stays 4 and clear is not reapplied.
        view.undo();
        drag(STYLUS, 40, 300, 200, 300);
        view.redo();
        assertEquals("a new action empties the redo list", 4, nodeCount());
    }
}
