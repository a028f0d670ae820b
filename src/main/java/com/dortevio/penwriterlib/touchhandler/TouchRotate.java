/*
 * Rotates the current selection by the angle the pointer sweeps around the selection's pivot, and
 * records it as an undoable rotation. ACTION_DOWN fixes the pivot, the starting rotation and the
 * pointer's starting angle, and hides the text box cursor. ACTION_MOVE sets the selected view's
 * rotation from the change in angle. ACTION_UP records a RotateAction, and finish() shows the
 * cursor again. Undo rotates back by the negated angle around the same pivot and restores the node
 * indexes.
 */
package com.dortevio.penwriterlib.touchhandler;

import android.view.MotionEvent;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.selection.SelectedView;
import com.dortevio.penwriterlib.undoredo.UndoRedoAction;

import java.util.List;

public class TouchRotate implements ITouchHandler {
    private PenWriterView mPenWriterView;
    private boolean mFinish = true;
    private SelectedView mSelectedView;
    private float mBaseRotate;
    private float mBaseX;
    /**
     * mBaseX and mBaseY hold the pivot in touch coordinates: the view's translation plus its own
     * pivot.
     */
    private float mBaseY;
    /**
     * Pointer angle at ACTION_DOWN from getDegree(); later angles are taken relative to it.
     */
    private float mDownDegree;

    public TouchRotate(PenWriterView penWriterView) {
        mPenWriterView = penWriterView;
    }

    @Override
    public void touch(MotionEvent event, int pointerIndex) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mFinish = false;
                mSelectedView = mPenWriterView.getSelectedView();
                // 暂时隐藏文本框光标
                mSelectedView.getTextBoxView().setCursorVisible(false);

                mBaseRotate = mSelectedView.getRotation();
                mBaseX = mSelectedView.getTranslationX() + mSelectedView.getPivotX();
                mBaseY = mSelectedView.getTranslationY() + mSelectedView.getPivotY();
                mDownDegree = getDegree(event.getX(pointerIndex), event.getY(pointerIndex));
                break;

            case MotionEvent.ACTION_UP:
                mSelectedView.saveLastTextBoxEdit();
                mSelectedView.savePivot();
                save(event.getX(pointerIndex), event.getY(pointerIndex));
                finish();
                break;

