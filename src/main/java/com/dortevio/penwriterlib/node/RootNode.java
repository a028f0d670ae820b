/*
 * Owns the ordered list of drawable nodes for one canvas. List order is both drawing order and the
 * order used on save. Adds and removes hold the SYNC lock, set the modified flag and call the
 * listener when the list changes between empty and non-empty. save writes a single "Home" zip
 * entry containing an edition, the saved size, a node count, and then a type tag followed by each
 * node's own record. load skips entries until it finds that entry, then rebuilds the list through
 * each node type's Creator.
 */
package com.dortevio.penwriterlib.node;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.node.common.IBridgeNode;
import com.dortevio.penwriterlib.node.common.IGraphicsNode;
import com.dortevio.penwriterlib.utils.Lists;
import com.dortevio.penwriterlib.utils.ZipDataInputStream;
import com.dortevio.penwriterlib.utils.ZipDataOutputStream;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;

/**
 * Intro：存储节点, 管理所有 Node
 */
public class RootNode implements IGraphicsNode, IBridgeNode {
    private static final String TAG = RootNode.class.getSimpleName();
    public static final float EDITION_1 = 1.0f;
    /**
     * The edition that save always writes. load reads the stored edition and passes it on to each
     * node's Creator.
     */
    public static final float EDITION_2 = 2.0f;
    public static final int NODE_STROKE = 1;
    public static final int NODE_PICTURE = 2;
    public static final int NODE_TEXTBOX = 3;
    private static final String ENTRY_HOME = "Home";
    /**
     * new String gives a lock object distinct from the interned "SYNC" literal, so no other code
     * can hold this lock through that literal.
     */
    private static final String SYNC = new String("SYNC");

    private int mSaveWidth;
    private int mSaveHeight;
    private Rect mRect = new Rect();
    private RectF mRectF = new RectF();
    private List<AbsNode> mNodeList = Lists.newArrayList();
    private Random mRandom = new Random();

    private boolean isVisible = true;

    /**
     * Draws non-negative random ids and retries while an existing node already uses one, up to
     * about maxTryCount attempts.
     */
    public int createUniqueId() {
        int maxTryCount = 10000;
        int tryCount = 0;
        int newId = -1;
        do {
            newId = Math.abs(mRandom.nextInt());
            tryCount++;
        } while (isContainsId(newId) && tryCount <= maxTryCount);
        if (tryCount == maxTryCount) {
            Log.e(TAG, "[createUniqueId] cannote create node id!");
            newId = -1;
        }
        return newId;
    }

