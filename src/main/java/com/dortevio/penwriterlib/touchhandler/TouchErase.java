/*
 * Erases whole nodes that the drag path crosses and records them as one undoable action. Each
 * ACTION_MOVE builds a rectangle from the previous to the current pointer position. It hides every
 * visible child of the root that intersects that rectangle and is allowed by the picture and text
 * box switches, and collects those children in mRemoveNodeList. On ACTION_UP the collected nodes
 * become an EraseAction. Its runnables either remove the nodes from the root or put them back at
 * their recorded indexes, then rebuild the hiber cache and redraw.
 */
package com.dortevio.penwriterlib.touchhandler;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.dortevio.penwriterlib.Page;
import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.PictureNode;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.TextBoxNode;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.undoredo.UndoRedoAction;
import com.dortevio.penwriterlib.utils.Lists;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TouchErase implements ITouchHandler {
    private PenWriterView mPenWriterView;
    /**
     * Starts true, so the handler reads as finished before its first gesture; touch() sets it
     * false on every event.
     */
    private boolean isFinish = true;
    /**
     * Nodes hidden during the current gesture, in the order they were hit; cleared on ACTION_DOWN
     * and by finish().
     */
    private LinkedList<AbsNode> mRemoveNodeList = Lists.newLinkedList();
    private int mLastX;
    private int mLastY;
    private Rect mIntersectsRect = new Rect();

    /**
     * Both switches default to true, so pictures and text boxes are erased unless turned off.
     */
    private boolean mErasePic = true;//擦除图片
    private boolean mEraseTextBox = true;//擦除文本框

    public TouchErase(PenWriterView writerView) {
        mPenWriterView = writerView;
    }

    /**
     * 设置是否擦除图片
     */
    public void setErasePic(boolean isErasePic) {
        mErasePic = isErasePic;
    }

    /**
     * 查看是否擦除图片
     *
     * @return true为擦除，false为不擦除
     */
    public boolean isErasePic() {
        return mErasePic;
    }

    /**
     * 设置是否擦除文本框
     */
    public void setEraseTextBox(boolean isEraseTextBox) {
        mEraseTextBox = isEraseTextBox;
    }

    /**
     * 查看是否擦除文本框
     *
     * @return true为擦除，false为不擦除
     */
    public boolean isEraseTextBox() {
        return mEraseTextBox;
    }

    @Override
    public void touch(MotionEvent event, int pointerIndex) {
        isFinish = false;
        Page page = mPenWriterView.getPage();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = (int) event.getX(pointerIndex);
                mLastY = (int) event.getY(pointerIndex);
                mRemoveNodeList.clear();
                break;

            case MotionEvent.ACTION_UP:
                saveAction();
                finish();
                break;

            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX(pointerIndex);
                int currentY = (int) event.getY(pointerIndex);

                // The rect spans the segment from the last point to the current one; sort() swaps
                // edges so that left <= right and top <= bottom, e.g. last (50,80) and current
                // (30,20) give (30,20,50,80).
                mIntersectsRect.set(mLastX, mLastY, currentX, currentY);
                mIntersectsRect.sort();
                mLastX = currentX;
                mLastY = currentY;


                Iterator<AbsNode> iterator = page.getRootNode().getChilds();
                AbsNode node;
                boolean isInvalidateView = false;

                while (iterator.hasNext()) {
                    node = iterator.next();
                    // A node hidden earlier in this gesture fails isVisible(), so no node enters
                    // the list twice. Nodes are only hidden here, not removed, so the root keeps
                    // its order until release.
                    if (node.isVisible() &&       // 可见
                            // 允许擦除图片，或者不是图片
                            (mErasePic || !(node instanceof PictureNode)) &&
                            // 允许擦除文本框，或者不是文本框
                            (mEraseTextBox || !(node instanceof TextBoxNode)) &&
                            node.isIntersects(mIntersectsRect)) {  // 与擦除区域相交
                        isInvalidateView = true;
                        node.setVisible(false);
                        mRemoveNodeList.add(node);
                    }
                }

                // The cache is rebuilt and the view redrawn only when this move hid something.
                if (isInvalidateView) {
                    mPenWriterView.getCacheBrowser().clearHiberCache();
                    mPenWriterView.getCacheBrowser().saveNodeToHiberCache(page.getRootNode());
                    mPenWriterView.invalidate();
                }
                break;
        }
    }

    @Override
    public void finish() {
        isFinish = true;
        mRemoveNodeList.clear();
    }

    @Override
    public boolean isFinish() {
        return isFinish;
    }

    /**
     * 保存擦除动作
     */
    private void saveAction() {
        // A tap, or a drag that crossed nothing, leaves no undo entry.
        if (mRemoveNodeList.isEmpty()) return;
        // Indexes are taken while the hidden nodes are still in the root, which gives the
        // positions that undo restores.
        List<Integer> indexList = mPenWriterView.getPage().getRootNode().getNodeIndexList(mRemoveNodeList);
        UndoRedoAction action = new EraseAction(EraseAction.ACTION_NAME,
                EraseAction.createExecuteRunnable(mPenWriterView, mRemoveNodeList),
                EraseAction.createUndoRunnable(mPenWriterView, mRemoveNodeList, indexList),
                EraseAction.createRedoRunnable(mPenWriterView, mRemoveNodeList));
        mPenWriterView.getPage().getUndoRedo().addAction(action);
    }

    private static class EraseAction extends UndoRedoAction {
        private static final String ACTION_NAME = EraseAction.class.getSimpleName();

        public EraseAction(String name, Runnable executeRunnable, Runnable undoRunnable, Runnable redoRunnable) {
            super(name, executeRunnable, undoRunnable, redoRunnable);
        }

        private static Runnable createExecuteRunnable(final PenWriterView penWriterView,
                                                      final List<AbsNode> nodeList) {
            return new Runnable() {

                private List<AbsNode> toRemoveList;

                {
                    // The list is copied when the runnable is created, because finish() clears
                    // mRemoveNodeList right after saveAction().
                    this.toRemoveList = new LinkedList<AbsNode>(nodeList);//需要移除的结点列表
                }

                @Override
                public void run() {
                    RootNode rootNode = penWriterView.getPage().getRootNode(); //根结点

                    //删除列表中的结点
                    for (AbsNode node : toRemoveList) {
                        // After removal the node is made visible again, so it shows when undo puts
                        // it back.
                        rootNode.removeNode(node);
                        // 恢复结点的可见性
                        node.setVisible(true);
                    }


                    refreshHiber(penWriterView);
                }
            };
        }

        private static Runnable createUndoRunnable(final PenWriterView penWriterView,
                                                   final List<AbsNode> nodeList, final List<Integer> indexList) {
            return new Runnable() {

                private List<AbsNode> toRemoveList;

                {
                    this.toRemoveList = new LinkedList<AbsNode>(nodeList);//需要移除的结点列表
                }

                @Override
                public void run() {
                    RootNode rootNode = penWriterView.getPage().getRootNode(); //根结点

                    // Re-inserts the same node objects at the indexes recorded at release time.
                    rootNode.addNodeList(toRemoveList, indexList);

                    refreshHiber(penWriterView);
                }
            };
        }

        private static Runnable createRedoRunnable(PenWriterView penWriterView, List<AbsNode> nodeList) {
            // Redo repeats the execute step, with its own copy of the list.
            return createExecuteRunnable(penWriterView, nodeList);
        }

        private static void refreshHiber(PenWriterView penWriterView) {
            penWriterView.getCacheBrowser().clearHiberCache();
            penWriterView.getCacheBrowser().saveNodeToHiberCache(penWriterView.getPage().getRootNode());
            penWriterView.invalidate();
        }
    }
}
