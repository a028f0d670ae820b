/*
 * Drags the current selection and records the drag as an undoable move. ACTION_DOWN stores the
 * pointer position, the selected view's translation and the selected nodes. ACTION_MOVE shifts the
 * selected view by the pointer's offset from the down point. ACTION_UP turns that offset into a
 * MoveAction that translates each node in the root. Undo applies the negated offset and puts the
 * nodes back at their recorded indexes, while redo applies the offset again; both rebuild the
 * hiber cache and redraw.
 */
package com.dortevio.penwriterlib.touchhandler;

import android.view.MotionEvent;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.selection.SelectedView;
import com.dortevio.penwriterlib.undoredo.UndoRedoAction;
import com.dortevio.penwriterlib.utils.CacheBrowser;

import java.util.ArrayList;
import java.util.List;

public class TouchMove implements ITouchHandler {
    private PenWriterView mPenWriterView;
    private SelectedView mSelectedView;
    private float mDownX;
    private float mDownY;
    /**
     * Selected view translation at ACTION_DOWN; each drag offset is added to it, not to the
     * previous move.
     */
    private float mBaseX;
    private float mBaseY;
    private boolean mFinish;
    /**
     * Nodes selected at ACTION_DOWN; finish() clears this list, so save() copies it first.
     */
    private List<AbsNode> mSelectedList;

    public TouchMove(PenWriterView penWriterView) {
        mPenWriterView = penWriterView;
    }

    @Override
    public void touch(MotionEvent event, int pointerIndex) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mFinish = false;
                mSelectedView = mPenWriterView.getSelectedView();
                mDownX = event.getX(pointerIndex);
                mDownY = event.getY(pointerIndex);
                // Keeping the base stops the view from jumping: with base translation (10,0) and
                // down at (100,200), a move to (130,190) sets the translation to (40,-10).
                mBaseX = mSelectedView.getTranslationX();
                mBaseY = mSelectedView.getTranslationY();

                RootNode rootNode = mPenWriterView.getPage().getRootNode();
                mSelectedList = rootNode.getSelectedNodeList();
                break;

            case MotionEvent.ACTION_UP:
                // Pending text edits and the pivot are saved before the action is recorded.
                mSelectedView.saveLastTextBoxEdit();
                mSelectedView.savePivot();
                // The offset is measured from the down point again, so in the example above the
                // action moves the nodes by (30,-10).
                float x = event.getX(pointerIndex) - mDownX;
                float y = event.getY(pointerIndex) - mDownY;
                save(x, y);
                finish();
                break;

            case MotionEvent.ACTION_MOVE:
                x = event.getX(pointerIndex) - mDownX;
                y = event.getY(pointerIndex) - mDownY;
                mSelectedView.setTranslationX(mBaseX + x);
                mSelectedView.setTranslationY(mBaseY + y);
                mPenWriterView.invalidate();
                break;
        }
    }

    @Override
    public void finish() {
        mFinish = true;
        // Reads mSelectedList, so finish() must come after an ACTION_DOWN; it also zeroes the
        // stored positions.
        mSelectedList.clear();
        mDownX = 0;
        mDownY = 0;
        mBaseX = 0;
        mBaseY = 0;
    }

    @Override
    public boolean isFinish() {
        return mFinish;
    }

    private void save(float translateX, float translateY) {
        // The copy keeps the action's list intact after finish() clears mSelectedList.
        List<AbsNode> selectedList = new ArrayList<>(mSelectedList);

        // 创建移动动作
        MoveAction action = new MoveAction(mPenWriterView, selectedList, translateX, translateY);
        mPenWriterView.getPage().getUndoRedo().addAction(action);
    }

    private static class MoveAction extends UndoRedoAction {
        private static String NAME = MoveAction.class.getSimpleName();

        public MoveAction(PenWriterView penWriterView, List<AbsNode> selectedNodeList, float translateX, float translateY) {
            // Indexes are computed here, before any runnable runs, so they describe the nodes'
            // positions before the move.
            super(
                    NAME,
                    createExecuteRunnable(penWriterView, penWriterView.getPage().getRootNode(), selectedNodeList, translateX, translateY),
                    createUndoRunnable(penWriterView, penWriterView.getPage().getRootNode(), selectedNodeList, penWriterView.getPage().getRootNode().getNodeIndexList(selectedNodeList), -translateX, -translateY),
                    createRedoRunnable(penWriterView, penWriterView.getPage().getRootNode(), selectedNodeList, translateX, translateY));
        }

        public static Runnable createExecuteRunnable(final PenWriterView penWriterView, final RootNode rootNode, final List<AbsNode> selectedNodeList, final float translateX, final float translateY) {
            return new Runnable() {
                @Override
                public void run() {
                    // Reads the page's current root at run time; each node is removed, translated
                    // and added back, so it lands wherever addNode places it.
                    RootNode rootNode = penWriterView.getPage().getRootNode();
                    for (AbsNode node : selectedNodeList) {
                        rootNode.removeNode(node);
                        node.setTranslate(translateX, translateY);
                        rootNode.addNode(node);
                    }

                    // Unlike undo and redo, this step does not touch the cache or call
                    // invalidate().
                    rootNode.setModified(true);
                }
            };
        }

        public static Runnable createUndoRunnable(final PenWriterView penWriterView, final RootNode rootNode, final List<AbsNode> selectedNodeList, final List<Integer> indexList, final float translateX, final float translateY) {
            return new Runnable() {
                @Override
                public void run() {
                    CacheBrowser cacheBrowser = penWriterView.getCacheBrowser();
                    RootNode rootNode = penWriterView.getPage().getRootNode();
                    for (AbsNode node : selectedNodeList) {
                        rootNode.removeNode(node);
                        node.setTranslate(translateX, translateY);
                    }

                    // All nodes are taken out in the loop first, then addNodeList with the saved
                    // indexes restores their original order.
                    rootNode.addNodeList(selectedNodeList, indexList);
                    cacheBrowser.clearHiberCache();
                    cacheBrowser.saveNodeToHiberCache(rootNode);
                    penWriterView.invalidate();
                    rootNode.setModified(true);
                }
            };
        }

        public static Runnable createRedoRunnable(PenWriterView penWriterView, RootNode rootNode, final List<AbsNode> selectedNodeList, final float translateX, final float translateY) {
            return new Runnable() {
                @Override
                public void run() {
                    CacheBrowser cacheBrowser = penWriterView.getCacheBrowser();
                    RootNode rootNode = penWriterView.getPage().getRootNode();
                    for (AbsNode node : selectedNodeList) {
                        rootNode.removeNode(node);
                        node.setTranslate(translateX, translateY);
                        rootNode.addNode(node);
                    }

                    cacheBrowser.clearHiberCache();
                    cacheBrowser.saveNodeToHiberCache(rootNode);
                    penWriterView.invalidate();
                    rootNode.setModified(true);
                }
            };
        }
    }
}
