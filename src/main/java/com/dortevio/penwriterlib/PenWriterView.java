/*
 * Hosts an editable handwritten note page as an Android layout: a Page holds the node tree, a
 * CacheBrowser renders it into a static "hiber" layer plus a dynamic layer, and a SelectedView
 * child shows the current selection. Touch events are routed in onTouchEvent to one of several
 * ITouchHandler objects chosen by mode, tool type and whether something is selected, and that
 * handler keeps receiving events until a new gesture starts. Every invalidate variant records a
 * dirty rectangle that onDraw hands to the dynamic layer. Loading, inserting pictures or text
 * boxes, clearing and undo or redo go through the Page and its undo history, with the cache
 * cleared or rebuilt around those steps. A pen-picker service is bound on attach and unbound on
 * detach, and its button is shown only while the view is visible.
 */
package com.dortevio.penwriterlib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dortevio.penwriterlib.node.PictureNode;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.TextBoxNode;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.pen.penpicker.PenPickerProxy;
import com.dortevio.penwriterlib.selection.SelectedView;
import com.dortevio.penwriterlib.touchhandler.ITouchHandler;
import com.dortevio.penwriterlib.touchhandler.TouchDelete;
import com.dortevio.penwriterlib.touchhandler.TouchErase;
import com.dortevio.penwriterlib.touchhandler.TouchFingerLongClick;
import com.dortevio.penwriterlib.touchhandler.TouchMove;
import com.dortevio.penwriterlib.touchhandler.TouchNone;
import com.dortevio.penwriterlib.touchhandler.TouchRotate;
import com.dortevio.penwriterlib.touchhandler.TouchScale;
import com.dortevio.penwriterlib.touchhandler.TouchSelect;
import com.dortevio.penwriterlib.touchhandler.TouchText;
import com.dortevio.penwriterlib.touchhandler.TouchWrite;
import com.dortevio.penwriterlib.undoredo.UndoRedoAction;
import com.dortevio.penwriterlib.undoredo.actions.ClearUndoRedoAction;
import com.dortevio.penwriterlib.undoredo.actions.InsertUndoRedoAction;
import com.dortevio.penwriterlib.utils.BitmapCompress;
import com.dortevio.penwriterlib.utils.CacheBrowser;
import com.dortevio.penwriterlib.utils.Hardware;
import com.dortevio.penwriterlib.utils.Lists;
import com.dortevio.penwriterlib.utils.ThumbnailUtil;
import com.dortevio.penwriterlib.utils.ZipDataInputStream;
import com.dortevio.penwriterlib.utils.ZipDataOutputStream;

import java.util.List;

public class PenWriterView extends RelativeLayout {
    
    private static final String TAG = PenWriterView.class.getSimpleName();
    /**
     * Application context captured in init and readable from static code through getContextStatic;
     * every new instance overwrites it.
     */
    private static Context sContext;
    
    /**
     * Current note data; setPage replaces it and rewires the root node listener and size.
     */
    private Page mPage = new Page();
    private CacheBrowser mCacheBrowser;
    private SelectedView mSelectedView;
    private PenPaint mPen = new PenPaint();
    private PenPickerProxy mPenPickerProxy;
    // 是否使笔拾色壳可用
    private boolean mPenPickable = true;
    // PenWriterListener回调
    private OnPenWriterListener mPenWriterListener;
    // 当前需要刷新的区域，由invalidate系列方法设置
    private Rect mDirtyRect;
    /**
     * Last size reported to onSizeChanged, kept so setPage can give a newly set page's root node
     * the same dimensions.
     */
    private int mWidth, mHeight;
    // 一些touch事件处理
    private TouchWrite mTouchWrite;
    private TouchErase mTouchErase;
    private TouchText mTouchText;
    private TouchSelect mTouchSelect;
    private TouchMove mTouchMove;
    private TouchScale mTouchScale;
    private TouchRotate mTouchRotate;
    private TouchDelete mTouchDelete;
    private TouchNone mTouchNone;
    private TouchFingerLongClick mTouchFingerLongClick;
    
    // 当前touch事件处理
    private ITouchHandler mDealingTouch;
    // 手指是否可写
    private boolean mFingerWritable = true;
    // 是否可写
    private boolean mWritable = true;
    // 手指写字和橡皮功能是否可用
    private boolean mFingerEnable = true;
    // 当前处理的触点id
    private int mTouchingPointId;
    // 滚屏
    private boolean mScrollable = false;
    
    /**
     * Values of mMode; one mode holds at a time, and MODE_WRITING is both the default and the
     * state each mode setter falls back to when its own mode is turned off.
     */
    public static final int MODE_WRITING = 1;
    public static final int MODE_ERASE = 2;
    public static final int MODE_TEXT = 3;
    public static final int MODE_SELECT = 4;
    private int mMode = MODE_WRITING;
    
    public PenWriterView(Context context) {
        super(context);
        this.init();
    }
    
