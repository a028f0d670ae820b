/*
 * Checks text boxes: a text-mode tap makes a box and opens its editor, typing commits as one
 * undoable edit, an inserted box draws its glyphs inside its rectangle, an unchanged box records
 * no edit on a dense screen, and an edit keeps the box's text size through undo and redo.
 */
package com.dortevio.penwriterlib;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortevio.penwriterlib.node.TextBoxNode;
import com.dortevio.penwriterlib.widget.TextBoxView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TextTest extends PenWriterTestBase {

    @Test
    public void textModeTapMakesABoxWhoseTypingIsAnUndoableEdit() {
        view.setTextMode(true);
        // Sets the size of the box a text-mode tap creates.
        view.setTextModeTextWH(200, 100);
        tap(STYLUS, 60, 60);
        assertEquals(1, nodeCount());
        TextBoxNode node = (TextBoxNode) view.getPage().getRootNode().getNode(0);
        TextBoxView box = view.getSelectedView().getTextBoxView();
        assertTrue(box.isShown());
        assertEquals("the hint from the library's strings",
                activity.getString(2131165586), box.getHint().toString());

        box.setText("typed");
        // A tap outside the box commits the typed text and ends editing instead of starting a
        // second box.
        tap(STYLUS, 300, 400);
        assertEquals("typed", node.getText());
        assertEquals("the tap beside it made no second box", 1, nodeCount());

        view.undo();
        // Undo takes back only the text edit; the box itself stays.
        assertEquals("", node.getText());
        view.redo();
        assertEquals("typed", node.getText());
    }

    @Test
    public void insertedTextBoxDrawsItsGlyphsInsideIt() {
        // Inserts a box of 200 by 80 holding the text, selected until cleared.
        view.insertTextBox("WWWW", 200, 80);
        view.clearSelected();
        TextBoxNode node = (TextBoxNode) view.getPage().getRootNode().getNode(0);

        Bitmap screen = render();
        int glyphPixels = 0;
        for (int x = node.getRect().left; x < node.getRect().right; x++) {
            for (int y = node.getRect().top; y < node.getRect().bottom; y++) {
                int pixel = screen.getPixel(x, y);
                // A pixel counts as glyph when it is strongly blue with little red.
                glyphPixels += Color.blue(pixel) > 200 && Color.red(pixel) < 100 ? 1 : 0;
            }
        }
        assertTrue("blue glyphs drawn: " + glyphPixels, glyphPixels > 50);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void unchangedBoxOnADenseScreenRecordsNoEdit() {
        view.insertTextBox("same", 200, 80);
        view.clearSelected();
        view.undo();
        assertEquals("the undo took back the insert, not an empty edit", 0, nodeCount());
    }

    @Test
    public void editKeepsTheBoxTextSizeThroughUndoAndRedo() {
        view.insertTextBox("", 200, 100);
        view.clearSelected();
        TextBoxNode node = (TextBoxNode) view.getPage().getRootNode().getNode(0);
        // The size is set on the node directly, outside the editor, and the edit below must keep
        // it.
        node.setTextSize(30);
        view.setSelectMode(true);
        // In select mode a tap on the box selects it and opens its editor.
        tap(STYLUS, node.getRect().centerX(), node.getRect().centerY());
        view.getSelectedView().getTextBoxView().setText("typed");
        view.clearSelected();
        assertEquals("typed", node.getText());
        assertEquals(30, node.getTextSize(), 0);

        view.undo();
        assertEquals("", node.getText());
        assertEquals(30, node.getTextSize(), 0);
        view.redo();
        assertEquals(30, node.getTextSize(), 0);
    }
}
