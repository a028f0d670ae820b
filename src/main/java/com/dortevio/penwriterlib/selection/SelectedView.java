/*
 * Selection overlay for a PenWriterView, holding either a bitmap preview of selected strokes or a
 * TextBoxView for a single text box node, plus an edge frame and four corner buttons.
 * setSelectedNodeList sizes the overlay around the union of node bounds, places it by translation,
 * resets rotation and scale and stores the pivot. setScaleView resizes the overlay and its content
 * during a scale gesture, and finishScale re-centres the pivot afterwards without moving the view
 * on screen. Touch events are not consumed here; callers query the buttons' pressed state and the
 * isTouch methods, which map points through the view's matrix.
 */
package com.dortevio.penwriterlib.selection;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.TextBoxNode;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.utils.ResContext;
import com.dortevio.penwriterlib.widget.TextBoxView;

import java.util.List;

public class SelectedView extends RelativeLayout {
    private PenWriterView mPenWriterView;

    // 选择对象，内容视图
    private SelectedInternalView mSelectedInternalView;
    // 文字模式的时候，对应的文本框
    private TextBoxView mTextBoxView;
    // 是否在选择文本框
    private boolean mIsSelectingTextBox;

    private Context mContext;
    private View mEdgeView;
    private LayoutParams mLP;
	
	// 拉伸四个角的按钮
    private SelectedCornerButton mMoveButton;
    private SelectedCornerButton mScaleButton;
    private SelectedCornerButton mRotateButton;
    private SelectedCornerButton mDeleteButton;

    // 按钮的默认宽高
    private int mCornerBtWidth = 35;
    private int mCornerBtHeight = 35;
    // 四个角按钮的ID
    private static final int MOVE_ID = 101;
    private static final int SCALE_ID = 102;
    private static final int ROTATE_ID = 103;
    private static final int DELETE_ID = 104;

    // 额外边框的默认值
    private int mEdgeH; // 水平边框
    private int mEdgeV; // 垂直边框

    // 文字模式下，因为光标的存在，会再往大一点
    private int mTextBoxEdgeH;
    private int mTextBoxEdgeV;

    // 笔迹插入四个方向的量
    private int mInsetH = 15;
    private int mInsetV = 15;

    /**
     * Overlay size at selection time, used as the denominator of the scale ratios.
     */
    private int mOriginWidth;  // 组件初始的宽
    private int mOriginHeight; // 组件初始的高

    // 选择整体矩阵的逆向矩阵，在判断tuching的时候使用
    private Matrix mInvertMatrix = new Matrix();
    // 算矩阵的时候需要用到
    private float[] mPivotXY = new float[2];

    public SelectedView(PenWriterView penWriterView) {
        super(penWriterView.getContext());
        mPenWriterView = penWriterView;
        init();
    }

    private SelectedView(Context context) {
        super(context);
        // do nothing
    }

    public SelectedInternalView getInternalView(){ return mSelectedInternalView; }

    /**
     * Called on each new selection so that no gesture carries over.
     */
    public void setCornerBtNotPressed(){
        mMoveButton.setPressed(false);
        mRotateButton.setPressed(false);
        mScaleButton.setPressed(false);
        mDeleteButton.setPressed(false);
        invalidate();
    }

    public boolean isSelectedNow() {
        if (this.getVisibility() == View.VISIBLE)
            return true;
        return false;
    }

    public void setSelectedNodeList(List<AbsNode> list){
        if(list == null || list.isEmpty()){
            clearSelected();
            return;
        }

        // Must run before mIsSelectingTextBox is overwritten below, because saveLastTextBoxEdit
        // checks that flag and the visibility of the previous selection.
        saveLastTextBoxEdit();

        RectF totalRectF = new RectF();
        for(AbsNode node : list){
            // RectF.union skips empty node bounds, and the empty starting rect takes the first
            // non-empty bounds.
            totalRectF.union(node.getRectF());
        }

        // 单个文本框，或普通选择对象
        if(list.size() == 1 && list.get(0) != null
                && list.get(0).getType() == RootNode.NODE_TEXTBOX){
            mIsSelectingTextBox = true;

            mSelectedInternalView.setVisibility(View.GONE);
            mTextBoxView.setVisibility(View.VISIBLE);
            mTextBoxView.setNode((TextBoxNode)list.get(0));

            // Text mode grows the bounds only once, by the doubled edge, and the text box is
            // centred inside.
            totalRectF.inset(-mTextBoxEdgeH, -mTextBoxEdgeV);
            mTextBoxView.requestFocus();
        } else {
            mIsSelectingTextBox = false;

            // Strokes are padded first and the padded rect sizes the bitmap; the overlay then
            // grows by the edge that matches the internal view's margins. E.g. strokes 100x40 give
            // a 130x70 bitmap, and with a 32 edge a 194x134 overlay.
            totalRectF.inset(-mInsetH, -mInsetV);
            mSelectedInternalView.setVisibility(View.VISIBLE);
            mTextBoxView.setVisibility(View.GONE);
            mSelectedInternalView.setSelectedNodeList(list, totalRectF);
            totalRectF.inset(-mEdgeH, -mEdgeV);
            mSelectedInternalView.invalidate();
        }

        setCornerBtNotPressed();
        setWidthHeight((int)totalRectF.width(), (int)totalRectF.height());

        // Placement is done by translation, with the rect's left and top used as parent
        // coordinates. Rotation and scale are reset so a new selection starts upright.
        setTranslationX(totalRectF.left);
        setTranslationY(totalRectF.top);
        setRotation(0);
        setScaleX(1);
        setScaleY(1);

        this.setVisibility(View.VISIBLE);
        requestLayout();

        // Runs after the size is set so the pivot is the centre of the new size.
        savePivot();
    }

