/*
 * Holds one note page, a root node tree plus its undo-redo history, and moves the tree to and from
 * zip-data streams. The path-based save and load optionally append ".pg", open a file stream and
 * delegate to the stream-based overloads. Any IOException there is logged and mapped to false.
 * Loading always starts a new history first.
 */
package com.dortevio.penwriterlib;

import android.util.Log;

import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.undoredo.UndoRedo;
import com.dortevio.penwriterlib.utils.ZipDataInputStream;
import com.dortevio.penwriterlib.utils.ZipDataOutputStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 一页笔记: 根节点和它的撤销恢复记录
 */
public class Page {
    private static final String TAG = Page.class.getSimpleName();
    private static final String PG_SUFFIX = ".pg";

    private RootNode mRootNode = new RootNode();
    private UndoRedo mUndoRedo = new UndoRedo();

    public RootNode getRootNode() {
        return mRootNode;
    }

    public UndoRedo getUndoRedo() {
        return mUndoRedo;
    }

    public boolean isModified() {
        return mRootNode.isModified();
    }

    public void clearSelected() {
        mRootNode.clearSelected();
    }

    /**
     * 保存为文件
     * @param filePath 文件路径
     * @param withPgSuffix 是否在路径后加.pg
     * @return 是否成功
     */
    public boolean save(String filePath, boolean withPgSuffix) {
        // With the flag, "notes/a" becomes "notes/a.pg".
        if (withPgSuffix) {
            filePath += PG_SUFFIX;
        }
        // try-with-resources closes the stream even when the root node save fails; an IOException
        // from opening or closing is caught below.
        try (ZipDataOutputStream out = new ZipDataOutputStream(new FileOutputStream(filePath))) {
            return save(out);
        } catch (IOException e) {
            Log.e(TAG, "[save] " + e);
            return false;
        }
    }

    /**
     * 保存到调用者持有的流
     */
    public boolean save(ZipDataOutputStream out) {
        return mRootNode.save(out);
    }

    /**
     * 从文件读取
     * @param filePath 文件路径
     * @param withPgSuffix 是否在路径后加.pg
     * @return 是否成功
     */
    public boolean load(String filePath, boolean withPgSuffix) {
        if (withPgSuffix) {
            filePath += PG_SUFFIX;
        }
        try (ZipDataInputStream in = new ZipDataInputStream(new FileInputStream(filePath))) {
            return load(in);
        } catch (IOException e) {
            Log.e(TAG, "[load] " + e);
            return false;
        }
    }

    /**
     * 从流读取, 读取后清空撤销恢复记录
     */
    public boolean load(ZipDataInputStream in) {
        // 旧的撤销恢复记录持有旧节点
        mUndoRedo = new UndoRedo();
        // The history was already replaced above, so a failed load still leaves an empty undo
        // list.
        if (!mRootNode.load(RootNode.EDITION_2, in)) {
            return false;
        }
        try {
            // Reads the remaining entries after the tree; an IOException here makes the whole load
            // report false.
            in.readEntries();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "[load] " + e);
            return false;
        }
    }
}
