/*
 * Checks SplashActivity's title animation and its hand-off to MainActivity, and the frame-driven
 * shapes that MyView draws as MainActivity's background. MyView's state is read and set through
 * reflection: its shape arrays, and the static frame and direzioneAnimazione. setFrame writes
 * these before a draw to pick the case under test.
 */
package com.torvizo.cachecleaner;

import static com.torvizo.cachecleaner.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import callbacks.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The splash screen's title animation and MainActivity's animated background.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void theTitleIsAnimatedAndThenTheMainScreenOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LinearLayoutCompat letters = splash.findViewById(R.id.splashContainerX);
        FrameLayout imageFrame = splash.findViewById(R.id.splashContainerY);
        // Right after setup no letter has been added; the letters appear while the looper runs up
        // to the start of MainActivity.
        assertEquals(0, letters.getChildCount());
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // By then there is one child per character of app_name, spaces included; the first child
        // of the image frame is hidden and the splash is finishing.
        assertEquals(splash.getString(R.string.app_name).length(), letters.getChildCount());
        assertEquals(View.GONE, imageFrame.getChildAt(0).getVisibility());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachLetterFadesIn300msAfterThePreviousAndASpaceTakesNoSlot() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Called directly so that the letters exist without running the looper.
        SplashActivity.runAnimateTitle(splash);
        LinearLayoutCompat letters = splash.findViewById(R.id.splashContainerX);
        String title = splash.getString(R.string.app_name);
        int slot = 0;
        for (int i = 0; i < title.length(); i++) {
            if (title.charAt(i) == ' ') {
                assertNull(letters.getChildAt(i).getAnimation());
            } else {
                // slot moves on only for non-space characters, so a title "Ab C" would give
                // offsets of 0, 300 and 600 ms, and the space would get no animation.
                assertEquals(300L * slot++, letters.getChildAt(i).getAnimation().getStartOffset());
            }
        }
        // Makes sure the space branch above was exercised.
        assertTrue(title.contains(" "));
    }

    /**
     * Reads a declared MyView field by name; owner is null for a static field.
     */
    private static Object field(String name, Object owner) throws Exception {
        Field field = MyView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Both fields are written with a null owner, since they are statics shared by every MyView.
     */
    private static void setFrame(int frame, int direction) throws Exception {
        Field f = MyView.class.getDeclaredField("frame");
        f.setAccessible(true);
        f.setInt(null, frame);
        f = MyView.class.getDeclaredField("direzioneAnimazione");
        f.setAccessible(true);
        f.setInt(null, direction);
    }

    @Test
    public void theBackgroundShapesAreRedrawnEvery100msAndTheFrameBounces() throws Exception {
        MyView view = new MyView(Robolectric.buildActivity(MainActivity.class).get());
        // The expected shape colour 0x7090FF is this background with 0x50 added to each channel,
        // the blue one capped at 0xFF.
        view.setBackgroundColor(Color.rgb(0x20, 0x40, 0xE0));
        view.layout(0, 0, 1000, 2000);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888));
        // From frame 1596 rising, one draw moves it to 1600 and turns the direction to -1, and the
        // next draw goes back to 1596. From 4 falling it reaches 0 and turns to 1, so the frame
        // bounces between 0 and 1600 in steps of 4.
        setFrame(1596, 1);
        long before = SystemClock.uptimeMillis();
        view.draw(canvas);
        long after = SystemClock.uptimeMillis();
        // 6 rectangles, 6 ovals and 6 triangles, placed from the size, in the lightened colour
        for (String kind : new String[]{"quadrati", "cerchi", "triangoli"}) {
            Shape[] shapes = (Shape[]) field(kind, view);
            assertEquals(6, shapes.length);
            for (Shape shape : shapes) {
                // Positions are set from the view's size: non-zero and within plus or minus the
                // width.
                assertTrue(shape.x1 != 0 && shape.x1 > -1000 && shape.x1 < 1000);
                assertEquals(Color.rgb(0x70, 0x90, 0xFF), shape.paint.getColor() | 0xFF000000);
                // Each alpha is worked out from the frame before the step (1596) and clamped to
                // 0..255.
                int alpha = (int) (shape.alpha + shape.alphaSpeed * 1596);
                assertEquals(Math.max(0, Math.min(255, alpha)), shape.paint.getAlpha());
            }
        }
        assertEquals(1600, field("frame", null));
        assertEquals(-1, field("direzioneAnimazione", null));
        // the next redraw is posted 100 ms after this one
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        // Bounded by the clock read before and after the draw, because the post time is taken
        // somewhere inside it.
        assertTrue(next >= before + 100 && next <= after + 100);
        view.draw(canvas);
        assertEquals(1596, field("frame", null));
        setFrame(4, -1);
        view.draw(canvas);
        assertEquals(0, field("frame", null));
        assertEquals(1, field("direzioneAnimazione", null));
    }
}
