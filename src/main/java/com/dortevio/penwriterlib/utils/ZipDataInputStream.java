/*
 * Reads a note package from a zip stream: the main entry is read in order with int and float
 * helpers, and any other entries, such as pictures, are registered with readEntry and read later
 * by readEntries. The DataInputStream wraps this stream, so readInt and readFloat take their bytes
 * from whichever entry is open. A caller reads the main entry first, registering readers as it
 * meets references, then calls readEntries once to walk the remaining entries and run each reader
 * when its entry comes up.
 */
package com.dortevio.penwriterlib.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 笔记文件输入流: zip包, 可读取int/float, 并可延后读取独立的条目(如图片)
 */
public class ZipDataInputStream extends ZipInputStream {
    /**
     * Wrapped around this, so its reads go through the overridden read methods and stop at the end
     * of the current entry.
     */
    private final DataInputStream mDataIn = new DataInputStream(this);
    // 读完主条目后才读取的条目
    private List<ReadEntryRunnable> mEntryRunnableList = Lists.newArrayList();

    public ZipDataInputStream(InputStream in) {
        super(in);
    }

    public int readInt() throws IOException {
        return mDataIn.readInt();
    }

    public float readFloat() throws IOException {
        return mDataIn.readFloat();
    }

    /**
     * 读满整个数组, 除非条目已结束
     * @return 读取的字节数, 条目已结束时为-1
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        // Loops because one read may return fewer bytes than asked; with a 10-byte buffer and 4
        // bytes left in the entry it returns 4, and the next call returns -1.
        int count = 0;
        while (count < buffer.length) {
            int len = read(buffer, count, buffer.length - count);
            if (len < 0) {
                return count == 0 ? -1 : count;
            }
            count += len;
        }
        return count;
    }

    /**
     * 登记一个独立条目, 在readEntries时读取
     */
    public void readEntry(ReadEntryRunnable runnable) {
        mEntryRunnableList.add(runnable);
    }

    /**
     * 遍历剩余条目, 每个登记的读取在其同名条目打开时执行
     */
    public void readEntries() throws IOException {
        ZipEntry zipEntry;
        // Stops as soon as every registered reader has run, so entries after the last wanted one
        // are never opened.
        while (!mEntryRunnableList.isEmpty() && (zipEntry = getNextEntry()) != null) {
            for (ReadEntryRunnable runnable : mEntryRunnableList) {
                if (runnable.getEntryName().equals(zipEntry.getName())) {
                    // The break right after the removal is needed, since continuing the for-each
                    // over the modified list would throw ConcurrentModificationException.
                    mEntryRunnableList.remove(runnable);
                    runnable.run(this);
                    break;
                }
            }
            // Skips whatever part of the entry the reader left unread, or the whole entry when no
            // reader matched, so getNextEntry starts at the next entry.
            closeEntry();
        }
        // Readers whose entry never appeared in the zip are dropped without running, and no error
        // is raised.
        mEntryRunnableList.clear();
    }

    public static abstract class ReadEntryRunnable {
        private String mEntryName;

        public ReadEntryRunnable(String entryName) {
            mEntryName = entryName;
        }

        public String getEntryName() {
            return mEntryName;
        }

        public abstract void run(ZipDataInputStream in) throws IOException;
    }
}
