/*
 * Resizes the current selection box by dragging. A down event captures the box's inverse matrix,
 * its starting size and the touch point in the box's own coordinates. Move and up read those
 * fields, so down must come first. A move turns the drag offset into a new width and height for a
 * live preview only. An up derives scale factors and a pivot from the selected view and records
 * them as an undo/redo action whose runnables act on the captured node list.
 */
package com.dortevio.penwriterlib.touchhandler;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.dortevio.penwriterlib.Page;
import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.selection.SelectedView;
import com.dortevio.penwriterlib.undoredo.UndoRedoAction;

import java.util.List;

public class TouchScale implements ITouchHandler {
	
	/**
	 * Lower bound on the dragged width and height, but a box already smaller keeps its own size as
	 * the bound: a down width of 30 gives min(30, 40) = 30, while a width of 100 gives a floor of
	 * 40.
	 */
	private static final float SCALE_MIN_WIDTHHEIGHT = 40;
	
	private boolean mFinish = true;
	private float mDownX;
	private float mDownY;
	/**
	 * Inverse of the selection box matrix taken at down; mapping each touch point through it
	 * measures the drag along the box's own axes rather than screen axes.
	 */
	private Matrix mBaseInverseMatrix = new Matrix();
	private int mDownWidth;
	private int mDownHeight;
	/**
	 * Scratch buffer for mapPoints, reused by down, move and up instead of allocating per event.
	 */
	private float[] xy = new float[2];
	private PenWriterView mPenWriterView;
	private SelectedView mSelectedView;
	
	public TouchScale(PenWriterView penWriterView) {
		mPenWriterView = penWriterView;
	}

	@Override//导致触摸的事件action及位置
	public void touch(MotionEvent event, int pointerIndex) {
		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				mFinish = false;//标识开始拉伸
				mSelectedView = mPenWriterView.getSelectedView();
				Matrix matrix = mSelectedView.getMatrix();//获取选择框的变换矩阵
				matrix.invert(mBaseInverseMatrix);//求逆矩阵，用于把触摸点映射回选择框坐标系
				
				mDownWidth = mSelectedView.getWidth();
				mDownHeight = mSelectedView.getHeight();
				xy[0] = event.getX(pointerIndex);//获取按下时的位置
				xy[1] = event.getY(pointerIndex);
				mBaseInverseMatrix.mapPoints(xy);//这个矩阵变换一个点或点序列
				mDownX = xy[0]; //保存按下时的XY
				mDownY = xy[1];
			} break;
			
			case MotionEvent.ACTION_UP: {
				// Any pending text box edit is saved before the scale is committed, so it belongs
				// to the state being scaled.
				mSelectedView.saveLastTextBoxEdit();
				mSelectedView.finishScale();//重置一些数据，完成等处理
				
				xy[0] = event.getX(pointerIndex);
				xy[1] = event.getY(pointerIndex);
				mBaseInverseMatrix.mapPoints(xy);
				// New size is the down size plus the offset in box coordinates, e.g. down at x 100
				// with width 200 and up at x 160 gives 260.
				float floatWidth = (xy[0] - mDownX) + mDownWidth;
				float floatHeight = (xy[1] - mDownY) + mDownHeight;
				floatWidth = Math.max(floatWidth, Math.min(mDownWidth, SCALE_MIN_WIDTHHEIGHT));
				floatHeight = Math.max(floatHeight, Math.min(mDownHeight, SCALE_MIN_WIDTHHEIGHT));
				// The selected view derives the factors from the new and starting sizes, and
				// supplies the pivot the nodes scale about.
				float scaleX = mSelectedView.getScaleX(floatWidth, mDownWidth);
				float scaleY = mSelectedView.getScaleY(floatHeight, mDownHeight);
				float px = mSelectedView.getPX();
				float py = mSelectedView.getPY();
				//获取选中的节点
				List<AbsNode> selectedNodeList = mPenWriterView.getPage().getRootNode().getSelectedNodeList();
				save(selectedNodeList,scaleX,scaleY,px,py);
			} break;
			
			case MotionEvent.ACTION_MOVE: {
				xy[0] = event.getX(pointerIndex);
				xy[1] = event.getY(pointerIndex);
				mBaseInverseMatrix.mapPoints(xy);
				float floatWidth = (xy[0] - mDownX) + mDownWidth;
				float floatHeight = (xy[1] - mDownY) + mDownHeight;
				floatWidth = Math.max(floatWidth, Math.min(mDownWidth, SCALE_MIN_WIDTHHEIGHT));
				floatHeight = Math.max(floatHeight, Math.min(mDownHeight, SCALE_MIN_WIDTHHEIGHT));
				// Only the selection box preview changes here; the nodes themselves are scaled
				// once, on up, through save.
				mSelectedView.setScaleView(floatWidth, floatHeight);
				mPenWriterView.invalidate();
			} break;
				
