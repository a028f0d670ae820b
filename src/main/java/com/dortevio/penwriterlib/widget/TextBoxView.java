package com.dortevio.penwriterlib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.TextBoxNode;
import com.dortevio.penwriterlib.selection.SelectedView;
import com.dortevio.penwriterlib.undoredo.actions.EditTextBoxUndoRedoAction;
import com.dortevio.penwriterlib.utils.ResContext;

/**
 * 多行文本编辑框<br>
 * 使用EditText作为父类，且EditText自带弹出和隐藏软键盘的方式。
 * 对EditText进行了修改，达到了文本框的功能。 <br>
 * TextBoxView, text box edit view, based on EditText.<br>
 * Easily convert EditText to text box view, get softkey input method for free.<br>
 */
public class TextBoxView extends EditText {

    /**
     * 文本框视图所对应的文本框节点。<br>
     * The responding TextBoxNode of this TextBoxView.
     */
    private TextBoxNode mTextBoxNode;
 
    /**
     * 选择视图，用于进行移动缩放旋转操作。<br>
     * The select view used for move, scale and rotate operations.
     */
    private SelectedView mSelectedView;
 
    /** 文本颜色<br>The text color. */
    private int mTextColor = Color.BLACK;
 
    /** 文本框原始尺寸<br>The text box origin size. */
    private float mOriginWidth;
    private float mOriginHeight;

    //
    //
    // CONSTRUCTOR
    //
    //
    
    /**
     * 构造器<br>
     * Constructor.<br>
     * @param context Context
     * @see EditText#EditText(Context)
     */
    public TextBoxView(Context context, SelectedView selectedView) {
        super(context);
        // Initialize data.
        mSelectedView = selectedView;
        // set some attributes for EditText
        // 初始化文本框属性
        setTextColor(mTextColor);
        // Uses the same line spacing values as TextBoxNode, so edited text wraps like the node's
        // rendering.
        setLineSpacing(TextBoxNode.TEXT_BOX_ADD, TextBoxNode.TEXT_BOX_MUL);
        setGravity(Gravity.TOP | Gravity.LEFT);
        // The hint is set only when the resource context is available; otherwise the box has no
        // hint.
        if (ResContext.hasRes(context)) {
            this.setHint(ResContext.getResContext(context).getString(2131165586));
        }
    }

    /** Constructor. */
    private TextBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //
    //
    // PUBLIC METHODS
    //
    //
    
    /**
     * 设置节点信息，同时更新当前视图属性<br>
     * To set Text Box node and update text box view's attribute. 
     * @param node TextBoxNode
     */
    public void setNode(TextBoxNode node) {
        // 保存TextBoxNode信息，用于撤销恢复操作，同时所编辑的文本框
        // 也为此节点中的文本框
        mTextBoxNode = node;
        setText(node.getText());
        setTextSize(node.getTextSize());
        setTextColor(node.getColor());
        setBackgroundDrawable(node.getBackground());
        // Padding is in pixels, not dp.
        setPadding(12, 3, 12, 3);
        // 设置旋转角度
        setRotation(node.getRotation());
        // 设置LayoutParams，w/h有可能变化
        if (this.getLayoutParams() == null) {
            // The unrotated, unscaled node size is kept as the base for setScaleView, so repeated
            // scaling never compounds.
            mOriginWidth = node.getWidth();
            mOriginHeight = node.getHeight();
            this.setLayoutParams(new ViewGroup.LayoutParams(node.getWidth(), node
                    .getHeight()));
        } else {
            // 注意旋转前的大小
            mOriginWidth = getLayoutParams().width = node.getWidth();
            mOriginHeight = getLayoutParams().height = node.getHeight();
        }
        requestLayout();
    }

    /**
     * 根据传入的缩放因子，以原始尺寸为基准确定新的视图尺寸。<br>
     * Scale the view size from its origin size.
     * @param sx float
     * @param sy float           
     */
    public void setScaleView(float sx, float sy) {
        // Requires setNode to have run first; otherwise there are no layout params. Sizes are
        // truncated, e.g. an origin of 200x80 with sx 1.5 and sy 0.55 gives 300x44.
        getLayoutParams().width = (int) (sx * mOriginWidth);
        getLayoutParams().height = (int) (sy * mOriginHeight);
        this.requestLayout();
    }
 
    /**
     * 是否已修改，将当前内容与TextBoxNode进行比对。<br>
     * To judge whether the user modified the text box. If any attribute
     * changed, this method will return true.Otherwise, return false.
     * @return boolean
     */
    public boolean isModified() {
        // 没有输入AddText，则不记录此操作
        if (mTextBoxNode == null) {
            return false;
        }

        // Checks stop at the first difference, in the order text, size, color.
        boolean isModified = false;
        // --compare text-- //
        if (!(this.getText().toString().equals(mTextBoxNode.getText()))) {
            isModified = true;
        } else if (this.getTextSize() != TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                mTextBoxNode.getTextSize(), getResources().getDisplayMetrics())) {
            // --compare size-- //
            isModified = true;
        } 
        // --compare color-- //
        else if (mTextColor != mTextBoxNode.getColor()) {
            isModified = true;
        }
        return isModified;
    }

    /**
     * 保存Edit动作到Action中，新加入一个Edit动作。<br>
     * To save lase edit operation, will add a new edit text box operation
     * @param view PenWriterView
     */
    public void saveLastEditAction(PenWriterView view) {
        // 没有建Text，则不记录此操作
        if (mTextBoxNode == null) {
            return;
        }
        // Pixels are converted back to sp for the action, e.g. 24 px at scaledDensity 1.5 stores
        // 16 sp.
        float textSize = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        String text = this.getText().toString();
        int color = mTextColor;
        // --add a new edit action-- //
        EditTextBoxUndoRedoAction action = new EditTextBoxUndoRedoAction(view,
                view.getPage().getRootNode(), mTextBoxNode, text, color,
                textSize);
        // Each call adds a separate undo step, even if nothing changed; callers can check
        // isModified first.
        view.getPage().getUndoRedo().addAction(action);
    }

    /**
     * 设置文本颜色<br>
     * Sets the base text color for all the states (enabled, selected,
     * focused) to be this color.
     * @param color int
     * @see android.widget.TextView#setTextColor(int)
     */
    @Override
    public void setTextColor(int color) {
        // The color is cached because isModified and saveLastEditAction read mTextColor, not the
        // TextView's color state list.
        mTextColor = color;
        super.setTextColor(color);
    }

    //
    //
    // CALL BACKS
    //
    //

    /**
     * Handle touch screen motion event.<br>
     * Edit box view can not handle touch screen event, while a select button
     * of the select view is touched.
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a selection handle is being moved, deleted, rotated or scaled, the gesture is
        // refused so the text field does not also move the cursor or select text.
        if (mSelectedView.isTouchMove() || mSelectedView.isTouchDelete()
                || mSelectedView.isTouchRotate() || mSelectedView.isTouchScale()) {
            // if is moving, deleting, rotating or scaling, return false
            return false;
        }
        return super.onTouchEvent(event);
    }

    // Enable TextBoxView auto close SoftKey input method when View is GONE.
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks ancestors, so hiding any parent closes the keyboard too.
        if (!isShown()) {
            // When TextBoxView is unVisible, close the softKey board.
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }
}