    /**
     * A linear scan without the lock, so it costs O(n) for each random id tried.
     */
    public boolean isContainsId(int id) {
        for (AbsNode node : mNodeList) {
            if (node.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private boolean mModified;

    public void addNode(AbsNode node) {
        synchronized (SYNC) {
            // Records whether the list was empty before the add, so onNotEmpty fires only on the
            // empty-to-non-empty transition.
            boolean setToEmpty = mNodeList.isEmpty();
            mNodeList.add(node);
            setModified(true);
            if (setToEmpty && mRootNodeListener != null) {
                mRootNodeListener.onNotEmpty();
            }
        }
    }

    public void addNode(int index, AbsNode node) {
        synchronized (SYNC) {
            boolean setToEmpty = mNodeList.isEmpty();
            // An index past the end is clamped so that the node is appended. A negative index is
            // not clamped.
            index = Math.min(index, getChildCount());
            mNodeList.add(index, node);
            setModified(true);
            if (setToEmpty && mRootNodeListener != null) {
                mRootNodeListener.onNotEmpty();
            }
        }
    }

    /**
     * 从小到大往回添加 AbsNode
     */
    public void addNodeList(List<AbsNode> nodeList, List<Integer> indexList) {
        if (nodeList.size() != indexList.size()) {
            Log.e(TAG, "[addNodeList] Two List is not same size!");
            return;
        }
        synchronized (SYNC) {
            Lists.sortIncrease(nodeList, indexList);
            boolean setToEmpty = mNodeList.isEmpty();
            int len = nodeList.size();
            for (int i = 0; i < len; i++) {
                int index = indexList.get(i);
                if (index >= 0 && index <= mNodeList.size()) {
                    mNodeList.add(index, nodeList.get(i));
                } else {
                    // An out-of-range index does not abort the batch; that node is appended
                    // instead.
                    Log.w(TAG, "[addNodeList] the index is not illegal!");
                    mNodeList.add(nodeList.get(i));
                }
            }
            setModified(true);
            if (setToEmpty && mRootNodeListener != null) {
                mRootNodeListener.onNotEmpty();
            }
        }
    }

    public AbsNode removeNode(int index) {
        synchronized (SYNC) {
            // List.remove throws for an index out of range. The null check only catches a null
            // element that was stored in the list.
            AbsNode removeNode = mNodeList.remove(index);
            if (removeNode == null) {
                return null;
            }
            setModified(true);
            if (mNodeList.isEmpty() && mRootNodeListener != null) {
                mRootNodeListener.onSetEmpty();
            }
            return removeNode;
        }
    }

    public boolean removeNode(AbsNode node) {
        synchronized (SYNC) {
            boolean isRemoved = mNodeList.remove(node);
            if (isRemoved) {
                setModified(true);
                if (mNodeList.isEmpty() && mRootNodeListener != null) {
                    mRootNodeListener.onSetEmpty();
                }
                return true;
            }
            return false;
        }
    }

    public boolean removeAllNodes() {
        synchronized (SYNC) {
            boolean isEmpty = mNodeList.isEmpty();
            // Always returns true. The modified flag and onSetEmpty change only if there was
            // something to clear.
            mNodeList.clear();
            if (!isEmpty) {
                setModified(true);
            }
            if (!isEmpty && mNodeList.isEmpty() && mRootNodeListener != null) {
                mRootNodeListener.onSetEmpty();
            }
        }
        return true;
    }

    public AbsNode getNode(int index) {
        return mNodeList.get(index);
    }

    public int getIndex(AbsNode childNode) {
        return mNodeList.indexOf(childNode);
    }

    public boolean isContains(AbsNode childNode) {
        return mNodeList.contains(childNode);
    }

    /**
     * Returns an iterator over the live list without the lock, so a concurrent add or remove can
     * break iteration. getChildArr returns a locked snapshot instead.
     */
    public Iterator<AbsNode> getChilds() {
        return mNodeList.iterator();
    }

    public AbsNode[] getChildArr() {
        synchronized (SYNC) {
            int len = mNodeList.size();
            AbsNode[] returnArr = new AbsNode[len];
            try {
                for (int i = 0; i < len; i++) {
                    returnArr[i] = mNodeList.get(i);
                }
                return returnArr;
            } catch (Exception e) {
                e.printStackTrace();
                return new AbsNode[0];
            }
        }
    }

    public int getChildCount() {
        return mNodeList.size();
    }

    public List<AbsNode> getSelectedNodeList() {
        List<AbsNode> returnList = Lists.newArrayList();
        for (AbsNode node : mNodeList) {
            if (node.isSelected()) {
                returnList.add(node);
            }
        }
        return returnList;
    }

    public List<AbsNode> getUnselectedNodeList() {
        List<AbsNode> returnList = Lists.newArrayList();
        for (AbsNode node : mNodeList) {
            if (!node.isSelected()) {
                returnList.add(node);
            }
        }
        return returnList;
    }

    /**
     * Besides deselecting, it makes every node visible again.
     */
    public void clearSelected() {
        for (AbsNode node : mNodeList) {
            node.setSelected(false);
            node.setVisible(true);
        }
    }

    public void setModified(boolean modified) {
        mModified = modified;
    }

    public boolean isModified() {
        return mModified;
    }

    /**
     * The view size also becomes the size written by save.
     */
    public void setWidthHeight(int width, int height) {
        mRect.set(0, 0, width, height);
        mRectF.set(0, 0, width, height);
        mSaveWidth = width;
        mSaveHeight = height;
    }

    /**
     * Gives -1 for nodes not in the list. Paired with addNodeList, which appends any node whose
     * index is out of range.
     */
    public List<Integer> getNodeIndexList(List<AbsNode> nodeList) {
        List<Integer> returnList = Lists.newArrayList();
        for (AbsNode node : nodeList) {
            int index = mNodeList.indexOf(node);
            returnList.add(index);
        }
        return returnList;
    }

    private OnRootNodeListener mRootNodeListener;

    public interface OnRootNodeListener {
        public void onSetEmpty();

        public void onNotEmpty();
    }

    public void setOnRootNodeListener(OnRootNodeListener listener) {
        mRootNodeListener = listener;
    }

    public int getSaveWidth() {
        return mSaveWidth;
    }

    public int getSaveHeight() {
        return mSaveHeight;
    }

    /**
     * 获取到节点绘制出来的矩形
     * @return 若返回 new Rect(0, 0, 0, 0), 则为空
     */
    public Rect getRenderedRect() {
        // Rect.union ignores empty rects and copies the first non-empty one, so the result is the
        // bounding box of all nodes, or all zeros when there are none.
        Rect rect = new Rect();
        for (AbsNode node : mNodeList) {
            rect.union(node.getRect());
        }
        return rect;
    }

    @Override
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            if (!isVisible) return;
            // Nodes draw in list order, so later nodes paint over earlier ones. Exceptions are
            // logged and swallowed so one frame's failure does not propagate.
            synchronized (SYNC) {
                for (IGraphicsNode node : mNodeList) {
                    if (node.isVisible()) {
                        node.draw(canvas);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Rect getRect() {
        return mRect;
    }

    @Override
    public RectF getRectF() {
        return mRectF;
    }

    @Override
    public boolean save(ZipDataOutputStream out) {
        synchronized (SYNC) {
            if (out == null) return false;
            try {
                out.putNextEntry(new ZipEntry(ENTRY_HOME));
                out.writeFloat(EDITION_2);
                out.writeInt(mSaveWidth);
                out.writeInt(mSaveHeight);
                out.writeInt(mNodeList.size());
                // Each record is preceded by its type tag, which load uses to choose the Creator.
                // The node's save result is not checked here.
                for (AbsNode node : mNodeList) {
                    out.writeInt(node.getType());
                    node.save(out);
                }
                out.closeEntry();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Flush and finish run whether or not writing succeeded. A return inside finally
                // overrides the try's result, so a failure here makes save return false.
                try {
                    out.flush();
                    out.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }

    @Override
    public boolean load(float edition, ZipDataInputStream in) {
        synchronized (SYNC) {
            // The list is cleared up front, so a failed load leaves it empty or only partly
            // rebuilt. load does not call the listener.
            mNodeList.clear();
            ZipEntry zipEntry = null;
            try {
                do {
                    zipEntry = in.getNextEntry();
                } while (zipEntry != null && !zipEntry.getName().equals(ENTRY_HOME));
                if (zipEntry == null) {
                    Log.e(TAG, "[load] Zip entry not found");
                    return false;
                }
                // The edition stored in the file replaces the parameter and is handed to every
                // Creator.
                edition = in.readFloat();
                this.mSaveWidth = in.readInt();
                this.mSaveHeight = in.readInt();
                int nodeCount = in.readInt();
                for (int i = 0; i < nodeCount; i++) {
                    AbsNode node = null;
                    int nodeType = in.readInt();
                    switch (nodeType) {
                        case NODE_STROKE:
                            node = StrokeNode.Creator.create(edition, in);
                            break;
                        case NODE_PICTURE:
                            node = PictureNode.Creator.create(edition, in);
                            break;
                        case NODE_TEXTBOX:
                            node = TextBoxNode.Creator.create(PenWriterView.getContextStatic(), edition, in);
                        default:
                            break;
                    }
                    // Records whose Creator returns null, such as failed pictures, are dropped
                    // instead of being added as empty nodes.
                    if (node != null) {
                        mNodeList.add(node);
                    }
                }
                // A freshly loaded list matches the file, so it is marked unmodified.
                setModified(false);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    in.closeEntry();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isIntersects(Rect rect) {
        // The root is never hit-tested as a single node, so both intersection checks always return
        // false.
        return false;
    }

    @Override
    public boolean isIntersectsMuch(Rect rect) {
        return false;
    }
}
