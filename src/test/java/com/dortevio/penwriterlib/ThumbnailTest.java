/*
 * Checks two ways a note becomes pixels: the static getThumbnail, which renders a saved note file
 * into a scaled bitmap, and the view's own thumbnail and JPEG export. Each check samples single
 * pixels after writing.
 */
package com.dortevio.penwriterlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ThumbnailTest extends PenWriterTestBase {

    /**
     * A pixel counts as ink when it is nearly opaque with low red and green; blue is not checked,
     * so black and blue ink both pass.
     */
    private static boolean dark(int pixel) {
        return Color.alpha(pixel) > 200 && Color.red(pixel) < 100 && Color.green(pixel) < 100;
    }

    @Test
    public void pgFileThumbnailIsTheNoteScaledEvenBeforeAnyView() throws Exception {
        view.setStrokeThickness(20);
        drag(STYLUS, 40, 100, 200, 100);
        view.insertTextBox("WWWWWWWW", new RectF(20, 300, 300, 400), 2);
        view.clearSelected();
        String path = new File(activity.getCacheDir(), "thumb").getPath();
        assertTrue(view.save(path));

        // a note list shows thumbnails before it creates a PenWriterView
        Field context = PenWriterView.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, null);
        // At half size the stroke from x 40 to 200 at y 100 lands at x 20 to 100 and y 50, so (60,
        // 50) is ink and (60, 100) is paper.
        Bitmap thumbnail = PenWriterView.getThumbnail(path, view.getWidth() / 2, view.getHeight() / 2);
        assertEquals(view.getWidth() / 2, thumbnail.getWidth());
        assertTrue("stroke at half its place", dark(thumbnail.getPixel(60, 50)));
        assertFalse(dark(thumbnail.getPixel(60, 100)));
        int textPixels = 0;
        // The text box, 20..300 by 300..400, halves to 10..150 by 150..200; blue, non-red pixels
        // there count as glyphs.
        for (int x = 10; x < 150; x++) {
            for (int y = 150; y < 200; y++) {
                textPixels += Color.blue(thumbnail.getPixel(x, y)) > 200 && Color.red(thumbnail.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        assertTrue("text box glyphs drawn", textPixels > 30);
        assertNull(PenWriterView.getThumbnail(path + "-missing", 10, 10));
    }

    @Test
    public void viewThumbnailAndSaveToBitmapShowStrokesOnWhite() throws Exception {
        view.setStrokeThickness(20);
        drag(STYLUS, 40, 100, 200, 100);
        assertTrue(dark(view.getThumbnail().getPixel(120, 100)));

        String jpeg = new File(activity.getCacheDir(), "thumb.jpg").getPath();
        assertTrue(view.saveToBitmap(jpeg, 90));
        byte[] bytes = Files.readAllBytes(Paths.get(jpeg));
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(view.getWidth(), saved.getWidth());
        assertTrue(dark(saved.getPixel(120, 100)));
        int paper = saved.getPixel(120, 300);
        // Row 300 has no ink, so the JPEG must show white paper there, not a dark background.
        assertTrue("white under the strokes", Color.red(paper) > 240 && Color.blue(paper) > 240);

        assertFalse("no size, no thumbnail", new PenWriterView(activity).saveToBitmap(jpeg, 90));
    }
}
