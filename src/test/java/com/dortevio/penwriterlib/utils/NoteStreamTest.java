/*
 * Tests the zip data streams, which add typed reads and writes on top of zip entries and write or
 * read an entry's contents by name. One archive is read back twice: a plain ZipInputStream checks
 * entry order, and ZipDataInputStream checks values, the entry's end and lookup by name.
 * Lists.sortIncrease is also tested.
 */
package com.dortevio.penwriterlib.utils;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class NoteStreamTest {

    @Test
    public void deferredEntriesFollowHomeAndAreReadByName() throws IOException {
        // Seeded random bytes give a fixed picture whose length lets one read call be checked for
        // returning all 100000 bytes.
        final byte[] picture = new byte[100000];
        new Random(1).nextBytes(picture);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipDataOutputStream out = new ZipDataOutputStream(bytes);
        out.putNextEntry(new ZipEntry("Home"));
        out.writeInt(-7);
        out.writeFloat(2.5F);
        // writeEntry is called while Home is open, yet the listing puts img/1.jpg after Home, so
        // the named entry is written as a separate entry after it.
        out.writeEntry(new ZipDataOutputStream.WriteEntryRunnable("img/1.jpg") {
            @Override
            public void run(ZipDataOutputStream entryOut) {
                try {
                    entryOut.write(picture);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        out.closeEntry();
        out.finish();
        out.close();

        List<String> names = new ArrayList<>();
        ZipInputStream plain = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        for (ZipEntry entry; (entry = plain.getNextEntry()) != null; ) {
            names.add(entry.getName());
        }
        assertEquals(Arrays.asList("Home", "img/1.jpg"), names);

        final List<String> read = new ArrayList<>();
        ZipDataInputStream in = new ZipDataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        in.getNextEntry();
        assertEquals(-7, in.readInt());
        assertEquals(2.5F, in.readFloat(), 0);
        // Home holds one int and one float, so a further readInt must end with EOFException
        // instead of running into the next entry.
        try {
            in.readInt();
            fail("read past the entry's end");
        } catch (EOFException expected) {
        }
        in.readEntry(new ZipDataInputStream.ReadEntryRunnable("img/1.jpg") {
            @Override
            public void run(ZipDataInputStream entryIn) {
                try {
                    byte[] whole = new byte[picture.length];
                    assertEquals("one read fills the array", picture.length, entryIn.read(whole));
                    assertArrayEquals(picture, whole);
                    assertEquals(-1, entryIn.read(new byte[10]));
                    read.add(getEntryName());
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // No entry has this name, so this runnable never adds to read.
        in.readEntry(new ZipDataInputStream.ReadEntryRunnable("img/missing.jpg") {
            @Override
            public void run(ZipDataInputStream entryIn) {
                read.add(getEntryName());
            }
        });
        in.closeEntry();
        in.readEntries();
        assertEquals(Arrays.asList("img/1.jpg"), read);
    }

    @Test
    public void sortIncreaseKeepsEachItemWithItsIndex() {
        // Each index moves with its item: "c" with 5 ends third, so the indexes become 0, 2, 5, 9.
        List<String> items = new ArrayList<>(Arrays.asList("c", "a", "d", "b"));
        List<Integer> indexes = new ArrayList<>(Arrays.asList(5, 0, 9, 2));
        Lists.sortIncrease(items, indexes);
        assertEquals(Arrays.asList("a", "b", "c", "d"), items);
        assertEquals(Arrays.asList(0, 2, 5, 9), indexes);
    }
}
