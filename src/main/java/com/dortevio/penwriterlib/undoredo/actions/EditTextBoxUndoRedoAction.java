/*
 * Undoable edit of a text box's text, color and size. Each direction is the same setter runnable
 * with different values: the new values for execute and redo, and the values read from the node at
 * construction for undo. Every run marks the root node modified and redraws.
 */
package com.dortevio.penwriterlib.undoredo.actions;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.TextBoxNode;
import com.dortevio.penwriterlib.undoredo.UndoRedoAction;

/**
 * 编辑文本框的文字, 颜色和字号
 */
public class EditTextBoxUndoRedoAction extends UndoRedoAction {
    private static final String NAME = EditTextBoxUndoRedoAction.class.getSimpleName();

    public EditTextBoxUndoRedoAction(PenWriterView penWriterView, RootNode rootNode, TextBoxNode node,
                                     String text, int color, float textSize) {
        // The undo values are read from node here, so the action must be built before the node is
        // changed; UndoRedo.addAction runs execute only after construction. Example: editing text
        // "a" to "b" stores "a" for undo.
        super(NAME,
                createEditRunnable(penWriterView, rootNode, node, text, color, textSize),
                createEditRunnable(penWriterView, rootNode, node,
                        node.getText(), node.getColor(), node.getTextSize()),
                createEditRunnable(penWriterView, rootNode, node, text, color, textSize));
    }

    private static Runnable createEditRunnable(final PenWriterView penWriterView, final RootNode rootNode,
                                               final TextBoxNode node, final String text,
                                               final int color, final float textSize) {
        return new Runnable() {
            @Override
            public void run() {
                node.setText(text);
                node.setColor(color);
                node.setTextSize(textSize);
                // Marks the page modified on undo as well as on execute, so reverting an edit
                // still counts as a change.
                rootNode.setModified(true);
                redraw(penWriterView);
            }
        };
    }
}
