/*
 * Detects a finger held still long enough while nothing is selected, and selects the node under
 * it. ACTION_DOWN starts tracking only when nothing is selected and the pointer is a finger. Each
 * ACTION_MOVE cancels if the finger has moved too far, and otherwise fires once 800 ms have
 * passed. On firing, the hit node is marked selected and hidden, handed to the selected view, and
 * the caches are rebuilt; isFingerLongClick() then reports whether a node was hit.
 */
package com.dortevio.penwriterlib.touchhandler;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.utils.Hardware;

import java.util.List;

public class TouchFingerLongClick implements ITouchHandler {
    private PenWriterView mPenWriterView;
    private boolean mFinish;
    private int mDownX;
    private int mDownY;
    private long mDownTimestamp;
    private Rect mSelectingRect;
    private boolean mFingerLongClick;
    private boolean mEnable = true;         // 默认要检测长按

    /**
     * Hold time in milliseconds, measured with System.currentTimeMillis() from ACTION_DOWN.
     */
    private static final int TIME_LONG_CLICK = 800;
    /**
     * Largest allowed sum of x and y distance from the down point, in touch coordinates.
     */
    private static final int RANGE_LONG_CLICK = 10;

    public TouchFingerLongClick(PenWriterView penWriterView) {
        mPenWriterView = penWriterView;
        mSelectingRect = new Rect();
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean isEnable() {
        return mEnable;
    }

    @Override
    public void touch(MotionEvent event, int pointerIndex) {
        // When disabled, the result flag is cleared but mFinish is left unchanged.
        if (!mEnable) {
            mFingerLongClick = false;
            return;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mPenWriterView.isSelected() || !Hardware.isFingerWriting(event, pointerIndex)) {
                    mFingerLongClick = false;
                    finish();
                    break;
                }

                mDownX = (int) event.getX(pointerIndex);
                mDownY = (int) event.getY(pointerIndex);
                mDownTimestamp = System.currentTimeMillis();
                mFingerLongClick = false;
                mFinish = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isFinish()) {
                    finish();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // 尚未结束时才检测
                if (!isFinish()) {
                    // The distance is |dx| + |dy|: down at (100,100) and a move to (106,105) give
                    // 6 + 5 = 11, which is over 10, so the press is cancelled.
                    if (Math.abs(mDownX - event.getX(pointerIndex)) + Math.abs(mDownY - event.getY(pointerIndex)) > RANGE_LONG_CLICK) {
                        mFingerLongClick = false;
                        finish();
                    }
                    // 如果超过长时间按下,没有移动,进入长按模式,然后退出
                    if (System.currentTimeMillis() - mDownTimestamp >= TIME_LONG_CLICK) {
                        // The time is checked only when a move event arrives, so a finger that
                        // sends no moves after 800 ms is not detected until one does.
                        longClick();
                        finish();
                    }
                }
                break;
        }
    }

    public boolean isFingerLongClick() {
        return mFingerLongClick;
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
     * 处理长按
     */
    private void longClick() {
        //根结点
        RootNode rootNode = mPenWriterView.getPage().getRootNode();
        //结点堆栈数组
        AbsNode[] nodeList = rootNode.getChildArr();
        //选择结点是否发生变化
        boolean isChangeSelectedNode = false;
        //选择的结点
        AbsNode selectedNode = null;

        // 根据长按位置,计算区域
        mSelectingRect.set(mDownX, mDownY, mDownX, mDownY);
        // Grows the point to a 4x4 box, e.g. down at (100,50) gives (98,48,102,52), so that
        // isIntersects has an area to test.
        mSelectingRect.inset(-2, -2);

        // 找到命中结点
        for (int i = nodeList.length - 1; i >= 0; i--) {
            // Children are walked from the last to the first and the loop stops at the first hit,
            // so later entries take precedence.
            AbsNode node = nodeList[i];
            // 如果被长按区域命中,那么就选中此结点
            if (node.isIntersects(mSelectingRect)) {
                selectedNode = node;
                isChangeSelectedNode = true;
                break;
            }
        }

        // 修改选择结点
        if (isChangeSelectedNode) {
            if (selectedNode != null) {
                selectedNode.setSelected(true);
                // Hidden from the page's own drawing; the next lines pass the selected list to the
                // selected view.
                selectedNode.setVisible(false);
            }
            List<AbsNode> selectedNodeList = rootNode.getSelectedNodeList();
            mPenWriterView.getSelectedView().setSelectedNodeList(selectedNodeList);
            mPenWriterView.getCacheBrowser().clearDynamicCache();
            mPenWriterView.getCacheBrowser().clearHiberCache();
            mPenWriterView.getCacheBrowser().saveNodeToHiberCache(rootNode);
            mPenWriterView.invalidate();

            mFingerLongClick = true;
        } else {
            mFingerLongClick = false;
        }
    }

}
