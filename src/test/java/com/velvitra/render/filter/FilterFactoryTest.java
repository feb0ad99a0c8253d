/*
 * Checks that every filter name in the app's resources gets its own colour transform from
 * FilterFactory, and that there are as many icons and tips as names. A filter's transform is read
 * by reflection from GLFilter's colorMatrix and colorOffset fields and turned into one string.
 * Whether adding that string to a set succeeds then shows whether two filters differ.
 */
package com.velvitra.render.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.camera.funny.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    /**
     * Both arrays are printed together, so two filters count as the same only if both matrix and
     * offset match element by element.
     */
    private static String transformOf(GLFilter filter) throws Exception {
        Field matrix = GLFilter.class.getDeclaredField("colorMatrix");
        Field offset = GLFilter.class.getDeclaredField("colorOffset");
        matrix.setAccessible(true);
        offset.setAccessible(true);
        return Arrays.toString((float[]) matrix.get(filter)) + Arrays.toString((float[]) offset.get(filter));
    }

    /** A name the factory does not know would silently give the unchanged picture. */
    @Test
    public void everyListedFilterIsADifferentTransformWithAnIconAndATip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.filter_name);
        // The icons are a typed array, so their count comes through obtainTypedArray.
        assertEquals(names.length, res.obtainTypedArray(R.array.filter_icon).length());
        assertEquals(names.length, res.getStringArray(R.array.filter_tips_name).length);

        // The first filter is the unchanged picture, which an unknown name also gets.
        Set<String> transforms = new HashSet<>();
        transforms.add(transformOf(FilterFactory.createFilter(context, "no such filter")));
        // add returns false because names[0] yields the same transform as the unknown name.
        assertFalse(transforms.add(transformOf(FilterFactory.createFilter(context, names[0]))));
        for (int i = 1; i < names.length; i++) {
            // Each later name must add a new string, so no two listed filters share a transform,
            // and getName must then return the name just requested.
            assertTrue(names[i], transforms.add(transformOf(FilterFactory.createFilter(context, names[i]))));
            assertEquals(names[i], FilterFactory.getName());
        }
    }
}
