/*
 * Abstract drawable, transformable, selectable, saveable node whose equality and hash depend only
 * on its id.
 */
package com.dortevio.penwriterlib.node.common;

public abstract class AbsNode implements IGraphicsNode,
		IOperNode, ISelectionNode, IBridgeNode {
	private int mId;
	
	public AbsNode(int id){
		mId = id;
	}
	
	/**
	 * Changing the id changes hashCode, so a node already stored in a hash set or map is no longer
	 * found there.
	 */
	public void setId(int id){
		mId = id;
	}
	
	public int getId(){
		return mId;
	}
	
	public abstract int getType();
	
	@Override
    public boolean equals(Object obj) { 
		if(!(obj instanceof AbsNode)){
			return false;
		}
		if(((AbsNode)obj).getId() == this.getId()){
			return true;
		}
        return false; 
    }

	@Override
	public int hashCode() {
		return mId;
	}
}
