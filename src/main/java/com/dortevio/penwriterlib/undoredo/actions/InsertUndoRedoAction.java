/*
 * Undoable insertion of one node, such as a stroke, picture or text box, under a caller-chosen
 * name. Execute and redo add the node to the page's root node and undo removes it, each followed
 * by a full redraw.
 */
package com.dortevio.penwriterlib.undoredo.actions;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.undoredo.UndoRedoAction;

/**
 * 插入节点(笔画, 图片, 文本框)
 */
public class InsertUndoRedoAction extends UndoRedoAction {

    public InsertUndoRedoAction(String name, PenWriterView penWriterView, AbsNode node) {
        super(name,
                createInsertRunnable(penWriterView, node),
                createRemoveRunnable(penWriterView, node),
                createInsertRunnable(penWriterView, node));
    }

    private static Runnable createInsertRunnable(final PenWriterView penWriterView, final AbsNode node) {
        return new Runnable() {
            @Override
            public void run() {
                // The root node is looked up on each run rather than captured, so it is whatever
                // root node the page holds at that time.
                penWriterView.getPage().getRootNode().addNode(node);
                redraw(penWriterView);
            }
        };
    }

    private static Runnable createRemoveRunnable(final PenWriterView penWriterView, final AbsNode node) {
        return new Runnable() {
            @Override
            public void run() {
                penWriterView.getPage().getRootNode().removeNode(node);
                redraw(penWriterView);
            }
        };
    }
}