    public PenWriterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }
    
    public PenWriterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }
    
    public static Context getContextStatic() {
        return sContext;
    }
    
    /**
     * 从一个已存的pg文件读取出Bitmap
     * @param filePath
     * @param destWidth
     * @param destHeight
     * @return
     */
    public static Bitmap getThumbnail(String filePath, int destWidth, int destHeight) {
        return getThumbnail(filePath, true, destWidth, destHeight, true);
    }
    
    public static Bitmap getThumbnail(String filePath, boolean withPgSuffix,
            int destWidth, int destHeight) {
        return getThumbnail(filePath, withPgSuffix, destWidth, destHeight, true);
    }
    
    /**
     * Loads the file into a fresh Page that is not attached to any view, then draws its root node
     * into a new bitmap scaled from the saved size to the requested one.
     */
    public static Bitmap getThumbnail(String filePath, boolean withPgSuffix,
            int destWidth, int destHeight, boolean isPressStroke) {
        Page page = new Page();

        boolean isLoadSuccess = page.load(filePath, withPgSuffix);

        if (isLoadSuccess) {
            try {
                int srcWidth = page.getRootNode().getSaveWidth();
                int srcHeight = page.getRootNode().getSaveHeight();

                Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight,
                        Bitmap.Config.ARGB_8888);
                // Each axis is scaled on its own: a page saved at 1080x1920 drawn at 270x480 gives
                // xr = yr = 0.25, while a different aspect ratio stretches the two axes unevenly.
                float xr = (float) destWidth / srcWidth;
                float yr = (float) destHeight / srcHeight;
                
                Canvas canvas = new Canvas(bitmap);
                canvas.scale(xr, yr);
                page.getRootNode().draw(canvas);
                
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } catch (Error e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * 该方法已无作用
     */
    public void setUsePressStrokeStrickly() {
    }
    
    /**
     * 该方法已无作用,仅输出警告日志
     */
    public void setUseSpeedStrokeStrickly() {
        Log.w(TAG, "[setUseSpeedStrokeStrickly] useless method!");
    }
    
    /**
     * 保存笔记为*.pg文件
     * @param filePath
     * @return
     */
    public boolean save(String filePath) {
        return this.save(filePath, true);
    }
    
    /**
     * 保存笔记为*.pg文件
     * @param filePath
     * @param withPgSuffix
     * @return
     */
    public boolean save(String filePath, boolean withPgSuffix) {
        return mPage.save(filePath, withPgSuffix);
    }
    
    /**
     * 保存数据到文件流
     * @param dataOS
     * @return
     */
    public boolean save(ZipDataOutputStream dataOS) {
        return mPage.save(dataOS);
    }
    
    /**
     * 保存缩略图
     * @param path 保存路径
     * @param quality 压缩质量[取值范围0-100]
     * @return
     */
    public boolean saveToBitmap(String path, int quality) {
        return ThumbnailUtil.saveThumbnail(this, path, quality, true);
    }
    
    /**
     * 从*.pg文件中读取笔记数据
     * @param filePath
     * @return
     */
    public boolean load(String filePath) {
        return load(filePath, true);
    }
    
    /**
     * 从*.pg文件中读取笔记数据
     * @param filePath
     * @param withPgSuffix
     * @return
     */
    public boolean load(String filePath, boolean withPgSuffix) {
        boolean isLoadSuccess = mPage.load(filePath, withPgSuffix);
        
        // The cache is rebuilt only once the view has a width; before layout, onSizeChanged fills
        // it from the loaded root node when the size arrives, in non-scrolling mode.
        if (isLoadSuccess && this.getWidth() != 0) {
            //先清空cache再添加hibercache
            this.getCacheBrowser().clearCache();
            this.getCacheBrowser().saveNodeToHiberCache(mPage.getRootNode());
            
            // postInvalidate lets the redraw be requested from a non-UI thread, and its override
            // marks the whole view dirty.
            this.postInvalidate();
        }
        
        return isLoadSuccess;
    }

    /**
     * 读取数据
     * @param dataIS
     * @return
     */
    public boolean load(ZipDataInputStream dataIS) {
        // Same cache handling as the file variant, applied to data read from a stream.
        boolean isLoadSuccess = mPage.load(dataIS);
        if (isLoadSuccess && this.getWidth() != 0) {
            //先清空cache再添加hibercache
            this.getCacheBrowser().clearCache();
            this.getCacheBrowser().saveNodeToHiberCache(mPage.getRootNode());

            this.postInvalidate();
        }

        return isLoadSuccess;
    }
    
    /**
     * 获取笔记包的缩略图，PenwriterView的宽高对应最终生成的Bitmap
     * @return
     */
    public Bitmap getThumbnail() {
        // Captures only the static hiber layer at the view's current size, so strokes still on the
        // dynamic layer and child views such as the selection overlay are left out; returns null
        // before layout, when either dimension is 0.
        int width = this.getWidth();
        int height = this.getHeight();
        if (width != 0 && height != 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            mCacheBrowser.drawHiber(canvas);
            return bitmap;
        }
        return null;
    }
    
    public void setOnPenWriterListener(OnPenWriterListener onPenWriterListener) {
        mPenWriterListener = onPenWriterListener;
    }
    
    public void setModified(boolean modified) {
        mPage.getRootNode().setModified(modified);
    }
    
    public boolean isModified() {
        return mPage.isModified();
    }
    
    /**
     * Counts only the root node's direct children, so any child node makes the page non-empty.
     */
    public boolean isEmpty(){
        if(mPage.getRootNode().getChildCount()==0){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * 设置是否使笔拾色壳可用
     * @param penPickable true 根据笔拾色壳自动改变笔的颜色 false不可用 自己设置笔的颜色 <br>
     * 默认可用
     */
    public void setPenPickable(boolean penPickable) {
        // Repeated calls with the same value do nothing, so the button is not shown or dismissed
        // twice.
        if(mPenPickable == penPickable) {
            return;
        }
        mPenPickable = penPickable;
        // Enabling while the view is hidden only records the flag; the button appears later
        // through onVisibilityChanged or onWindowFocusChanged. Enabling also pulls the picker's
        // current pen into mPen.
        if (penPickable && getVisibility() == VISIBLE) {
            mPenPickerProxy.showButton();
            mPenPickerProxy.getPen(mPen);
        } else if (!penPickable) {
            mPenPickerProxy.dismissButton();
        }
    }
    
    /**
     * 返回笔拾色壳是否可用
     * @return
     */
    public boolean isPenPickable() {
        return mPenPickable;
    }
    
    /**
     * 插入Bitmap
     * @param bitmap
     * @return
     */
    public boolean insertPic(Bitmap bitmap) {
        return this.insertPic(bitmap, false);
    }
    
    /**
     * 插入Bitmap
     * @param bitmap
     * @param compress true:[如果图片大于30KB,就先进行压缩,再插入到PenwriterView中]
     * @return
     */
    public boolean insertPic(Bitmap bitmap, boolean compress) {
        //居中显示
        int containerWidth = this.getWidth()/3*2;
        int containerHeight = this.getHeight()/3*2;
        // The target box is two thirds of the view in each direction; before the view is measured,
        // the bitmap's own size is used so it is inserted unscaled.
        if (containerWidth == 0 || containerHeight == 0) {
            containerWidth = bitmap.getWidth();
            containerHeight = bitmap.getHeight();
        }
        // Pictures are only shrunk, never enlarged: each side is capped both by the box and by the
        // bitmap itself.
        int pWidth = Math.min(containerWidth, bitmap.getWidth());
        int pHeight = Math.min(containerHeight, bitmap.getHeight());
        float scaleX = (float)pWidth / bitmap.getWidth();
        float scaleY = (float)pHeight / bitmap.getHeight();
        // When either side had to shrink, the smaller ratio is applied to the other side to keep
        // the aspect ratio. In a 900x600 view the box is 600x400; a 1200x400 bitmap gives pWidth
        // 600, pHeight 400, scaleX 0.5 and scaleY 1.0, so pHeight becomes 200 and the picture is
        // 600x200.
        if (scaleX < 1 || scaleY < 1) {
            if (scaleX < scaleY) {
                pHeight = (int) (bitmap.getHeight() * scaleX);
            } else {
                pWidth = (int) (bitmap.getWidth() * scaleY);
            }
        }
        // Centers the picture; continuing the example, left = (900-600)/2 = 150 and top =
        // (600-200)/2 = 200. The 10-pixel floor also catches negative results when the picture is
        // wider or taller than the view, or the view is unmeasured.
        int left = (this.getWidth() - pWidth) / 2;
        int top = (this.getHeight() - pHeight) / 2;
        left = Math.max(10, left);
        top = Math.max(10, top);
        
        return this.insertPic(bitmap, compress, left, top, pWidth, pHeight);
    }
    
    /**
     * 指定区域插入Bitmap
     * @param bitmap
     * @param left
     * @param top
     * @param width
     * @param height
     * @return
     */
    public boolean insertPic(Bitmap bitmap, int left, int top, int width, int height) {
        return this.insertPic(bitmap, false, left, top, width, height);
    }
    
    /**
     * 指定区域插入Bitmap
     * @param bitmap 源Bitmap
     * @param compress true:[如果图片大于30KB,就先进行压缩,再插入到PenwriterView中]
     * @param left
     * @param top
     * @param width
     * @param height
     * @return
     */
    public boolean insertPic(Bitmap bitmap, boolean compress, 
            int left, int top, int width, int height) {
        Log.d(TAG, "[insertPic]");
        // Any previous selection is dropped first, so the new picture becomes the only selected
        // node.
        this.clearSelected();
               
        // 图片压缩
        if (compress) {
            // getByteCount is the in-memory size of the pixels, not a file size: a 1000x1000
            // ARGB_8888 bitmap counts 4,000,000 bytes.
            int size = bitmap.getByteCount(); // 图片占用的内存byte数 
            int standardSize = 30 * 1024;
            if (size > standardSize) {
                // Quality falls as the bitmap grows past 30 KB: 40,000 bytes gives 30720/40000*100
                // = 76, while 4,000,000 bytes gives 0 and is raised to the floor of 30.
                int quality = (int)((float)standardSize / size * 100);
                quality = Math.max(quality, 30); //防止quality过小,图片不清晰
                Bitmap compressBitmap = BitmapCompress.compress(bitmap, quality);
                // If compression returns null, the original bitmap is inserted instead.
                if (compressBitmap != null) {
                    bitmap = compressBitmap;
                }
            }
        }
        
        // PictureNode is created from its center point, so the left/top corner is converted; an
        // odd size loses half a pixel to integer division.
        int cx = left + width / 2;
        int cy = top + height / 2;
        int id = this.getPage().getRootNode().createUniqueId();
        PictureNode pictureNode = PictureNode.Creator.create(
                id, bitmap, cx, cy, width, height);
        if (pictureNode != null) {
            // The new node starts selected and hidden and is handed to mSelectedView as the whole
            // selection; a later clearSelected rebuilds the static layer from the root node.
            pictureNode.setSelected(true);
            pictureNode.setVisible(false);
            
            // The insertion is recorded in the page's undo history; the action receives this view
            // and the node.
            UndoRedoAction action = new InsertUndoRedoAction("PicAddAction", this, pictureNode);
            this.getPage().getUndoRedo().addAction(action);
            
            List<AbsNode> nodeList = Lists.newArrayList(1);
            nodeList.add(pictureNode);
            mSelectedView.setSelectedNodeList(nodeList);
        }else {
            // A null node from the creator means nothing is recorded or selected.
            return false;
        }
        return true;
    }
    
    /**
     * 插入TextBox，居中显示
     * @param text
     * @param width
     * @param height
     * @return
     */
    public boolean insertTextBox(String text, int width, int height) {
        // Centers a box of the given size on the view; integer halves mean an odd width of 101
        // yields a rectangle 100 wide.
        RectF rect = new RectF();
        int x = this.getWidth()/2;
        int y = this.getHeight()/2;
        rect.left = x - width/2;
        rect.top = y - height/2;
        rect.right = x + width/2;
        rect.bottom = y + height/2;
        return this.insertTextBox(text, rect, TextBoxNode.BG_NORMAL);
    }
    
    /**
     * Same selection and undo sequence as insertPic, with an explicit rectangle and background
     * type.
     */
    public boolean insertTextBox(String text, RectF rect, int bgtype) {
        this.clearSelected();
        
        int id = this.getPage().getRootNode().createUniqueId();
        TextBoxNode textBoxNode = TextBoxNode.Creator.create(id, getContext(), text, rect, bgtype);
        if (textBoxNode != null) {
            textBoxNode.setSelected(true);
            textBoxNode.setVisible(false);

            UndoRedoAction action = new InsertUndoRedoAction("TextboxAddAction",this, textBoxNode);
            this.getPage().getUndoRedo().addAction(action);

            List<AbsNode> list = Lists.newArrayList(1);
            list.add(textBoxNode);
            mSelectedView.setSelectedNodeList(list);
        }else {
            return false;
        }
        return true;
    }
    
    /**
     * 设置Page
     * @param page
     */
    public void setPage(Page page) {
        // Setting the page that is already current does nothing. Otherwise the new page gets this
        // view's root node listener and last known size, then its selection is cleared with the
        // static layer rebuilt from it, and the cache is cleared.
        if (mPage != null && mPage != page) {
            mPage = page;
            mPage.getRootNode().setOnRootNodeListener(mRootNodeListener);
            mPage.getRootNode().setWidthHeight(mWidth, mHeight);
            this.clearSelected();
            mCacheBrowser.clearCache();
        }
    }
    
    public Page getPage() {
        return mPage;
    }
    
    /**
     * 获取 SelectedView
     * @return
     */
    public SelectedView getSelectedView() {
        return mSelectedView;
    }
    
    /**
     * 当前是否是选中状态
     * @return
     */
    public boolean isSelectedNow() {
        return mSelectedView.isSelectedNow();
    }
    
    public PenPaint getPen() {
        return mPen;
    }
    
    public void setStrokeThickness(float thickness) {
        mPen.setPenThickness(thickness);
    }
    
    public void setPenStyle(int style) {
        mPen.setPenStyle(style);
    }
    
    public void setPenColor(int color) {
        mPen.setColor(color);
    }
    
    /**
     * 清空所有笔迹，对应undo
     */
    public void clear() {
        // Wipes the rendered cache and schedules a full redraw, then records a ClearUndoRedoAction
        // in the page's undo history so the clear can be undone.
        mCacheBrowser.clearCache();
        this.postInvalidate();

        ClearUndoRedoAction action = new ClearUndoRedoAction(
                this);
        this.getPage().getUndoRedo().addAction(action);
    }
    
    public void undo() {
        // Any selection is dropped and the static layer rebuilt before the last action is
        // reversed; redo follows the same order.
        this.clearSelected();
        mPage.getUndoRedo().undoLastAction();
    }
    
    public void redo() {
        this.clearSelected();
        mPage.getUndoRedo().redoLastAction();
    }
    
    /**
     * 尽量使刷新区域与写字的实际区域接近
     */
    public void setDirtyRect(int left, int top, int right, int bottom) {
        // The scroll offset is subtracted from the vertical edges and the result is clamped to the
        // view; left and right are not shifted. With a scroll of 300 and a rectangle from y 350 to
        // 2000 in a view 1000 tall, the stored rectangle runs from y 50 to 1000.
        mDirtyRect.set(Math.max(left, 0),
                Math.max(top - getDrawScrollY(), 0),
                Math.min(right, getWidth()),
                Math.min(bottom - getDrawScrollY(), getHeight()));
    }
    
    public Rect getDirtyRect() {
        return mDirtyRect;
    }
    
    public CacheBrowser getCacheBrowser() {
        return mCacheBrowser;
    }
    
    /**
     * 清除SelectedView选中的效果
     */
    public void clearSelected() {
        // Clears the overlay and the page's own selection, then discards the static layer and
        // draws the entire root node into it again before a full invalidate.
        mSelectedView.clearSelected();
        mPage.clearSelected();
        // 清空保存的静态笔迹cache
        mCacheBrowser.clearHiberCache();
        mCacheBrowser.saveNodeToHiberCache(mPage.getRootNode());
        // 重新draw所有笔记内容
        this.invalidate();
    }
    
    /**
     * 设置PenWriterView是否可写
     * @param isWritable false:笔记不可写;true:笔记可写
     */
    public void setWritable(boolean isWritable) {
        this.mWritable = isWritable;
    }
    
    /**
     * PenWriterView是否可写
     * @return
     */
    public boolean isWritable() {
        return mWritable;
    }
    
    /**
     * 是否正在笔迹书写
     */
    public boolean isWriting() {
        // True while the write handler is the current handler and its stroke has not been
        // finished.
        if (mDealingTouch == mTouchWrite &&
                !mDealingTouch.isFinish()) {
            return true;
        }
        return false;
    }
    
    public Rect getRenderedRect() {
        return this.getPage().getRootNode().getRenderedRect();
    }
    
    public PenPickerProxy getPenPickerProxy() {
        return mPenPickerProxy;
    }
    
    /**
     * 设置PenwriterView 手指是否可写
     * @param isFingerWritable
     */
    public void setFingerWritable(boolean isFingerWritable){
        this.mFingerWritable = isFingerWritable;
    }
    
    /**
     * PenwriterView 手指是否可写
     */
    public boolean isFingerWritable(){
       return mFingerWritable;
    }
    
    /**
     * 设置手指书写和橡皮的可用性
     * @param isFingerEnable
     */
    public void setFingerEnable(boolean isFingerEnable) {
        // Checked at the start of onTouchEvent: when false, finger events are rejected outright,
        // unlike mFingerWritable, which still lets fingers select, move or enter text.
        this.mFingerEnable = isFingerEnable;
    }

    /**
     * 手指书写和橡皮是否可用
     * @return
     */
    public boolean isFingerEnable() {
        return mFingerEnable;
    }
    
    public void setTextModeTextWH(int width, int height) {
        mTouchText.setTextBoxWH(width, height);
    }
    
    public interface OnModeChangedListener {
        public void onModeChanged(int mode);
    }
    
    private OnModeChangedListener mModeChangedListener;
    
    public void setOnModeChangedListener(OnModeChangedListener listener) {
        mModeChangedListener = listener;
    }
    
    /**
     * The listener fires only when the mode actually changes.
     */
    public void setWriteMode() {
        if (!isWriteMode()) {
            mMode = MODE_WRITING;
            handleModeChanged();
        }
    }
    
    public boolean isWriteMode() {
        return mMode == MODE_WRITING;
    }
    
    /**
     * Passing false leaves other modes alone and returns to writing only when erasing is the
     * current mode; the text and select setters work the same way.
     */
    public void setEraseMode(boolean isErase) {
        if (isErase) {
            if (!isEraseMode()) {
                mMode = MODE_ERASE;
                handleModeChanged();
            }
        } else if (isEraseMode()){
            setWriteMode();
        }
    }

    public boolean isEraseMode() {
        return mMode == MODE_ERASE;
    }
    
    public void setTextMode(boolean isText) {
        if (isText) {
            if (!isTextMode()) {
                mMode = MODE_TEXT;
                handleModeChanged();
            }
        } else if (isTextMode()){
            setWriteMode();
        }
    }
    
    public boolean isTextMode(){
        return mMode == MODE_TEXT;
    }
    
    /**
     * Select mode lasts one gesture: onTouchEvent turns it off on the first ACTION_UP.
     */
    public void setSelectMode(boolean isSelect) {
        if (isSelect) {
            if (!isSelectMode()) {
                mMode = MODE_SELECT;
                handleModeChanged();
            }
        } else if (isSelectMode()) {
            setWriteMode();
        }
    }
    
    public boolean isSelectMode() {
        return mMode == MODE_SELECT;
    }
    
    public void setErasePic(boolean isPictureAble) {
        // Erase options live on the erase handler itself, so they apply whenever TouchErase is
        // chosen, whether through erase mode or an eraser tool.
        mTouchErase.setErasePic(isPictureAble);
    }
    
    public boolean isErasePic() {
        return mTouchErase.isErasePic();
    }
    
    public void setEraseTextBox(boolean isTextBoxAble) {
        mTouchErase.setEraseTextBox(isTextBoxAble);
    }
    
    public boolean isEraseTextBox() {
        return mTouchErase.isEraseTextBox();
    }
    
    /**
     * 显示拾色壳
     */
    public void showPenPicker() {
        this.getPenPickerProxy().show();
    }
    
    /**
     * 隐藏拾色壳
     */
    public void dismissPenPicker() {
        this.getPenPickerProxy().dismiss();
    }
    
    /**
     * 隐藏/显示 拾色壳
     */
    public void togglePenPicker() {
        // Does not change the picker directly; it sends a broadcast with this action and leaves
        // the toggling to whatever receives it.
        Intent intent = new Intent();
        intent.setAction("com.dortevio.action.CHANGEPEN_BTN_ONCLICK");
        this.getContext().sendBroadcast(intent);
    }
    
      /**
     * 是否使用一个cache
     * @param useOneCache
     */
    public void setUseOneCache(boolean useOneCache) {
        mCacheBrowser.setUseOneCache(useOneCache);
    }
    
    
    /**
     * 设置是否可滚屏
     * 
     * @param scrollable
     */
    public void setScrollable(boolean scrollable) {
        // Turning scrolling off resets the offset to 0 and rebuilds the cache at once; turning it
        // on changes nothing until setDrawScrollY is called.
        mScrollable = scrollable;

        // 不需要滚屏,设置滚动位置为0
        if (!mScrollable) {
            mCacheBrowser.setScrollY(0);
            mCacheBrowser.clearCache();
            mCacheBrowser.saveNodeToHiberCache(mPage.getRootNode());
        }
    }
    
    /**
     * 设置其Y坐标位置
     * @param scrollY
     */
    public void setDrawScrollY(int scrollY) {
        // Ignored unless scrolling is enabled. Each call clears the cache and redraws the whole
        // root node into it for the new offset.
        if (mScrollable) {
            mCacheBrowser.setScrollY(scrollY);
            mCacheBrowser.clearCache();
            mCacheBrowser.saveNodeToHiberCache(mPage.getRootNode());
            
            invalidate();
        }
    }
    
    /**
     * 获取其Y坐标位置
     */
    public int getDrawScrollY() {
        return mCacheBrowser.getScrollY();
    }
    
    public void recycle() {
        mCacheBrowser.recycle();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // The service is bound on every attach and unbound in onDetachedFromWindow, keeping the
        // two calls paired.
        mPenPickerProxy.bindService(getContext());
        // isShown checks the whole ancestor chain, so a view attached inside a hidden parent gets
        // no button until it becomes visible.
        if (mPenPickable && this.isShown()) {
            mPenPickerProxy.showButton();
            mPenPickerProxy.getPen(mPen);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // The picker and its button are dismissed before the service is unbound.
        this.dismissPenPicker();
        mPenPickerProxy.dismissButton();
        mPenPickerProxy.unbindService(getContext());
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size is cached for setPage. In scrolling mode no cache is created or refilled here.
        mWidth = w;
        mHeight = h;
        if (mPage != null) {
            mPage.getRootNode().setWidthHeight(w, h);
        }
        if (!mScrollable) {
            mCacheBrowser.createCache(w, h);
            mCacheBrowser.clearHiberCache();
            mCacheBrowser.saveNodeToHiberCache(mPage.getRootNode());
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Static layer first, then the dynamic layer limited to the rectangle recorded by the last
        // invalidate call, so in-progress content is drawn on top.
        mCacheBrowser.drawHiber(canvas);
        if (mCacheBrowser.isNeedDrawDynamic()) {
            mCacheBrowser.drawDynamic(canvas, mDirtyRect);
        }
        super.onDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Starts from the current handler, so events that do not start a new gesture keep going to
        // it.
        ITouchHandler nextDealingTouch = mDealingTouch;
        // 优先处理笔或橡皮的触点,没有则使用第一个触点
        int pointIndex = 0;
        int pointCount = event.getPointerCount();
        // Finds the first stylus or eraser pointer; if there is none, pointer 0 is used.
        for (int i=0; i < pointCount; i++) {
            if ((event.getToolType(i) == MotionEvent.TOOL_TYPE_STYLUS ||
                    event.getToolType(i) == MotionEvent.TOOL_TYPE_ERASER))
            {
                pointIndex = i;
                break;
            }
        }
        // A disabled view returns false and so receives no further events of that gesture.
        if (!this.isEnabled()) {
            return false;
        }
        // With finger input off, events whose chosen pointer is a finger are rejected; if a stylus
        // is also down, the stylus pointer is the chosen one and passes.
        if (!mFingerEnable && event.getToolType(pointIndex) == MotionEvent.TOOL_TYPE_FINGER) {
            return false;
        }
        
        mTouchingPointId = event.getPointerId(pointIndex);
        int action = event.getActionMasked();
        // A new handler is chosen when a gesture starts with ACTION_DOWN; later events go to the
        // one chosen then. Priority: erase mode, select mode, then the tool. A pen with its side
        // button pressed selects; otherwise a pen or finger works on an existing selection, adds
        // text in text mode, or writes if allowed, and an eraser tool erases unless something is
        // selected. Finger writing needs both mFingerWritable and mWritable.
        if (action == MotionEvent.ACTION_DOWN ||
                mTouchingPointId != event.getPointerId(pointIndex)) {
            if (isEraseMode()) {
                nextDealingTouch = mTouchErase;
            } else if (this.isSelectMode()) {
                nextDealingTouch = mTouchSelect;
            } else if (Hardware.isPenWriting(event, pointIndex)) {
                if (Hardware.isSideButtonPressed(event)) {
                    nextDealingTouch = mTouchSelect;
                } else {
                    if (isSelectedNow()) {
                        nextDealingTouch = this.handleSelectedTouch(event, pointIndex);
                    } else {
                        if(isTextMode()) {
                            nextDealingTouch = mTouchText;
                        } else if (mWritable) {
                            nextDealingTouch = mTouchWrite;
                        } else {
                            nextDealingTouch = mTouchNone;
                        }
                    }
                }
            } else if (Hardware.isFingerWriting(event, pointIndex)) {
                if (isSelectedNow()) {
                    nextDealingTouch = this.handleSelectedTouch(event, pointIndex);
                } else if(isTextMode()) {
                    nextDealingTouch = mTouchText;
                } else if (mFingerWritable && mWritable) {
                    nextDealingTouch = mTouchWrite;
                } else {
                    nextDealingTouch = mTouchNone;
                }
            } else if (Hardware.isErasing(event, pointIndex)) {
                if (isSelectedNow()) {
                    nextDealingTouch = this.handleSelectedTouch(event, pointIndex);
                } else {
                    nextDealingTouch = mTouchErase;
                }
            }
            // 切换处理器时,结束上一个未完成的处理
            if (nextDealingTouch != mDealingTouch &&
                    !mDealingTouch.isFinish()) {
                // Only an unfinished previous handler is finished; if no tool check matched, the
                // previous handler is kept and nothing is finished.
                mDealingTouch.finish();
            }
            mDealingTouch = nextDealingTouch;
        }

        // The long-click detector sees every event except in erase mode.
        if (!isEraseMode()) {
            mTouchFingerLongClick.touch(event, pointIndex);
        }

        // 抬起时复位角按钮的按下状态,并退出选择模式
        if (action == MotionEvent.ACTION_UP) {
            if (isSelectedNow()) {
                mSelectedView.setCornerBtNotPressed();
            }
            // Switching back to writing here also notifies the mode listener, and it happens
            // before the handler receives this ACTION_UP below.
            if (isSelectMode()) {
                this.setSelectMode(false);
            }
        }

        // Once a finger long click is detected, the current handler is finished instead of fed the
        // event; erase mode bypasses this. The method returns true after the early filters, so the
        // rest of the gesture keeps coming to this view.
        if (isEraseMode() || !mTouchFingerLongClick.isFingerLongClick()) {
            mDealingTouch.touch(event, pointIndex);
        } else {
            mDealingTouch.finish();
        }

        return true;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(hasWindowFocus && this.getVisibility() == VISIBLE &&
                mPenPickable) {
            // The conditions are checked again when the runnable runs, since visibility and the
            // service connection can change during the 200 ms delay.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShown() && mPenPickerProxy.isConnect() 
                            && PenWriterView.this.getVisibility() == VISIBLE) {
                        mPenPickerProxy.showButton();
                        mPenPickerProxy.getPen(mPen);
                    }
                }
            }, 200);
        }
    }
    
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Does nothing until the proxy exists and is connected. When the view stops being shown, a
        // text box being edited is saved before the picker button and the picker are dismissed.
        if (mPenPickerProxy != null && mPenPickerProxy.isConnect()) {
            if (isShown()) {
                    if (mPenPickable) {
                        mPenPickerProxy.showButton();
                        mPenPickerProxy.getPen(mPen);
                    }
            } else {
                mSelectedView.saveLastTextBoxEdit();
                mPenPickerProxy.dismissButton();
                mPenPickerProxy.dismiss();
            }
        }
    }
    
    @Override
    public void invalidate(int l, int t, int r, int b) {
        // Each invalidate and postInvalidate variant stores its rectangle through setDirtyRect
        // before scheduling the draw, so onDraw knows which area of the dynamic layer to repaint.
        this.setDirtyRect(l, t, r, b);
        super.invalidate(l, t, r, b);
    }
    
    @Override
    public void invalidate(Rect dirty) {
        this.setDirtyRect(dirty.left, dirty.top, dirty.right, dirty.bottom);
        super.invalidate(dirty);
    }
    
    @Override
    public void invalidate() {
        // The full-view variants mark the entire view dirty.
        this.setDirtyRect(0, 0, this.getWidth(), this.getHeight());
        super.invalidate();
    }
    
    @Override
    public void postInvalidate() {
        this.setDirtyRect(0, 0, this.getWidth(), this.getHeight());
        super.postInvalidate();
    }
    
    @Override
    public void postInvalidate(int l, int t, int r, int b) {
        this.setDirtyRect(l, t, r, b);
        super.postInvalidate(l, t, r, b);
    }
    
    @Override
    public void postInvalidateDelayed(long delayMilliseconds, int l, int t, int r, int b) {
        // Both delayed variants mark the whole view dirty, whatever rectangle is passed on to the
        // framework.
        this.setDirtyRect(0, 0, this.getWidth(), this.getHeight());
        super.postInvalidateDelayed(delayMilliseconds, l, t, r, b);
    }
    
    @Override
    public void postInvalidateDelayed(long delayMilliseconds) {
        this.setDirtyRect(0, 0, this.getWidth(), this.getHeight());
        super.postInvalidateDelayed(delayMilliseconds);
    }
    
    private void init() {
        // The application context, not the view's own context, is kept in the static field, and
        // each instance replaces it.
        sContext = getContext().getApplicationContext(); // 不会发生内存泄漏
        mPenPickerProxy = new PenPickerProxy(this.getContext(), mPen);
        // Both are read by setDirtyRect, which every invalidate override calls.
        mCacheBrowser = CacheBrowser.newInstance();
        mSelectedView = new SelectedView(this);
        mDirtyRect = new Rect();
        
        // Each handler is created once and reused across gestures; onTouchEvent only swaps which
        // one mDealingTouch points to.
        mTouchWrite = new TouchWrite(this);
        mTouchErase = new TouchErase(this);
        mTouchText = new TouchText(this);
        mTouchSelect = new TouchSelect(this);
        mTouchMove = new TouchMove(this);
        mTouchScale = new TouchScale(this);
        mTouchRotate = new TouchRotate(this);
        mTouchDelete = new TouchDelete(this);
        mTouchFingerLongClick = new TouchFingerLongClick(this);
        mTouchNone = new TouchNone();
        
        // A non-null starting handler lets onTouchEvent call isFinish on it during the first
        // gesture.
        mDealingTouch = mTouchNone;
        
        // The initial page gets the listener here; setPage repeats this for later pages.
        mPage.getRootNode().setOnRootNodeListener(mRootNodeListener);
        // A white background is set only when none was supplied by the layout or style.
        if(this.getBackground() == null) {
            this.setBackgroundColor(Color.WHITE);
        }
        this.addView(mSelectedView);
    }
    
    /**
     * Chooses how a touch acts on the current selection, checking the scale, rotate and delete
     * controls before the move hit test at the pointer's coordinates. A touch that hits none of
     * them drops the selection and gets TouchNone, so the gesture does nothing further.
     */
    private ITouchHandler handleSelectedTouch(
            MotionEvent event, int pointIndex) {
        ITouchHandler nextDealingTouch;
        float rawX = event.getX(pointIndex);
        float rawY = event.getY(pointIndex);
        if (mSelectedView.isTouchScale()) {
            nextDealingTouch = mTouchScale;
        } else if (mSelectedView.isTouchRotate()) {
            nextDealingTouch = mTouchRotate;
        } else if (mSelectedView.isTouchDelete()){
            nextDealingTouch = mTouchDelete;
        } else if (mSelectedView.isTouchMove(rawX, rawY)) {
            nextDealingTouch = mTouchMove;
        } else {
            nextDealingTouch = mTouchNone;
            this.clearSelected();
        }
        return nextDealingTouch;
    }
    
    private void handleModeChanged() {
        if (mModeChangedListener != null) {
            mModeChangedListener.onModeChanged(mMode);
        }
    }
    
  //**************************** RootNode ***********************************************************************//
    private RootNode.OnRootNodeListener mRootNodeListener = new RootNode.OnRootNodeListener() {
        // Forwards the root node's not-empty and empty events to the OnPenWriterListener if one is
        // set; without a listener they are dropped.
        @Override
        public void onNotEmpty() { // 写笔记
            if(mPenWriterListener != null) {
                mPenWriterListener.onSetNotEmpty();
            }
        }
        @Override
        public void onSetEmpty() { // 清空笔记
            if(mPenWriterListener != null) {
                mPenWriterListener.onClear();
            }
        }
    };

//**************************** End of RootNode **********************************************************************//
}
