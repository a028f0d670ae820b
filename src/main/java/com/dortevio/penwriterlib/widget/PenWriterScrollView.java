package com.dortevio.penwriterlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dortevio.penwriterlib.PenWriterView;

/**
 * PenWriter's ScrollView.<br>
 * It can limit ScrollView's scrollable view, 
 * prevent scrollable by pen or finger, and set scroll mode.<br>
 * PenWriterScrollView在使用的时候会判断子视图中有没有PenWriterView，
 * 如果有则根据滚动模式和手指滚动设置启用或禁用它的笔迹和手指笔迹
 * @see android.widget.ScrollView
 */
public class PenWriterScrollView extends ScrollView {

    /** 
     * 是否是滚动模式,滚动模式可以使笔或手指都能进行滚动<br>
     * Whether is scroll mode, if in scroll mode, 
     * can use finger or pen to scroll.
     */
    private boolean mScrollMode;

    /**
     * 是否可以用手指滑动<br>
     * Whether enable finger scrolling.
     */
    private boolean mFingerScrollable;

    /**
     * 是否启用笔迹，开启了滚动模式后笔迹自动禁用<br>
     * Whether enable pen writer.Pen write will be disabled when 
     * set scroll mode enabled.
     */
    private boolean mPenWriterEnable = true;

    /**
     * 是否启用手指笔迹，开启了手指滚动后手指笔迹自动禁用<br>
     * Whether enable finger, finger write will be disabled when
     * finger scrolling is enabled.
     */
    private boolean mPenWriterFingerEnable = true;

    /**
     * 笔迹视图<br>
     * The PenWriterView.
     */
    private PenWriterView mPenWriterView;

    /**
     * 构造方法<br>
     * Constructor.
     * @param context Context
     */
    public PenWriterScrollView(Context context) {
        // A layout-inflated instance usually has no children yet, so init may find no
        // PenWriterView here. onSizeChanged retries it.
        super(context);
        init();
    }

    /**
     * 构造方法<br>
     * Constructor.
     * @param context Context
     * @param attrs AttributeSet
     */
    public PenWriterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 构造方法<br>
     * Constructor.
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public PenWriterScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 设置滚动模式<br>
     * If set true, enable scroll mode. Otherwise disable scroll mode.
     * @param isScrollMode boolean
     */
    public void setScrollMode(boolean isScrollMode) {
        // The previous mode is kept so the pen's own enabled state is saved only when scroll mode
        // turns on. A repeated setScrollMode(true) would otherwise save the forced false, and
        // leaving scroll mode could never re-enable writing.
        boolean wasScrollMode = mScrollMode;
        mScrollMode = isScrollMode;

        if (mPenWriterView != null) {
            // 获取上一次的状态
            if (mScrollMode) {
                // If enable scroll mode, disable pen write
                if (!wasScrollMode) mPenWriterEnable = mPenWriterView.isEnabled();
                mPenWriterView.setEnabled(false);
            } else {
                // If disable scroll mode, restore pen write
                mPenWriterView.setEnabled(mPenWriterEnable);
            }
        }
    }

    /**
     * 设置是否可以用手指滑动<br>
     * Set whether enable finger scrolling.If true, enable finger scrolling.
     * Otherwise disable finger scrolling.
     * @param isFingerScrollable boolean
     */
    public void setFingerScrollable(boolean isFingerScrollable) {
        // Same rule as setScrollMode. The finger-writing state is saved only when finger scrolling
        // turns on, so repeated calls cannot overwrite it with the forced false.
        boolean wasFingerScrollable = mFingerScrollable;
        mFingerScrollable = isFingerScrollable;

        if (mPenWriterView != null) {
            // 获取上一次的状态
            if (mFingerScrollable) {
                // If enable finger scrollable, disable finger writer
                if (!wasFingerScrollable) mPenWriterFingerEnable = mPenWriterView.isFingerEnable();
                mPenWriterView.setFingerEnable(false);
            } else {
                // If disable finger scrollable, restore finger writer
                mPenWriterView.setFingerEnable(mPenWriterFingerEnable);
            }
        }
    }

