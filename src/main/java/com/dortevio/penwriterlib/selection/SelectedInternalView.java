/*
 * Renders a snapshot of the selected nodes into an offscreen bitmap the size of a given rectangle,
 * then draws that bitmap scaled in onDraw. setSelectedNodeList builds the bitmap and resets scale
 * to 1, and setScaleView resizes the view relative to the size recorded there. Both methods write
 * through getLayoutParams(), so layout params must already be attached.
 */
package com.dortevio.penwriterlib.selection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dortevio.penwriterlib.node.common.AbsNode;

import java.util.List;

/**
 * 选择对象，内部显示视图，可负责绘制选择对象
 */
public class SelectedInternalView extends FrameLayout {
    // 选择的本体
    private List<AbsNode> mSelectedNodeList;
    // 画布，处理选择时自身的内容
    private Canvas mCanvas;
    // 用来作为画布的bitmap
    private Bitmap mBitmap;

    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;

    private float mOriginWidth;
    private float mOriginHeight;

    public SelectedInternalView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setScaleView(float scaleX, float scaleY){
        // Sizes are relative to the last valid setSelectedNodeList rect, e.g. origin 100x50 with
        // scale 1.5, 2 gives 150x100.
        getLayoutParams().width = (int)(mOriginWidth * scaleX);
        getLayoutParams().height = (int)(mOriginHeight * scaleY);

        mScaleX = scaleX;
        mScaleY = scaleY;
        requestLayout();
    }

    // import Node ,to selected
    public void setSelectedNodeList(List<AbsNode> list, RectF rf) {
        if (list == null || rf == null || rf.width() == 0 || rf.height() == 0) {
            // Null or zero-area input erases the old bitmap's pixels but keeps the bitmap, so
            // onDraw still draws it, now fully transparent.
            if(mCanvas != null) mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mSelectedNodeList = null;
            return;
        }

        mScaleX = 1.0f;
        mScaleY = 1.0f;

        mOriginWidth = rf.width();
        mOriginHeight = rf.height();
        getLayoutParams().width = (int)mOriginWidth;
        getLayoutParams().height = (int)mOriginHeight;

        mSelectedNodeList = list;
        mBitmap = Bitmap.createBitmap((int) rf.width(), (int) rf.height(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        mCanvas.save();
        // Shifts content so the rect's top-left lands at bitmap pixel (0,0), e.g. a node point at
        // (120,80) with rf at (100,50) lands at (20,30).
        mCanvas.translate(-rf.left, -rf.top);
        for (AbsNode node : mSelectedNodeList) {
            node.draw(mCanvas);
        }
        mCanvas.restore();
    }

    // export Node , to write
    public List<AbsNode> getSelectedNodeList() {
        return mSelectedNodeList;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so touches are not consumed here.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Scaling before drawing stretches the fixed-size bitmap to the resized view.
        canvas.scale(mScaleX, mScaleY);
        if(mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        canvas.restore();
    }
}
