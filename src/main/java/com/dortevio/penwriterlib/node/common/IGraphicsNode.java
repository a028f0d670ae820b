package com.dortevio.penwriterlib.node.common;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * bitmap draw interface
 */
public interface IGraphicsNode{
	
	/**
	 * draw graphics
	 * @param canvas : the canvas for draw graphics
	 */
	public void draw(Canvas canvas);
	
	public void setVisible(boolean visible);
    
    public boolean isVisible();
	
	public Rect getRect();
    public RectF getRectF();
    
    /** 判断当前图形与参数矩形是否有相交*/
    public boolean isIntersects(Rect rect);
    
    /** 基本同isIntersects, 这里是多种图形有不同的相交策略避免穿透*/
    public boolean isIntersectsMuch(Rect rect);
}
