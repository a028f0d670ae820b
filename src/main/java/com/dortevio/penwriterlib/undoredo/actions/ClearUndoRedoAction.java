/*
 * Undoable clear of the whole page. Execute and redo share one runnable that snapshots the root
 * node's children into a shared list and then removes them all. Undo adds the snapshot back one
 * node at a time in that order. The list is created once per action and reused, so each redo
 * refreshes the snapshot before clearing.
 */
package com.dortevio.penwriterlib.undoredo.actions;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.undoredo.UndoRedoAction;
import com.dortevio.penwriterlib.utils.Lists;

import java.util.Arrays;
import java.util.List;

/**
 * 清空笔记
 */
public class ClearUndoRedoAction extends UndoRedoAction {
    private static final String NAME = ClearUndoRedoAction.class.getSimpleName();

    public ClearUndoRedoAction(PenWriterView penWriterView) {
        // Starts with an empty list that the first execute fills.
        this(penWriterView, Lists.<AbsNode>newArrayList());
    }

    private ClearUndoRedoAction(PenWriterView penWriterView, List<AbsNode> clearedNodeList) {
        super(NAME,
                createClearRunnable(penWriterView, clearedNodeList),
                createUndoRunnable(penWriterView, clearedNodeList),
                createClearRunnable(penWriterView, clearedNodeList));
    }

    private static Runnable createClearRunnable(final PenWriterView penWriterView,
                                                final List<AbsNode> clearedNodeList) {
        return new Runnable() {
            @Override
            public void run() {
                RootNode rootNode = penWriterView.getPage().getRootNode();
                // 记下被清空的节点及其顺序
                clearedNodeList.clear();
                // The snapshot must be taken before removeAllNodes, or undo would have nothing to
                // restore.
                clearedNodeList.addAll(Arrays.asList(rootNode.getChildArr()));
                rootNode.removeAllNodes();
                redraw(penWriterView);
            }
        };
    }

    private static Runnable createUndoRunnable(final PenWriterView penWriterView,
                                               final List<AbsNode> clearedNodeList) {
        return new Runnable() {
            @Override
            public void run() {
                RootNode rootNode = penWriterView.getPage().getRootNode();
                // Nodes are added back in the recorded order, so with children A, B, C undo
                // re-adds A, then B, then C.
                for (AbsNode node : clearedNodeList) {
                    rootNode.addNode(node);
                }
                redraw(penWriterView);
            }
        };
    }
}
