/*
 * Round-trips a page through the note file format and the zip streams, and checks the listeners.
 * writePage builds four nodes (two strokes with different pens, a picture and a text box), and
 * assertSameNodes compares two views field by field and pixel by pixel. The tests cover .pg and
 * bare files, streams, missing and broken files, a write that fails in its last byte, and the
 * mode-change callback.
 */
package com.dortevio.penwriterlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.dortevio.penwriterlib.node.StrokeNode;
import com.dortevio.penwriterlib.node.TextBoxNode;
import com.dortevio.penwriterlib.node.common.AbsNode;
import com.dortevio.penwriterlib.pen.common.IPenStyle;
import com.dortevio.penwriterlib.pen.effect.CrudeEffect;
import com.dortevio.penwriterlib.utils.ZipDataInputStream;
import com.dortevio.penwriterlib.utils.ZipDataOutputStream;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NoteFileTest extends PenWriterTestBase {

    private void writePage() {
        // The first stroke gets thickness 12 with the default pen; the second gets pencil, red and
        // the crude effect, so the saved pen data differs between the two.
        view.setStrokeThickness(12);
        drag(STYLUS, 40, 60, 200, 90);
        view.setPenStyle(IPenStyle.PENCIL);
        view.setPenColor(Color.RED);
        view.getPen().addPenEffect(CrudeEffect.getInstance());
        drag(STYLUS, 40, 120, 200, 120);
        Bitmap picture = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // One odd pixel on the flat green makes the pixel comparison catch a picture that is
        // resized, blurred or shifted.
        picture.setPixel(10, 10, Color.MAGENTA);
        view.insertPic(picture, 20, 300, 50, 40);
        view.insertTextBox("saved text", new RectF(100, 200, 300, 280), 1);
        // Inserting leaves the new node selected; clearing it means no selection overlay sits in
        // the pictures being compared.
        view.clearSelected();
    }

    private PenWriterView newView() {
        PenWriterView other = new PenWriterView(activity);
        // Attached and idled so the view is laid out; render needs a non-zero size.
        activity.setContentView(other);
        idle();
        return other;
    }

    private static void assertSameNodes(PenWriterView expected, PenWriterView actual) {
        // Compares only the top-level children of the root, in order.
        AbsNode[] written = expected.getPage().getRootNode().getChildArr();
        AbsNode[] loaded = actual.getPage().getRootNode().getChildArr();
        assertEquals(written.length, loaded.length);
        for (int i = 0; i < written.length; i++) {
            assertEquals(written[i].getClass(), loaded[i].getClass());
            assertEquals(written[i].getId(), loaded[i].getId());
            assertEquals(written[i].getRect(), loaded[i].getRect());
            if (written[i] instanceof StrokeNode) {
                StrokeNode stroke = (StrokeNode) written[i];
                assertEquals(stroke.getColor(), ((StrokeNode) loaded[i]).getColor());
                assertEquals(stroke.getPenEffectId(), ((StrokeNode) loaded[i]).getPenEffectId());
                assertArrayEquals(stroke.getXPoints(), ((StrokeNode) loaded[i]).getXPoints(), 0);
            } else if (written[i] instanceof TextBoxNode) {
                assertEquals(((TextBoxNode) written[i]).getText(), ((TextBoxNode) loaded[i]).getText());
            }
        }
        // The field checks skip picture contents, so this whole-view comparison covers them.
        assertTrue("same pixels, pictures included", render(expected).sameAs(render(actual)));
    }

    @Test
    public void pageSavedToAPgFileLoadsBackTheSame() {
        final List<String> heard = new ArrayList<>();
        view.setOnPenWriterListener(new OnPenWriterListener() {
            @Override
            public void onSetNotEmpty() {
                heard.add("notEmpty");
            }

            @Override
            public void onClear() {
                heard.add("clear");
            }
        });
        assertTrue(view.isEmpty());
        writePage();
        // Four nodes were added, but the callback fires once, for the first.
        assertEquals("[notEmpty]", heard.toString());
        assertTrue(view.isModified());

        String path = new File(activity.getCacheDir(), "note").getPath();
        assertTrue(view.save(path));
        // save with a bare path writes the file with a .pg suffix.
        assertTrue(new File(path + ".pg").isFile());
        // With false, the file is written under exactly the given name, and load must get the same
        // false to read it back.
        assertTrue(view.save(path + ".bin", false));

        PenWriterView loaded = newView();
        assertTrue(loaded.load(path));
        // A freshly loaded page is not modified.
        assertFalse(loaded.isModified());
        assertSameNodes(view, loaded);
        PenWriterView loadedBare = newView();
        assertTrue(loadedBare.load(path + ".bin", false));
        assertSameNodes(view, loadedBare);

        assertTrue(view.load(path));
        assertFalse(view.isModified());
        view.undo();
        // After a load, undo finds nothing to take back, so all four loaded nodes remain.
        assertEquals("a load starts a new history", 4, nodeCount());
        drag(STYLUS, 40, 400, 200, 400);
        assertTrue(view.isModified());
    }

    @Test
    public void pageSavedToAStreamLoadsBackTheSame() throws IOException {
        writePage();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipDataOutputStream out = new ZipDataOutputStream(bytes);
        assertTrue(view.save(out));
        // close runs finish, which writes the registered picture entries and ends the zip before
        // the bytes are read back.
        out.close();

        PenWriterView loaded = newView();
        assertTrue(loaded.load(new ZipDataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        assertSameNodes(view, loaded);
    }

    @Test
    public void missingOrBrokenFilesGiveFalse() throws IOException {
        drag(STYLUS, 40, 60, 200, 90);
        File notZip = new File(activity.getCacheDir(), "broken.pg");
        try (FileOutputStream out = new FileOutputStream(notZip)) {
            out.write("not a note".getBytes());
        }
        assertFalse(view.load(new File(activity.getCacheDir(), "missing").getPath()));
        // A failed load keeps the current page rather than clearing it.
        assertEquals("a missing file leaves the page", 1, nodeCount());
        assertFalse(view.load(notZip.getPath(), false));
        // The parent directories do not exist, so the file cannot be created and save returns
        // false.
        assertFalse(view.save(new File(activity.getCacheDir(), "no/such/dir/note").getPath()));
    }

    @Test
    public void aDiskFullInTheLastBytesGivesFalse() throws IOException {
        writePage();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assertTrue(view.save(new ZipDataOutputStream(bytes)));
        // Assumes saving the same page again writes the same number of bytes.
        final int size = bytes.size();
        OutputStream full = new OutputStream() {
            private int written;

            @Override
            public void write(int b) throws IOException {
                // Throws on the size-th byte, the very last one, so only a save that checks errors
                // through to the end of the stream notices.
                if (++written == size) throw new IOException("No space left on device");
            }
        };
        assertFalse("the last bytes were not written", view.save(new ZipDataOutputStream(full)));
    }

    @Test
    public void modeListenerHearsEachModeChange() {
        final List<Integer> modes = new ArrayList<>();
        view.setOnModeChangedListener(new PenWriterView.OnModeChangedListener() {
            @Override
            public void onModeChanged(int mode) {
                modes.add(mode);
            }
        });
        view.setEraseMode(true);
        view.setTextMode(true);
        view.setSelectMode(true);
        // The two calls that leave select mode together add one MODE_WRITING entry.
        view.setSelectMode(false);
        view.setWriteMode();
        assertEquals(Arrays.asList(PenWriterView.MODE_ERASE, PenWriterView.MODE_TEXT,
                PenWriterView.MODE_SELECT, PenWriterView.MODE_WRITING), modes);
    }
}
