/*
 * Action wrapper with three Runnables, for the first execution, undo and redo, plus a static
 * helper that redraws the whole page.
 */
package com.dortevio.penwriterlib.undoredo;

import com.dortevio.penwriterlib.PenWriterView;

/**
 * 可撤销恢复的动作: 执行, 撤销, 恢复各一个Runnable
 */
public class UndoRedoAction {
    private String mName;
    private Runnable mExecuteRunnable;
    private Runnable mUndoRunnable;
    private Runnable mRedoRunnable;

    public UndoRedoAction(String name, Runnable executeRunnable, Runnable undoRunnable, Runnable redoRunnable) {
        mName = name;
        mExecuteRunnable = executeRunnable;
        mUndoRunnable = undoRunnable;
        mRedoRunnable = redoRunnable;
    }

    public void execute() {
        mExecuteRunnable.run();
    }

    public void undo() {
        mUndoRunnable.run();
    }

    public void redo() {
        mRedoRunnable.run();
    }

    /**
     * 重绘静态缓存中的笔记
     */
    protected static void redraw(PenWriterView penWriterView) {
        // Wipes the hiber cache and repaints the root node into it, because these actions can
        // change nodes anywhere on the page; the dynamic cache is left as it is.
        penWriterView.getCacheBrowser().clearHiberCache();
        penWriterView.getCacheBrowser().saveNodeToHiberCache(penWriterView.getPage().getRootNode());
        // invalidate then schedules a view draw from the refreshed cache.
        penWriterView.invalidate();
    }
}
