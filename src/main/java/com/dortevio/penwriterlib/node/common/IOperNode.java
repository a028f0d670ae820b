package com.dortevio.penwriterlib.node.common;

/**
 * paint operations
 */
public interface IOperNode{
	
	/**
	 * translate the paint view
	 * @param posX : x change
	 * @param posY : y change
	 */
	public void setTranslate(float posX, float posY);
	
	/**
	 * rotate the paint view
	 * @param degrees : degrees of rotation
	 * @param posX : x-coordinates of the center point of rotation
	 * @param posY : y-coordinates of the center point of rotation
	 */
	public void setRotate(float degrees, float posX, float posY);
	
	/**
	 * scale the paint view
	 * @param sx : x-axis scale multiple
	 * @param sy : y-axis scale multiple
	 * @param posX : x-coordinates of the zoom point
	 * @param posY : y-coordinates of the zoom point
	 */
	public void setScale(float sx, float sy, float posX, float posY);
}
