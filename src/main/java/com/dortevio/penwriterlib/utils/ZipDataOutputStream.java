/*
 * Writes a note package as a zip stream: the caller writes the main entry with int and float
 * helpers and registers other entries, such as pictures, with writeEntry. finish writes each
 * registered entry under its own name and then ends the zip. Because close also runs finish, the
 * registered list is swapped out first, so each entry is written only once.
 */
package com.dortevio.penwriterlib.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 笔记文件输出流: zip包, 可写入int/float, 并可延后写入独立的条目(如图片)
 */
public class ZipDataOutputStream extends ZipOutputStream {
    /**
     * Wrapped around this, so writeInt and writeFloat go into whichever zip entry is currently
     * open.
     */
    private final DataOutputStream mDataOut = new DataOutputStream(this);
    // 等到finish时才写入的条目
    private List<WriteEntryRunnable> mEntryRunnableList = Lists.newArrayList();

    public ZipDataOutputStream(OutputStream out) {
        super(out);
    }

    public void writeInt(int value) throws IOException {
        mDataOut.writeInt(value);
    }

    public void writeFloat(float value) throws IOException {
        mDataOut.writeFloat(value);
    }

    /**
     * 登记一个独立条目, 在finish时写入
     */
    public void writeEntry(WriteEntryRunnable runnable) {
        mEntryRunnableList.add(runnable);
    }

    /**
     * 先写入登记的条目, 再结束zip
     */
    @Override
    public void finish() throws IOException {
        // Swapping in a fresh list means a runnable that registers another entry while running
        // does not change the list being iterated; such an entry goes into the new list and is not
        // written by this pass. A second finish, as close makes, finds the list empty.
        List<WriteEntryRunnable> runnableList = mEntryRunnableList;
        mEntryRunnableList = Lists.newArrayList();
        for (WriteEntryRunnable runnable : runnableList) {
            // Entries are written in registration order; a duplicate name makes putNextEntry throw
            // ZipException.
            putNextEntry(new ZipEntry(runnable.getEntryName()));
            runnable.run(this);
            closeEntry();
        }
        super.finish();
    }

    public static abstract class WriteEntryRunnable {
        private String mEntryName;

        public WriteEntryRunnable(String entryName) {
            mEntryName = entryName;
        }

        public String getEntryName() {
            return mEntryName;
        }

        public abstract void run(ZipDataOutputStream out) throws IOException;
    }
}