    public TextBoxView getTextBoxView(){
        return mTextBoxView;
    }

    // 用来在放缩了以后，保存现场
    public void finishScale() {
        // This throwaway view only supplies a transformation matrix with the same rotation.
        // Mapping the origin under the old pivot and under the new centre pivot gives the screen
        // shift caused by moving the pivot. Adding the difference to the translation cancels it.
        // E.g. at 180° the old pivot (50,50) maps the origin to (100,100) and a new pivot (60,50)
        // maps it to (120,100), so translationX drops by 20; at 0° nothing changes.
        View view = new View(getContext());
        view.setRotation(getRotation());
        view.setPivotX(mPivotXY[0]);
        view.setPivotY(mPivotXY[1]);
        float[] xyBefore = new float[2];
        view.getMatrix().mapPoints(xyBefore);

        float[] xyAfter = new float[2];
        view.setPivotX(mLP.width / 2);
        view.setPivotY(mLP.height / 2);
        view.getMatrix().mapPoints(xyAfter);

        setTranslationX(getTranslationX() + xyBefore[0] - xyAfter[0]);
        setTranslationY(getTranslationY() + xyBefore[1] - xyAfter[1]);

        savePivot();
    }

    // 保存旋转中心点
    public void savePivot() {
        // Integer division, e.g. width 195 gives pivot 97.
        setPivotX(mLP.width / 2);
        setPivotY(mLP.height / 2);

        mPivotXY[0] = getPivotX();
        mPivotXY[1] = getPivotY();
    }

    public void saveLastTextBoxEdit(){
        // Saves only while the overlay is visible, in text mode, and with modified text.
        if(isSelectedNow() && mIsSelectingTextBox && mTextBoxView.isModified()){
            mTextBoxView.saveLastEditAction(mPenWriterView);
        }
    }


    public void clearSelected() {
        // Must precede the GONE below, since saving requires the overlay to be visible.
        saveLastTextBoxEdit();

        mPivotXY[0] = mPivotXY[1] = 0;

        // selectedInternalView clear
        mSelectedInternalView.setSelectedNodeList(null, null);

        // SelectedView clear
        this.setVisibility(GONE);
    }

    // 判断是否是移动的手势
    public boolean isTouchMove(float x, float y) {
        // A pressed move button always counts as a move; any other pressed button rules one out
        // before hit testing.
        if (mMoveButton.isPressed()) {
            return true;
        } else if (mScaleButton.isPressed() || mRotateButton.isPressed()
                || mDeleteButton.isPressed()) {
            return false;
        } else {
            // 转换坐标再判断
            this.getMatrix().invert(mInvertMatrix);
            float[] xy = new float[]{x, y};
            mInvertMatrix.mapPoints(xy);
            x = xy[0];
            y = xy[1];
            float left, right, top, bottom;
            if(!mIsSelectingTextBox){
                left = this.getLeft() + mSelectedInternalView.getLeft();
                right = this.getLeft() + mSelectedInternalView.getRight();
                top = this.getTop() + mSelectedInternalView.getTop();
                bottom = this.getTop() + mSelectedInternalView.getBottom();
            }else{
                // Text mode tests the overlay inset by the stroke edge, not by the larger text box
                // edge.
                left = this.getLeft() + mEdgeH;
                right = this.getRight() - mEdgeH;
                top = this.getTop() + mEdgeV;
                bottom = this.getBottom() - mEdgeV;
            }
            // Strict comparisons make a point exactly on the border a miss.
            if (x > left && x < right && y > top && y < bottom) {
                return true;
            } else {
                return false;
            }
        }
    }

