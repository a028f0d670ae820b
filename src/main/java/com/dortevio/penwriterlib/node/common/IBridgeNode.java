package com.dortevio.penwriterlib.node.common;

import com.dortevio.penwriterlib.utils.ZipDataInputStream;
import com.dortevio.penwriterlib.utils.ZipDataOutputStream;

public interface IBridgeNode {
	
	/**
	 * write the node data to the stream
	 */
	public boolean save(ZipDataOutputStream out)throws Exception;
	
	/**
	 * read the node data of the given version from the stream
	 */
	public boolean load(float version, ZipDataInputStream input) throws Exception;
}