			default:
			break;
		}
	}
	//完成时的操作
	@Override
	public void finish() {
		mFinish = true;
	}

	@Override
	public boolean isFinish() {
		return mFinish;
	}
	
	/**
	 * 保存变换
	 * @param selectedNodeList
	 * @param scaleX
	 * @param scaleY
	 * @param px
	 * @param py
	 */
	private void save(List<AbsNode> selectedNodeList, float scaleX, float scaleY, float px, float py) {
		RootNode rootNode = mPenWriterView.getPage().getRootNode();
		// Indices are read now, while the nodes still sit in their original places, so undo can
		// put them back in the same order.
		List<Integer> indexList = rootNode.getNodeIndexList(selectedNodeList);

		// Undo uses the reciprocal factors about the same pivot, so a scaleX of 2 is reversed by
		// 0.5.
		UndoRedoAction undoRedoAction = new UndoRedoAction("ScaleAction",
				createExecuteRunnable(selectedNodeList, scaleX, scaleY, px, py),
				createUndoRunnable(selectedNodeList, indexList, 1/scaleX, 1/scaleY, px, py),
				createRedoRunnable(selectedNodeList, scaleX, scaleY, px, py));
		mPenWriterView.getPage().getUndoRedo().addAction(undoRedoAction);
	}
	
	private Runnable createExecuteRunnable(final List<AbsNode> selectedNodeList, final float scaleX, final float scaleY,
			final float px,final float py) {
		final Page page = mPenWriterView.getPage();
		final RootNode rootNode = mPenWriterView.getPage().getRootNode();
		return new Runnable() {
			@Override
			public void run() {
				// Page and root node are captured when the action is built; if the view has since
				// switched pages the action does nothing.
				if (mPenWriterView.getPage() != page) return;
				
				for (AbsNode node : selectedNodeList) {
					// Each node is removed, scaled, then added back through addNode, so it lands
					// where addNode places it rather than at its old index.
					rootNode.removeNode(node);
					node.setScale(scaleX, scaleY, px, py);
					rootNode.addNode(node);
				}
				
				rootNode.setModified(true);
			}
		};
	}
	
	private Runnable createUndoRunnable(final List<AbsNode> selectedNodeList, final List<Integer> indexList, 
			final float scaleX, final float scaleY,final float px, final float py) {
		final Page page = mPenWriterView.getPage();
		final RootNode rootNode = mPenWriterView.getPage().getRootNode();
		return new Runnable() {
			@Override
			public void run() {
				if (mPenWriterView.getPage() != page) return;
				
				for (AbsNode node : selectedNodeList) {
					rootNode.removeNode(node);
					node.setScale(scaleX, scaleY, px, py);
				}
				
				// Unlike execute and redo, undo reinserts the whole list at the recorded indices,
				// restoring the original ordering.
				rootNode.addNodeList(selectedNodeList, indexList);
				// The hiber cache is emptied and rebuilt from the page's root node so it reflects
				// the restored geometry.
				mPenWriterView.getCacheBrowser().clearHiberCache();
				mPenWriterView.getCacheBrowser().saveNodeToHiberCache(page.getRootNode());
				
				mPenWriterView.invalidate();//重绘canvas
				
				rootNode.setModified(true);
			}
		};
	}
	
	private Runnable createRedoRunnable(final List<AbsNode> selectedNodeList, final float scaleX, final float scaleY,
			final float px,final float py) {
		final Page page = mPenWriterView.getPage();
		final RootNode rootNode = mPenWriterView.getPage().getRootNode();
		return new Runnable() {
			@Override
			public void run() {
				if (mPenWriterView.getPage() != page) return;
				
				for (AbsNode node : selectedNodeList) {
					rootNode.removeNode(node);
					node.setScale(scaleX, scaleY, px, py);
					rootNode.addNode(node);
				}
				
				mPenWriterView.getCacheBrowser().clearHiberCache();
				mPenWriterView.getCacheBrowser().saveNodeToHiberCache(page.getRootNode());

				mPenWriterView.invalidate();
				
				rootNode.setModified(true);
			}
		};
	}

}
