/*
 * Drives a PenWriterView end to end under Robolectric. It lays the view out in an activity and
 * feeds synthetic stylus strokes through the normal touch dispatch path. It then inserts a text
 * box and a bitmap, writes the page and a JPEG thumbnail to disk, and loads the file into a fresh
 * view. Both pages are reduced to text by describe, and comparing the two strings checks that node
 * types, bounds and order survive the round trip.
 */
package com.dortevio.penwriterlib.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.dortevio.penpicker.PenPickerService;
import com.dortevio.penwriterlib.PenWriterView;
import com.dortevio.penwriterlib.node.RootNode;
import com.dortevio.penwriterlib.node.common.AbsNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a note app does it: a PenWriterView in an Activity, the pen picker
 * stand-in registered, a few stylus strokes, a text box and a picture, the note saved as .pg
 * with its thumbnail under target/, then loaded into a second view.
 * Run: mvn -B test -Dtest=PenWriterExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PenWriterExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The pen picker service is registered before the view is built; the printed isConnect
        // value shows whether the view's proxy ended up connected.
        PenPickerService.register(activity.getApplication());
        PenWriterView view = new PenWriterView(activity);
        activity.setContentView(view);
        // Runs the main looper's queued work, such as layout, so the width and height printed
        // below are already set.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("view " + view.getWidth() + "x" + view.getHeight()
                + ", pen picker connected: " + view.getPenPickerProxy().isConnect());

        for (int i = 0; i < 3; i++) {
            float y = 60 + 60 * i;
            stylus(view, MotionEvent.ACTION_DOWN, 40, y);
            // Twenty-one move events per stroke; y + (x % 30) zigzags the line, e.g. x=50 adds 20,
            // x=60 adds 0, x=70 adds 10.
            for (int x = 50; x <= 250; x += 10) {
                stylus(view, MotionEvent.ACTION_MOVE, x, y + (x % 30));
            }
            stylus(view, MotionEvent.ACTION_UP, 250, y);
        }
        view.insertTextBox("Hello pen", 200, 80);
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        view.insertPic(picture);
        view.clearSelected();

        // The directory must exist before save and saveToBitmap open their output files.
        new File("target").mkdirs();
        String note = "target/example-note";
        System.out.println("saved " + note + ".pg: " + view.save(note)
                + ", thumbnail target/example-note.jpg: " + view.saveToBitmap("target/example-note.jpg", 90));

        PenWriterView loaded = new PenWriterView(activity);
        System.out.println("loaded: " + loaded.load(note));
        String written = describe(view.getPage().getRootNode());
        String back = describe(loaded.getPage().getRootNode());
        System.out.println("written:" + written + "\nloaded back:" + back + "\nsame nodes: " + written.equals(back));
    }

    /**
     * One line with the child count, then one per child with its class name and rect, in
     * child-array order, so equal strings mean the same sequence of nodes.
     */
    private static String describe(RootNode root) {
        StringBuilder text = new StringBuilder(" " + root.getChildCount() + " nodes");
        for (AbsNode node : root.getChildArr()) {
            text.append("\n  ").append(node.getClass().getSimpleName()).append(" ").append(node.getRect());
        }
        return text.toString();
    }

    private static void stylus(PenWriterView view, int action, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 0.8F;
        // Single-pointer event marked as a stylus both by tool type and by SOURCE_STYLUS, with
        // pressure 0.8 and zero down and event times.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the MotionEvent pool once the view has handled it.
        event.recycle();
    }
}
