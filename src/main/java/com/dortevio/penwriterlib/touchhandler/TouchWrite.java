/*
 * Turns one pointer's down, move and up events into a saved ink stroke. On down it takes the
 * view's current pen, seeds a small dirty rectangle and starts the StrokeMaker. Each move grows
 * that rectangle around the point, draws the StrokeMaker's path into the view's dynamic cache and
 * redraws only the rectangle. On up it clears the dynamic cache, copies and smooths the collected
 * points, builds a StrokeNode and adds it as an insert action to the page's undo/redo list; finish
 * then resets the shared state.
 */
package com.dortevio.penwriterlib.touchhandler;

import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.dortevio.penwriterlib.Page;
import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.StrokeNode;
import com.dortevio.penwriterlib.pen.PenPaint;
import com.dortevio.penwriterlib.undoredo.UndoRedoAction;
import com.dortevio.penwriterlib.undoredo.actions.InsertUndoRedoAction;
import com.dortevio.penwriterlib.utils.LinearFilter;
import com.dortevio.penwriterlib.utils.StrokeMaker;

import java.util.Arrays;

public class TouchWrite implements ITouchHandler {
	private static final String ACTION_NAME = "WriteAction";
	
	/**
	 * Starts true so the handler reads idle before any event; touch sets it false on every event
	 * and only finish sets it back.
	 */
	private boolean isFinish = true;
	
	private PenWriterView mPenWriterView;
	private PenPaint mPen;
	/**
	 * Dirty region for partial redraws; it grows during a stroke and finish empties it.
	 */
	private Rect mWritingRect = new Rect();
	
	private StrokeMaker mStrokeMaker = new StrokeMaker();
	
	public TouchWrite(PenWriterView penWriterView) {
		mPenWriterView = penWriterView;
		mPen = mPenWriterView.getPen();
	}

	@Override
	public void touch(MotionEvent event, int pointerIndex) {
			int action = event.getActionMasked();//action指当前发生的是什么事件（up,down等）
	        isFinish = false;//标识正在处理手写
	        //判断出是什么操作后就调用相应的方法
	        switch (action) {
	            // The pen is fetched again on each down, so a pen change made between strokes is
	            // used; the rectangle starts as a 2x2 box, e.g. point (100,50) gives
	            // (99,49)-(101,51).
	            case MotionEvent.ACTION_DOWN:
	            	//运用从当前实例获取的笔
	        		mPen = mPenWriterView.getPen();
	        		//初始化书写区域，用于局部刷新
	        		mWritingRect.set((int) event.getX(pointerIndex) - 1, (int) event.getY(pointerIndex) - 1,
	        				(int) event.getX(pointerIndex) + 1, (int) event.getY(pointerIndex) + 1);
	                down(event, pointerIndex);//按下屏幕开始手写
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	int penWidth = (int) Math.ceil(mPen.getStrokeWidth());//返回不小于参数的最小整数（大于等于）
	        		int eventX = (int) event.getX(pointerIndex);
	        		int eventY = (int) event.getY(pointerIndex);
	        		// Adding both corners of a square around the point keeps the stroke's edge
	        		// inside the redrawn area, e.g. width 2.3 ceils to 3, so point (100,50) adds
	        		// (108,58) and (92,42).
	        		mWritingRect.union(eventX + penWidth + 5, eventY + penWidth + 5);
	        		mWritingRect.union(eventX - penWidth - 5, eventY - penWidth - 5);
	        		
	                move(event, pointerIndex);//屏幕移动调用移动的方法
	                break;
	            case MotionEvent.ACTION_UP:
	                up(event, pointerIndex);
	                // finish runs after every up, even when saveStroke returned early, so the
	                // points and rectangle are reset each time.
	                finish();//抬起后一次手写事件完成
	                break;
	            default:
	                break;
	        }
	}

	@Override
	public void finish() {
		mStrokeMaker.clearData();//清除集合里面的数据
	    isFinish = true;
	    mWritingRect.setEmpty();//置空
	}

	@Override
	public boolean isFinish() {
		return isFinish;
	}

	/**
	 * 手写--动态绘制
	 * @param event
	 * @param pointerIndex
	 */
	private void move(MotionEvent event, int pointerIndex) {
		//没有点则返回
		if (mStrokeMaker.getN() == 0) return;
		
		// Reached only after down has recorded points; the live path goes to the dynamic cache,
		// not to the page.
		Path path = mStrokeMaker.move(event, pointerIndex);
		
		//将路径缓存保存到动态缓存中
		mPenWriterView.getCacheBrowser().savePathToDynamicCache(path, mPen); 
		
		mPenWriterView.invalidate(mWritingRect);//重绘
	}
	
	/**
	 * 按下
	 * @param event
	 * @param pointerIndex
	 */
	private void down(MotionEvent event, int pointerIndex) {
		mStrokeMaker.setMaxPointCount(mPen);
		
		mStrokeMaker.down(event, pointerIndex, mPen.getStrokeWidth());
		
		mPenWriterView.invalidate(mWritingRect);
	}
	//抬起
	private void up(MotionEvent event, int pointerIndex) {
		mPenWriterView.getCacheBrowser().clearDynamicCache();
		 
		saveStroke();
	}
	//保存笔画
	private void saveStroke() {
		if (mStrokeMaker.getN() == 0) return;
		mStrokeMaker.recoverData();
		
		Page page = mPenWriterView.getPage();
		int nodeId = page.getRootNode().createUniqueId();
		// A node id of -1 drops the stroke without saving it.
		if (nodeId == -1) return;

		//复制有效的点数据
		float[] pxs = Arrays.copyOfRange(mStrokeMaker.getPxs(), 0, mStrokeMaker.getN());
		float[] pys = Arrays.copyOfRange(mStrokeMaker.getPys(), 0, mStrokeMaker.getN());
		float[] pressures = Arrays.copyOfRange(mStrokeMaker.getPressures(), 0, mStrokeMaker.getN());

		// Smoothing works on copies trimmed to the N valid points, so the StrokeMaker's own
		// buffers are left unchanged.
		LinearFilter.smooth(LinearFilter.Filter.KERNEL_SAVITZKY_GOLAY_11, pxs, pys, pressures);//平滑滤波
		
		StrokeNode strokeNode = StrokeNode.Creator.create(nodeId, mPen.getPenStyleId(),
				mPen.getPenEffectId(), mPen.getColor(), mPen.getStrokeWidth(), 
				pxs, pys, pressures, mStrokeMaker.getN());

		UndoRedoAction undoRedoAction = new InsertUndoRedoAction(ACTION_NAME, mPenWriterView, strokeNode);

		page.getUndoRedo().addAction(undoRedoAction);
		// touch calls finish right after up, which clears the data again.
		mStrokeMaker.clearData();
	}
}
