package com.dortevio.penwriterlib.node.common;

/**
 * pen path select operation interface
 */
public interface ISelectionNode {
	
	/**
	 * settings path selected
	 */
	public void setSelected(boolean isSelected);
	
	/**
	 * @return whether the path is selected
	 */
	public boolean isSelected();
}