    /**
     * 判断触摸事件是否可转移到子视图执行（非ScrollView视图）。如果是滚动模式则不转移到子视图，
     * 如果不是滚动模式，则判断是否可以用手指滚动，如果mFingerScrollable为true且是手指触摸，
     * 则由ScrollView处理，否则转移到子视图。<br>
     * This method JavaDoc is only for onInterceptTouchEvent() in ScrollView.
     * The onInterceptTouchEvent() is called execute before onTouchEvent().
     * It can intercept action then call onTouchEvent() or not.
     * @see ScrollView#onInterceptTouchEvent(MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In scroll mode the normal ScrollView interception applies, so pen and finger drags both
        // scroll instead of reaching the PenWriterView.
        if (mScrollMode) {
            // 如果进入了滚动模式，则不转移到子视图进行绘制事件
            return super.onInterceptTouchEvent(ev);
        } else {
            // 如果没有进入滚动模式，则判断是否可以用手指滚动
            if (mPenWriterView != null) {
                // 如果PenWriterView不为空
                if (mFingerScrollable) {
                    // 如果可以用手指滚动则判断是手指还是笔，
                    // 如果为手指，则调用系统处理
                    if (ev.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                        // Only the tool type of the first pointer decides; later pointers in a
                        // multi-touch gesture are not checked.
                        return super.onInterceptTouchEvent(ev);
                    }
                }
                // 其余情况转移事件到子视图处理
                return false;
            } else {
                // 如果没有PenWriterView这种非滚动视图则调用系统方法
                return super.onInterceptTouchEvent(ev);
            }
        }
    }

    /**
     * Called when the scroll view's scroll position changes.
     * @param l int
     * @param t int
     * @param oldl int
     * @param oldt int
     * @see ScrollView#onScrollChanged(int, int, int, int)
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the vertical offset is forwarded, since this view scrolls vertically.
        if (mPenWriterView != null) {
            // 调用PenWriterView的滚动方法，X轴参数无效
            mPenWriterView.setDrawScrollY(t);
        }
    }

    /**
     * Called when the view size has changed.
     * If ScrollView's size change, need change PenWriterView size.
     * @param w int
     * @param h int
     * @param oldw int
     * @param oldh int
     * @see ScrollView#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //Check is PenWriterView is null.
        if (mPenWriterView == null) {
            // Retried before super so that a PenWriterView added after construction is found by
            // the first size change.
            init();
        }
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPenWriterView != null) {
            // Re-create CacheView.
            mPenWriterView.getCacheBrowser().createCache(w, h);
            mPenWriterView.getCacheBrowser().clearHiberCache();
            mPenWriterView.getCacheBrowser().saveNodeToHiberCache(
                    mPenWriterView.getPage().getRootNode());
        }
    }

    //
    //
    // PRIVATE METHODS
    //
    //
    
    /**
     * 初始化方法<br>
     * Initialization.
     */
    private void init() {
        // 隐藏系统的滚动条
        setVerticalScrollBarEnabled(false);
        // Depth-first search; the first PenWriterView in child order wins, and any others are
        // ignored.
        mPenWriterView = findPenWriterView(this);
        if (mPenWriterView != null) {
            // 记录启动时笔的状态
            mPenWriterEnable = mPenWriterView.isEnabled();
            mPenWriterFingerEnable = mPenWriterView.isFingerEnable();
            // Lets the PenWriterView take its vertical offset from setDrawScrollY.
            mPenWriterView.setScrollable(true);

            // 初始化滚动模式
            setScrollMode(mScrollMode);

            // 设置手指笔迹状态
            setFingerScrollable(mFingerScrollable);
        }
    }

    /**
     * 在子视图中递归查找PenWriterView，找不到则返回null<br>
     * Find the PenWriterView.
     * @param viewParent ViewGroup
     * @return PenWriterView
     */
    private PenWriterView findPenWriterView(ViewGroup viewParent) {
        PenWriterView view = null;
        int count = viewParent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewParent.getChildAt(i);
            // 根据 CLass Type 判断一下，是否为PenWriterView
            if (child instanceof PenWriterView) {
                return (PenWriterView) child;
            } else if (child instanceof ViewGroup) {
                view = findPenWriterView((ViewGroup) child);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }
}
