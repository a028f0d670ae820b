/*
 * Two stacks of actions. Undo pops the latest action, undoes it and pushes it onto the redo stack,
 * and redo does the reverse. An empty stack makes either call a no-op.
 */
package com.dortevio.penwriterlib.undoredo;

import com.dortevio.penwriterlib.utils.Lists;

import java.util.LinkedList;

/**
 * 撤销恢复记录
 */
public class UndoRedo {
    private LinkedList<UndoRedoAction> mUndoList = Lists.newLinkedList();
    private LinkedList<UndoRedoAction> mRedoList = Lists.newLinkedList();

    /**
     * 执行并记录动作, 新动作清空恢复列表
     */
    public void addAction(UndoRedoAction action) {
        action.execute();
        mUndoList.addLast(action);
        // Any new action drops the redo history, so after undoing A and then adding B, A can no
        // longer be redone.
        mRedoList.clear();
    }

    public void undoLastAction() {
        if (mUndoList.isEmpty()) return;
        UndoRedoAction action = mUndoList.removeLast();
        action.undo();
        mRedoList.addLast(action);
    }

    public void redoLastAction() {
        if (mRedoList.isEmpty()) return;
        UndoRedoAction action = mRedoList.removeLast();
        action.redo();
        mUndoList.addLast(action);
    }
}
