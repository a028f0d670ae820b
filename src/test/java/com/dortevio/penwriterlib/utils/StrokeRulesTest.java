/*
 * Tests stroke rules under Robolectric. calcPath turns points, pressures and a width into a filled
 * outline. StrokeMaker collects touch samples, fills in zero pressures and caps the point count.
 * The Savitzky-Golay kernel smooths arrays of various lengths.
 */
package com.dortevio.penwriterlib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dortevio.penwriterlib.pen.PenPaint;

import org.junit.Test;

import java.util.Arrays;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StrokeRulesTest {

    /**
     * Builds the outline for the points and returns its bounding box, so the drawn width can be
     * read off as a height.
     */
    private static RectF bounds(float[] x, float[] y, float[] p, float width) {
        Path path = new Path();
        StrokeMaker.calcPath(path, x.length, x, y, p, width);
        RectF rect = new RectF();
        path.computeBounds(rect, true);
        return rect;
    }

    @Test
    public void outlineWidthFollowsPressureWithoutHoles() {
        float[] x = {10, 50, 90};
        float[] y = {50, 50, 50};
        // On a horizontal line the outline's height equals the drawn width: 20 at pressure 1 and
        // 10 at pressure 0.5.
        assertEquals(20, bounds(x, y, new float[] {1, 1, 1}, 20).height(), 0.1);
        assertEquals(10, bounds(x, y, new float[] {0.5F, 0.5F, 0.5F}, 20).height(), 0.1);
        // A single point becomes a dot of full width centred on it: 30 plus or minus 4.
        RectF dot = bounds(new float[] {30}, new float[] {30}, new float[] {1}, 8);
        assertEquals(new RectF(26, 26, 34, 34), dot);

        // a stroke that turns back over itself stays filled where its parts overlap
        float[] backX = {10, 40, 70, 40, 10};
        float[] backY = {50, 52, 50, 48, 50};
        Path path = new Path();
        StrokeMaker.calcPath(path, 5, backX, backY, new float[] {1, 0.6F, 1, 0.6F, 1}, 20);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(path, new Paint());
        // The stroke runs out and back over itself, and every sampled pixel along y 50 must be
        // fully opaque, so the overlap leaves no holes.
        for (int px = 12; px < 70; px += 4) {
            assertEquals("filled at " + px, 0xFF, bitmap.getPixel(px, 50) >>> 24);
        }
    }

    private static MotionEvent move(float x, float pressure) {
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, pressure, 1, 0, 1, 1, 0, 0);
    }

    @Test
    public void pointsAreCappedAndPressuresRepairedFromTheNearestOriginal() {
        StrokeMaker maker = new StrokeMaker();
        maker.setMaxPointCount(new PenPaint());
        maker.down(move(0, 0), 0, 4);
        MotionEvent event = move(1, 0);
        // addBatch turns the current sample into history and makes (2, 10) current, so move must
        // store x 1 before x 2.
        event.addBatch(0, 2, 10, 0.5F, 1, 0);
        maker.move(event, 0);
        assertEquals("historical point first", 1, maker.getPxs()[1], 0);
        assertEquals(2, maker.getPxs()[2], 0);
        maker.move(move(3, 0), 0);
        maker.move(move(4, 0), 0);
        maker.move(move(5, 0.9F), 0);
        // Only x 2 (0.5) and x 5 (0.9) have pressure; each zero takes the value of the nearest
        // such point. So x 0, x 1 and x 3 get 0.5, and x 4 gets 0.9.
        maker.recoverData();
        assertArrayEquals(new float[] {0.5F, 0.5F, 0.5F, 0.5F, 0.9F, 0.9F},
                Arrays.copyOf(maker.getPressures(), maker.getN()), 0);

        maker.setMaxPointCount(new PenPaint());
        maker.down(move(0, 0), 0, 4);
        maker.recoverData();
        assertEquals("no pressure anywhere", 1, maker.getPressures()[0], 0);
        MotionEvent longStroke = move(1, 1);
        // A single event with more samples than MAX_POINT_COUNT is stored only up to the cap.
        for (int i = 2; i < StrokeMaker.MAX_POINT_COUNT + 10; i++) {
            longStroke.addBatch(0, i, 10, 1, 1, 0);
        }
        maker.move(longStroke, 0);
        assertEquals(StrokeMaker.MAX_POINT_COUNT, maker.getN());
        maker.clearData();
        assertEquals(0, maker.getN());
    }

    @Test
    public void savitzkyGolayKeepsCurvesAndEndsAndSmoothsNoise() {
        float[] parabola = new float[20];
        float[] noisy = new float[20];
        float[] shortArray = {0, 9, 0, 9, 0};
        for (int i = 0; i < 20; i++) {
            // A quadratic fit reproduces a parabola exactly, while the ±10 series is noise. Five
            // values at each end are left as they are, so only indices 5 to 14 are checked.
            parabola[i] = 0.5F * i * i - 3 * i + 1;
            noisy[i] = i % 2 == 0 ? 10 : -10;
        }
        float[] expected = parabola.clone();
        LinearFilter.smooth(LinearFilter.Filter.KERNEL_SAVITZKY_GOLAY_11, parabola, noisy, shortArray);
        assertArrayEquals("a quadratic passes unchanged", expected, parabola, 1e-3F);
        assertArrayEquals(new float[] {10, -10, 10, -10, 10}, Arrays.copyOf(noisy, 5), 0);
        assertEquals(-10, noisy[19], 0);
        for (int i = 5; i < 15; i++) {
            assertTrue("smoothed at " + i, Math.abs(noisy[i]) < 3);
        }
        // An array of five, shorter than the kernel, is left unchanged.
        assertArrayEquals(new float[] {0, 9, 0, 9, 0}, shortArray, 0);
    }
}
