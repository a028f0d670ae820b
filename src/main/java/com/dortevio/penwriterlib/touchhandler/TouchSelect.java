/*
 * Selects nodes either by tap or by a dragged rectangle. Down records the start point and assumes
 * a tap. Moves within 10 pixels (sum of x and y distance) keep it a tap; past that the gesture
 * becomes a rubber band drawn as a dashed red outline through the dynamic cache. On up, a tap
 * selects only the last intersecting unselected node in list order. A drag selects every
 * unselected node that isIntersectsMuch accepts. Newly selected nodes are hidden, handed to the
 * selected view, and the hiber cache is rebuilt.
 */
package com.dortevio.penwriterlib.touchhandler;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.common.AbsNode;

import java.util.List;

public class TouchSelect implements ITouchHandler {
	private boolean isFinish = true;
	
	private int mDownX;
	private int mDownY;
	
	private Path mSelectingPath = new Path();
	private Paint mSelectingPaint = new Paint();
	private Rect mSelectingRect = new Rect();
	
	private PenWriterView mPenWriterView;
	/**
	 * Stays true from down until the finger travels past the tap threshold; it decides which
	 * selection rule runs on up.
	 */
	private boolean isClick;
	
	public TouchSelect(PenWriterView penWriterView) {
		mPenWriterView = penWriterView;
		mSelectingPaint.setStyle(Paint.Style.STROKE);//paint绘制图形样式，设置为空心
		mSelectingPaint.setStrokeWidth(2);//设置空心边框宽度为2
		mSelectingPaint.setAntiAlias(true);//设置抗锯齿效果
		mSelectingPaint.setColor(0xFFFF0000);//设置边框颜色为红色
		// Dash pattern of 10 on, 5 off, 5 on, 5 off.
		float[] intervals = new float[]{10,5,5,5};//定义虚线的间隔长度
		mSelectingPaint.setPathEffect(new DashPathEffect(intervals, 0));//路径效果：画出虚线
	}

	@Override
	public void touch(MotionEvent event, int pointerIndex) {
		int x = (int) event.getX(pointerIndex);
		int y = (int) event.getY(pointerIndex);
		
		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				isFinish = false;//标记开始选择
				mDownX = x;
				mDownY = y;
				// Zero-size rectangle at the down point; for a tap it is used as is, only grown on
				// up.
				mSelectingRect.set(mDownX, mDownY, mDownX, mDownY);
				isClick = true;
			} break;
			
			case MotionEvent.ACTION_UP: {
				// Removes the dashed rectangle left in the dynamic cache by moves.
				mPenWriterView.getCacheBrowser().clearDynamicCache();
				
				boolean isChangeSelectedNode = false;
				RootNode rootNode = mPenWriterView.getPage().getRootNode();
				List<AbsNode> unselectedNodeList = rootNode.getUnselectedNodeList();//节点集合
				
				if(isClick) {
					// A tap at (100,100) becomes the rectangle (98,98,102,102), giving a small hit
					// area instead of a single point.
					mSelectingRect.inset(-2, -2);//选择区域向四周各扩大2像素
					
					//倒序遍历，选中第一个相交的节点后停止
					for(int i = unselectedNodeList.size() - 1; i >= 0; i--) {
						AbsNode node = unselectedNodeList.get(i);
						boolean isIntersects = node.isIntersects(mSelectingRect);//节点是否与选择区域相交
						if(isIntersects) {
							node.setSelected(true);
							node.setVisible(false);
							isChangeSelectedNode = true;
							break;
						}
					}
				} else {
					for(AbsNode node : unselectedNodeList) {
						boolean isIntersectsMuch = node.isIntersectsMuch(mSelectingRect);
						if(isIntersectsMuch) {
								node.setSelected(true);
								node.setVisible(false);
								isChangeSelectedNode = true;
						}
					}
				}
				
				// The selected view and hiber cache change only when something new was selected;
				// otherwise the view is just redrawn.
				if(isChangeSelectedNode) {
					List<AbsNode> selectedNodeList = rootNode.getSelectedNodeList();//获取选择节点的集合
					mPenWriterView.getSelectedView().setSelectedNodeList(selectedNodeList);//设置选择节点集合
					
					mPenWriterView.getCacheBrowser().clearHiberCache();
					mPenWriterView.getCacheBrowser().saveNodeToHiberCache(rootNode);
				}

				mPenWriterView.invalidate();
			} break;
			
			case MotionEvent.ACTION_MOVE: {
				if(isClick) {
					//移动距离超过阈值则不再视为点击
					if(Math.abs(x - mDownX) + Math.abs(y - mDownY) > 10) {
						isClick = false;
					}
					return;
				}
				//获取选择区域
				mSelectingRect.set(mDownX, mDownY, x, y);//根据区域选择节点的区域
				// Needed because a drag up or left gives a start point below or right of the
				// current one.
				mSelectingRect.sort();//保证left<=right，top<=bottom
				//缓存选择区域
				mSelectingPath.reset();//重置路径
				mSelectingPath.addRect(mSelectingRect.left, mSelectingRect.top, 
						mSelectingRect.right, mSelectingRect.bottom, Path.Direction.CCW);
				mPenWriterView.getCacheBrowser().savePathToDynamicCache(mSelectingPath, mSelectingPaint);//将路径缓存保存到动态缓存中
				
				//刷新视图
				mPenWriterView.invalidate();
			} break;
				
			default:
			break;
		}
	}

	@Override
	public void finish() {
		isFinish = true;
	}

	@Override
	public boolean isFinish() {
		return isFinish;
	}
}
