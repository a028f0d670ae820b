/*
 * Checks that insertPic without a position centres the picture, selects it and draws its pixels
 * unchanged, and that the compressing overload stores a lossy copy. A 100 by 100 noise bitmap
 * makes both outcomes measurable by counting screen pixels that differ from the source.
 */
package com.dortevio.penwriterlib;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dortevio.penwriterlib.node.PictureNode;

import org.junit.Test;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PictureTest extends PenWriterTestBase {

    private static Bitmap noise(int size) {
        // A fixed seed gives the same noise on every run.
        Random random = new Random(7);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // The alpha bits are forced on, so each pixel is opaque and its colour drawn as
                // stored.
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        return bitmap;
    }

    private int changedPixels(Bitmap picture, int left, int top) {
        Bitmap screen = render();
        int changed = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                // Compares the screen at (left + x, top + y) with the picture at (x, y), one pixel
                // at a time.
                changed += screen.getPixel(left + x, top + y) == picture.getPixel(x, y) ? 0 : 1;
            }
        }
        return changed;
    }

    @Test
    public void insertPicCentresThePictureSelectedAndCompressesWhenAsked() {
        Bitmap picture = noise(100);
        assertTrue(view.insertPic(picture));
        PictureNode node = (PictureNode) view.getPage().getRootNode().getNode(0);
        assertTrue(node.isSelected() && view.isSelectedNow());
        Rect rect = node.getRect();
        // The centre may be off by one pixel from rounding an odd width or height.
        assertEquals(view.getWidth() / 2, rect.centerX(), 1);
        assertEquals(view.getHeight() / 2, rect.centerY(), 1);

        // Removes the selection overlay, which would otherwise cover picture pixels.
        view.clearSelected();
        assertEquals("drawn as it is", 0, changedPixels(picture, rect.left, rect.top));

        view.undo();
        assertTrue(view.insertPic(picture, true, rect.left, rect.top, 100, 100));
        view.clearSelected();
        assertEquals(1, nodeCount());
        // Noise compresses poorly as JPEG, so well over 1000 of the 10000 pixels change.
        assertTrue("JPEG-compressed", changedPixels(picture, rect.left, rect.top) > 1000);
    }
}
