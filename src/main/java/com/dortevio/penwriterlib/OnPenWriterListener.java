package com.dortevio.penwriterlib;

/**
 * PenWriterView的笔记状态回调
 */
public interface OnPenWriterListener {

    /**
     * 笔记添加了第一个节点
     */
    public void onSetNotEmpty();

    /**
     * 笔记被清空
     */
    public void onClear();
}
