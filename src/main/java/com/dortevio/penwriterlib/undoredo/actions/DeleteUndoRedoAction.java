/*
 * Undoable deletion of a given set of nodes from a root node. Delete and redo share a runnable
 * that removes each listed node. Undo hands the same node list and the caller's index list to
 * addNodeList. Both lists are held by reference and reused for every undo and redo.
 */
package com.dortevio.penwriterlib.undoredo.actions;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.undoredo.UndoRedoAction;

import java.util.List;

/**
 * 删除选中的节点
 */
public class DeleteUndoRedoAction extends UndoRedoAction {
    private static final String NAME = DeleteUndoRedoAction.class.getSimpleName();

    /**
     * The caller supplies indexList alongside nodeList, and only undo uses it, through
     * addNodeList.
     */
    public DeleteUndoRedoAction(PenWriterView penWriterView, RootNode rootNode,
                                List<AbsNode> nodeList, List<Integer> indexList) {
        super(NAME,
                createDeleteRunnable(penWriterView, rootNode, nodeList),
                createUndoRunnable(penWriterView, rootNode, nodeList, indexList),
                createDeleteRunnable(penWriterView, rootNode, nodeList));
    }

    private static Runnable createDeleteRunnable(final PenWriterView penWriterView, final RootNode rootNode,
                                                 final List<AbsNode> nodeList) {
        return new Runnable() {
            @Override
            public void run() {
                // Each node is removed on its own, then the page is redrawn once.
                for (AbsNode node : nodeList) {
                    rootNode.removeNode(node);
                }
                redraw(penWriterView);
            }
        };
    }

    private static Runnable createUndoRunnable(final PenWriterView penWriterView, final RootNode rootNode,
                                               final List<AbsNode> nodeList, final List<Integer> indexList) {
        return new Runnable() {
            @Override
            public void run() {
                rootNode.addNodeList(nodeList, indexList);
                redraw(penWriterView);
            }
        };
    }
}