    // 相应几个角的动作

    public boolean isTouchMove() {
        return mMoveButton.isPressed();
    }

    public boolean isTouchScale() {
        return mScaleButton.isPressed();
    }

    public boolean isTouchRotate() {
        return mRotateButton.isPressed();
    }

    public boolean isTouchDelete() {
        return mDeleteButton.isPressed();
    }

    public boolean isTouchDelete(float x, float y) {
        RectF rf = new RectF(mDeleteButton.getLeft(), mDeleteButton.getTop(),
                mDeleteButton.getRight(), mDeleteButton.getBottom());
        // Matrix.mapRect returns the axis-aligned bounds of the transformed rect, so under
        // rotation the hit area is larger than the button itself.
        this.getMatrix().mapRect(rf);
        if (rf.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }

    // 设置放缩的视图
    public void setScaleView(float x, float y) {
        // x and y are the new overlay size. Ratios are taken against the size from the last
        // setSelectedNodeList, not against the previous scale step.
        mLP.width = (int)x;
        mLP.height = (int)y;

        if(!mIsSelectingTextBox)
            mSelectedInternalView.setScaleView(getScaleX(x, mOriginWidth), getScaleY(y, mOriginHeight));
        else {
            mTextBoxView.setScaleView(getScaleX(x, mOriginWidth), getScaleY(y, mOriginHeight));
        }

        // Keeps the saved pivot instead of the new centre, so the resized view stays anchored
        // until finishScale re-centres it.
        setPivotX(mPivotXY[0]);
        setPivotY(mPivotXY[1]);
        requestLayout();
    }

    // 返回x方向的放缩率
    public float getScaleX(float x, float w) {
        if(!mIsSelectingTextBox) {
            // Both edges are excluded so that only the content scales. E.g. with edge 32, origin
            // 194 and new width 258, (258-64)/(194-64) is about 1.49.
            return (x - mEdgeH - mEdgeH)
                    / (w - mEdgeH - mEdgeH);
        } else {
            return (x - mTextBoxEdgeH - mTextBoxEdgeH)
                    / (w - mTextBoxEdgeH - mTextBoxEdgeH);
        }
    }

    // 返回y方向的放缩率
    public float getScaleY(float y, float h) {
        if(!mIsSelectingTextBox)
            return (y - mEdgeV - mEdgeV)
                / (h - mEdgeV - mEdgeV);
        else {
            return (y - mTextBoxEdgeV - mTextBoxEdgeV)
                    / (h - mTextBoxEdgeV - mTextBoxEdgeV);
        }
    }

    // 内容视图左上角变换后坐标的X值
    public float getPX() {
        float[] xy = new float[2];
        if(!mIsSelectingTextBox) {
            xy[0] = getInternalView().getX();
            xy[1] = getInternalView().getY();
        } else {
            xy[0] = mTextBoxView.getX();
            xy[1] = mTextBoxView.getY();
        }

        this.getMatrix().mapPoints(xy);
        return xy[0];
    }

    // 内容视图左上角变换后坐标的Y值
    public float getPY() {
        float[] xy = new float[2];
        if(!mIsSelectingTextBox) {
            xy[0] = getInternalView().getX();
            xy[1] = getInternalView().getY();
        } else {
            xy[0] = mTextBoxView.getX();
            xy[1] = mTextBoxView.getY();
        }
        this.getMatrix().mapPoints(xy);
        return xy[1];
    }

    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    // 初始化SelectedView以及所有相关的视图
    private void init() {
        // Uses the system display metrics, not the metrics of this view's context.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        float density = dm.density;// 屏幕密度
        this.mContext = getContext();

        this.setVisibility(GONE);

        // 设置四个角按钮的宽高
        if(density != 0){
            // Compound assignment truncates back to int, e.g. 35 at density 2.75 gives 96.
            mCornerBtWidth *= density;
            mCornerBtHeight *= density;
        }

        // Edges are a third of a button, e.g. 96 gives 32. Text mode doubles this to 64 to leave
        // room for the cursor.
        mEdgeH = mCornerBtWidth / 3;
        mEdgeV = mCornerBtHeight / 3;

        mTextBoxEdgeH = mEdgeH * 2;
        mTextBoxEdgeV = mEdgeV * 2;

        // A 200dp square is used until the first selection sets the real size.
        int defaultWidth = (int)(200 * density);
        // 设置默认的尺寸
        mLP = new LayoutParams(defaultWidth, defaultWidth);
        this.setLayoutParams(mLP);
        // Never smaller than one corner button.
        this.setMinimumWidth(mCornerBtWidth);
        this.setMinimumHeight(mCornerBtHeight);

        Context resContext = ResContext.getResContext(mContext);
        mDeleteButton = new SelectedCornerButton(mContext);
        LayoutParams deleteLP = new LayoutParams(mCornerBtWidth, mCornerBtHeight);
        deleteLP.addRule(ALIGN_PARENT_TOP);
        deleteLP.addRule(ALIGN_PARENT_LEFT);
        mDeleteButton.setLayoutParams(deleteLP);
        mDeleteButton.setId(DELETE_ID);

        mMoveButton = new SelectedCornerButton(mContext);
        LayoutParams moveLP = new LayoutParams(mCornerBtWidth, mCornerBtHeight);
        moveLP.addRule(ALIGN_PARENT_TOP);
        moveLP.addRule(ALIGN_PARENT_RIGHT);
        mMoveButton.setLayoutParams(moveLP);
        mMoveButton.setId(MOVE_ID);

        mRotateButton = new SelectedCornerButton(mContext);
        LayoutParams rotateLP = new LayoutParams(mCornerBtWidth, mCornerBtHeight);
        rotateLP.addRule(ALIGN_PARENT_BOTTOM);
        rotateLP.addRule(ALIGN_PARENT_LEFT);
        mRotateButton.setLayoutParams(rotateLP);
        mRotateButton.setId(ROTATE_ID);

        mScaleButton = new SelectedCornerButton(mContext);
        LayoutParams scaleLP = new LayoutParams(mCornerBtWidth, mCornerBtHeight);
        scaleLP.addRule(ALIGN_PARENT_BOTTOM);
        scaleLP.addRule(ALIGN_PARENT_RIGHT);
        mScaleButton.setLayoutParams(scaleLP);
        mScaleButton.setId(SCALE_ID);

        mSelectedInternalView = new SelectedInternalView(mContext);
        LayoutParams internalViewLP = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The margins leave room for the corner buttons that overhang the content. The edge view
        // below uses the same margins, so its frame hugs the content.
        internalViewLP.leftMargin = internalViewLP.rightMargin = mEdgeH;
        internalViewLP.topMargin = internalViewLP.bottomMargin = mEdgeV;
        mSelectedInternalView.setLayoutParams(internalViewLP);

        mTextBoxView = new TextBoxView(mContext, this);
        mTextBoxView.setVisibility(GONE);
        LayoutParams textBoxLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textBoxLayoutParams.addRule(CENTER_IN_PARENT);
        mTextBoxView.setLayoutParams(textBoxLayoutParams);

        mEdgeView = new View(mContext);
        LayoutParams edgeViewLP = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        edgeViewLP.leftMargin = edgeViewLP.rightMargin = mEdgeH;
        edgeViewLP.topMargin = edgeViewLP.bottomMargin = mEdgeV;
        mEdgeView.setLayoutParams(edgeViewLP);

        mDeleteButton.setText("删");
        mMoveButton.setText("移");
        mRotateButton.setText("转");
        mScaleButton.setText("缩");
        // Without the resource package only the move button gets a translucent background.
        // Otherwise all four buttons and the edge frame load drawables from resContext.
        if (!ResContext.hasRes(mContext)) {// 不用资源包的情况下

            mMoveButton.setBackground(new ColorDrawable(0x33ffeeee));
        } else {
            Drawable deleteDrawable = resContext.getResources().getDrawable(
                    2130839152);
            Drawable moveDrawable = resContext.getResources().getDrawable(
                    2130839156);
            Drawable rotateDrawable = resContext.getResources().getDrawable(
                    2130839159);
            Drawable scaleDrawable = resContext.getResources().getDrawable(
                    2130839162);
            Drawable edgeDrawable = resContext.getResources().getDrawable(
                    2130839155);
            mDeleteButton.setBackground(deleteDrawable);
            mMoveButton.setBackground(moveDrawable);
            mRotateButton.setBackground(rotateDrawable);
            mScaleButton.setBackground(scaleDrawable);
            mEdgeView.setBackground(edgeDrawable);
        }

        // 添加顺序决定层叠顺序，按钮在最上层
        this.addView(mSelectedInternalView);
        this.addView(mTextBoxView);
        this.addView(mEdgeView);
        this.addView(mDeleteButton);
        this.addView(mMoveButton);
        this.addView(mScaleButton);
        this.addView(mRotateButton);
    }

    private void setWidthHeight(int width, int height){
        // Records the origin size for getScaleX and getScaleY, and writes into mLP, which init
        // attached to this view.
        mOriginWidth = width;
        mOriginHeight = height;

        mLP.width = width;
        mLP.height = height;
    }
}