            case MotionEvent.ACTION_MOVE:
                float degree = getDegree(event.getX(pointerIndex), event.getY(pointerIndex));
                // Example: base rotation 30, down angle 45 and current angle 90 give 75. A drag
                // across 0 can give 10 - 350 = -340, which is the same turn as +20.
                mSelectedView.setRotation(degree - mDownDegree + mBaseRotate);
                mPenWriterView.invalidate();
                break;
        }
    }

    @Override
    public void finish() {
        // Dereferences mSelectedView, so finish() needs a prior ACTION_DOWN.
        mFinish = true;
        // 重新显示文本框光标
        mSelectedView.getTextBoxView().setCursorVisible(true);

    }

    @Override
    public boolean isFinish() {
        return mFinish;
    }


    /**
     * Returns the pointer's angle around (mBaseX, mBaseY) in degrees within [0, 360). Because y
     * grows downward as in screen coordinates, 90 is straight below the pivot.
     */
    private float getDegree(float x, float y) {
        // A vertical line is handled separately because the slope would divide by zero.
        if (x == mBaseX) {
            if (y >= mBaseY) {
                return 90F;
            } else {
                return 270F;
            }
        }

        // atan of the slope gives -90 to 90 and cannot tell opposite directions apart, so the
        // branches below choose the half-plane.
        float tan = (y - mBaseY) / (x - mBaseX);
        float degree = (float) Math.toDegrees(Math.atan(tan));
        // Left of the pivot, adding 180 maps into 90 to 270, e.g. offset (-1,-1) gives 45 + 180 =
        // 225. Right of and above the pivot, adding 360 maps into 270 to 360, e.g. (1,-1) gives
        // -45 + 360 = 315.
        if (x < mBaseX) {
            // 90 - 270
            return degree + 180;
        } else if (x >= mBaseX && y < mBaseY) {
            // 270 - 360
            return degree + 360;
        } else {
            // Right of and level with or below the pivot, atan already lies in 0 to 90.
            return degree;
        }
    }


    /**
     * 记录旋转动作
     */
    private void save(float x, float y) {
        // Only the net angle from down to release is stored, so the intermediate moves do not
        // matter.
        float rotate = getDegree(x, y);
        RotateAction action = new RotateAction(mPenWriterView,
                mPenWriterView.getPage().getRootNode().getSelectedNodeList(),
                rotate - mDownDegree,
                mBaseX,
                mBaseY);
        mPenWriterView.getPage().getUndoRedo().addAction(action);
    }

    private static class RotateAction extends UndoRedoAction {
        private static final String NAME = RotateAction.class.getSimpleName();

        private RotateAction(
                PenWriterView penWriterView,
                List<AbsNode> selectedNodeList,
                float rotate,
                float px, float py) {
            // Undo is built with -rotate about the same pivot, and with indexes computed before
            // any runnable runs.
            super(
                    NAME,
                    createExecuteRunnable(penWriterView, penWriterView.getPage().getRootNode(), selectedNodeList, rotate, px, py),
                    createUndoRunnable(penWriterView, penWriterView.getPage().getRootNode(), selectedNodeList, penWriterView.getPage().getRootNode().getNodeIndexList(selectedNodeList), -rotate, px, py),
                    createRedoRunnable(penWriterView, penWriterView.getPage().getRootNode(), selectedNodeList, rotate, px, py));
        }

        private static Runnable createExecuteRunnable(final PenWriterView penWriterView, final RootNode rootNode, final List<AbsNode> selectedNodeList, final float rotate, final float px, final float py) {
            return new Runnable() {
                @Override
                public void run() {
                    // Uses the root captured when the action was built; like redo, it re-adds each
                    // node with addNode after rotating it.
                    for (AbsNode node : selectedNodeList) {
                        rootNode.removeNode(node);
                        node.setRotate(rotate, px, py);
                        rootNode.addNode(node);
                    }

                    // This step does not rebuild the hiber cache or call invalidate(), unlike undo
                    // and redo.
                    rootNode.setModified(true);
                }
            };
        }

        private static Runnable createUndoRunnable(final PenWriterView penWriterView, final RootNode rootNode, final List<AbsNode> selectedNodeList, final List<Integer> indexList, final float rotate, final float px, final float py) {
            return new Runnable() {
                @Override
                public void run() {
                    for (AbsNode node : selectedNodeList) {
                        rootNode.removeNode(node);
                        node.setRotate(rotate, px, py);
                    }

                    // All nodes are removed first, then restored together at their recorded
                    // indexes.
                    rootNode.addNodeList(selectedNodeList, indexList);
                    penWriterView.getCacheBrowser().clearHiberCache();
                    penWriterView.getCacheBrowser().saveNodeToHiberCache(rootNode);
                    penWriterView.invalidate();
                    rootNode.setModified(true);
                }
            };
        }

        private static Runnable createRedoRunnable(final PenWriterView penWriterView, final RootNode rootNode, final List<AbsNode> selectedNodeList, final float rotate, final float px, final float py) {
            return new Runnable() {
                @Override
                public void run() {
                    for (AbsNode node : selectedNodeList) {
                        rootNode.removeNode(node);
                        node.setRotate(rotate, px, py);
                        rootNode.addNode(node);
                    }

                    penWriterView.getCacheBrowser().clearHiberCache();
                    penWriterView.getCacheBrowser().saveNodeToHiberCache(rootNode);
                    penWriterView.invalidate();
                    rootNode.setModified(true);
                }
            };
        }
    }
}
