/*
 * Turns a press on the selection's delete button into a deletion of the selected nodes.
 * ACTION_DOWN arms the handler, any move that leaves the button disarms it through finish(), and
 * ACTION_UP deletes only while it is still armed. The deletion goes onto the page's undo stack
 * together with the removed nodes and their former indexes.
 */
package com.dortevio.penwriterlib.touchhandler;

import android.view.MotionEvent;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.selection.SelectedView;
import com.dortevio.penwriterlib.undoredo.UndoRedo;
import com.dortevio.penwriterlib.undoredo.UndoRedoAction;
import com.dortevio.penwriterlib.undoredo.actions.DeleteUndoRedoAction;

import java.util.List;

public class TouchDelete implements ITouchHandler {
    private PenWriterView mPenWriterView;
    private SelectedView mSelectedView;
    private boolean mFinish;

    public TouchDelete(PenWriterView penWriterView) {
        this.mPenWriterView = penWriterView;
    }

    @Override
    public void touch(MotionEvent event, int pointerIndex) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Re-arms for the new gesture, since mFinish is still true from the previous one
                // and would otherwise block the delete on release.
                mFinish = false;
                mSelectedView = mPenWriterView.getSelectedView();
                break;

            // The text box edit is saved on every release, including one where the delete was
            // cancelled.
            case MotionEvent.ACTION_UP:

                // 保存上一次编辑的文本框
                mPenWriterView.getSelectedView().saveLastTextBoxEdit();

                // 删除
                if (!mFinish) {
                    delete();
                    finish();
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // 移出删除按钮则取消删除
                if (!mFinish) {
                    // Once the pointer drifts off the button the press is dropped for the rest of
                    // the gesture; moving back does not re-arm it, because this check is skipped
                    // after finish().
                    if (!mSelectedView.isTouchDelete(event.getX(pointerIndex), event.getY(pointerIndex))) {
                        mSelectedView.setCornerBtNotPressed();
                        finish();
                    }
                }

                break;
        }
    }

    @Override
    public void finish() {
        mFinish = true;
    }

    @Override
    public boolean isFinish() {
        return mFinish;
    }

    /**
     * 删除被选中的结点
     */
    private void delete() {
        RootNode rootNode = mPenWriterView.getPage().getRootNode();
        // The selection list and its indexes are read before clearSelected(), so the action
        // records the nodes as they stood while selected.
        List<AbsNode> removeList = mPenWriterView.getPage().getRootNode().getSelectedNodeList();
        UndoRedo undoRedo = mPenWriterView.getPage().getUndoRedo();

        // 记录索引列表
        List<Integer> indexList = rootNode.getNodeIndexList(removeList);

        // 清除选中
        mPenWriterView.clearSelected();

        // 删除动作
        UndoRedoAction action = new DeleteUndoRedoAction(mPenWriterView, rootNode, removeList, indexList);
        undoRedo.addAction(action);

    }

}
