/*
 * Drives a CameraGLSurfaceView with synthetic horizontal drags and checks that each gesture moves
 * the static filter index one step, with a left drag going to the next filter and a right drag to
 * the previous one, wrapping at both ends. It watches three outputs: the positions reported to the
 * change listener, the current name in FilterFactory, and the private filter object that is
 * replaced on onDrawFrame.
 */
package com.velvitra.sticker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.camera.funny.face.R;
import com.velvitra.app.VelviTraApp;
import com.velvitra.render.FilterChangeListener;
import com.velvitra.render.filter.FilterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraGLSurfaceViewTest {

    /** A horizontal drag from one x to another in one gesture, moving in 50 px steps. */
    private static void swipe(CameraGLSurfaceView view, int fromX, int toX) {
        // Every event of a gesture reuses this one time as both down time and event time, so only
        // the x coordinate differs between events.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        int step = toX > fromX ? 50 : -50;
        // The start x is not sent again, so 600 to 0 sends 12 moves (550 down to 0) and 0 to 200
        // sends 4 (50 up to 200).
        for (int x = fromX + step; step > 0 ? x <= toX : x >= toX; x += step) {
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private static Object filterOf(CameraGLSurfaceView view) throws Exception {
        // Reads the view's private field named filter by reflection, so the test breaks if that
        // field is renamed.
        Field field = CameraGLSurfaceView.class.getDeclaredField("filter");
        field.setAccessible(true);
        return field.get(view);
    }

    @Test
    public void swipeSwitchesFilterOncePerGestureWrappingAroundTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] names = context.getResources().getStringArray(R.array.filter_name);
        CameraGLSurfaceView view = new CameraGLSurfaceView(context);
        view.setupGlView();
        final List<Integer> heard = new ArrayList<>();
        view.setFilterChangeListener(new FilterChangeListener() {
            @Override
            public void onFilterChanged(int position) {
                heard.add(position);
            }
        });
        // The index is static and shared, so it is set before the first gesture; starting at 1
        // needs at least three names for names[2].
        VelviTraApp.filterIndex = 1;

        // Leftwards goes to the next filter; a drag far past the threshold still switches once.
        swipe(view, 600, 0);
        assertEquals(names[2], FilterFactory.getName());
        // The switch waits for the GL thread, which runs it before its next frame.
        view.onDrawFrame(null);
        Object second = filterOf(view);
        // Rightwards goes back, and from the first filter on to the last.
        swipe(view, 0, 200);
        swipe(view, 0, 200);
        view.onDrawFrame(null);

        assertEquals(Arrays.asList(2, 1, 0), heard);
        assertEquals(0, VelviTraApp.filterIndex);
        assertEquals(names[0], FilterFactory.getName());
        // From index 0 a rightward drag wraps to the last position, names.length - 1, rather than
        // stopping.
        swipe(view, 0, 200);
        assertEquals(Arrays.asList(2, 1, 0, names.length - 1), heard);
        assertEquals(names[names.length - 1], FilterFactory.getName());
        view.onDrawFrame(null);
        assertNotSame(second, filterOf(view));
    }
}
