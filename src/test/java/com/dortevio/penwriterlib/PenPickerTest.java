/*
 * Drives the view through the pen picker service: binding on attach, taking the picked pen when
 * the window gains focus and on each later pick, hiding and re-showing the picker button with
 * setPenPickable, opening and closing the panel, and unbinding on detach. A second test shows that
 * without a registered service the view still writes with its default pen.
 */
package com.dortevio.penwriterlib;

import android.graphics.Color;

import com.dortevio.penpicker.PenPickerService;
import com.dortevio.penwriterlib.node.StrokeNode;
import com.dortevio.penwriterlib.pen.common.IPenEffect;
import com.dortevio.penwriterlib.pen.common.IPenStyle;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PenPickerTest extends PenWriterTestBase {

    @Test
    public void viewFollowsThePenPickerService() {
        // Registered before the view exists, so the view finds the service when it attaches.
        PenPickerService picker = PenPickerService.register(activity.getApplication());
        // Picked before the view exists; the view must take this pen once it connects.
        picker.pickPen(IPenStyle.PENCIL, IPenEffect.ID_NONE, 10, Color.BLUE);
        view = new PenWriterView(activity);
        activity.setContentView(view);
        idle();
        assertTrue("bound when attached", view.getPenPickerProxy().isConnect());

        view.onWindowFocusChanged(true);
        // The pen is taken and the button shown only after the focus change and 200 ms of queued
        // work.
        idleFor(200);
        assertTrue(picker.isButtonShown());
        assertEquals(IPenStyle.PENCIL, view.getPen().getPenStyleId());
        assertEquals(Color.BLUE, view.getPen().getColor());

        picker.pickPen(IPenStyle.OIL_PEN, IPenEffect.ID_SHADOW, 30, Color.GREEN);
        idle();
        // While bound, a new pick reaches the view after the main looper runs.
        assertEquals(IPenStyle.OIL_PEN, view.getPen().getPenStyleId());
        assertEquals(30, view.getPen().getPenThickness(), 1e-3);
        drag(STYLUS, 40, 100, 200, 100);
        StrokeNode stroke = (StrokeNode) view.getPage().getRootNode().getNode(0);
        assertEquals(Color.GREEN, stroke.getColor());
        // The stroke records the colour and effect of the picked pen, not the view's earlier ones.
        assertEquals(IPenEffect.ID_SHADOW, stroke.getPenEffectId());

        view.setPenPickable(false);
        idle();
        assertFalse(picker.isButtonShown());
        // A local colour set while the view is not pickable is overridden when picking is turned
        // back on.
        view.setPenColor(Color.BLACK);
        view.setPenPickable(true);
        idle();
        assertTrue(picker.isButtonShown());
        assertEquals("the picker's pen taken again", Color.GREEN, view.getPen().getColor());

        view.showPenPicker();
        idle();
        assertTrue(picker.isPanelShown());
        view.dismissPenPicker();
        idle();
        assertFalse(picker.isPanelShown());
        view.togglePenPicker();
        idle();
        assertTrue(picker.isPanelShown());

        // Replacing the content view detaches the old view, which must unbind and hide both button
        // and panel.
        activity.setContentView(new PenWriterView(activity));
        idle();
        assertFalse("unbound when detached", view.getPenPickerProxy().isConnect());
        assertFalse(picker.isButtonShown() || picker.isPanelShown());
    }

    @Test
    public void withoutTheServiceTheViewStillWrites() {
        // No service was registered in this test, so the proxy never connects.
        assertFalse(view.getPenPickerProxy().isConnect());
        view.onWindowFocusChanged(true);
        view.showPenPicker();
        view.setPenPickable(false);
        view.setPenPickable(true);
        // None of the picker calls may throw or block writing, and the pen stays at its default
        // black.
        idleFor(200);
        drag(STYLUS, 40, 100, 200, 100);
        assertEquals(1, nodeCount());
        assertEquals(Color.BLACK, view.getPen().getColor());
    }
}
