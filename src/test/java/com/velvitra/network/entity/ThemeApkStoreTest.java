/*
 * Checks that ThemeApkStore parses a theme config JSON into banners, theme entries and
 * per-category sort lists, leaving out the app's own package everywhere. It also checks that
 * installed themes move to the end of a list, and that input that is not a full config leaves the
 * store unloaded. Each test builds a private store through the non-public constructor, so the
 * app-wide instance's state does not leak between tests.
 */
package com.velvitra.network.entity;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeApkStoreTest {

    /**
     * The app's own package; the config names it in every section to check that it is dropped each
     * time.
     */
    private static final String SELF = "com.camera.funny.face";

    /**
     * top feeds the banners and list the theme entries; sort l, r and c are the lists for
     * categories 0, 1 and 2. com.theme.gone has no theme entry.
     */
    private static final String CONFIG = "{\"top\":[{\"pkg\":\"" + SELF + "\"},{\"pkg\":\"com.theme.a\"}],"
            + "\"list\":[{\"pkg\":\"com.theme.a\",\"n\":\"A\",\"s\":4.5,\"si\":[{\"lock\":true,\"img\":\"i\","
            + "\"bigImg\":\"b\"}]},{\"pkg\":\"com.theme.b\",\"n\":\"B\"},{\"pkg\":\"" + SELF + "\",\"n\":\"Self\"}],"
            + "\"sort\":{\"l\":[\"com.theme.b\",\"" + SELF + "\",\"com.theme.gone\",\"com.theme.a\"],"
            + "\"r\":[\"com.theme.a\",\"" + SELF + "\"],\"c\":[\"" + SELF + "\"]}}";

    /** A store of its own: the app's one is shared by every test of the run. */
    private static ThemeApkStore newStore() throws Exception {
        // Reflection reaches the no-argument constructor, which is not public.
        Constructor<ThemeApkStore> constructor = ThemeApkStore.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static List<String> names(List<ThemeApkEntity> apks) {
        List<String> names = new ArrayList<>();
        for (ThemeApkEntity apk : apks) {
            names.add(apk.getN());
        }
        return names;
    }

    @Test
    public void theConfigFillsBannersThemesAndSortListsWithoutTheAppItself() throws Exception {
        ThemeApkStore store = newStore();
        store.load(CONFIG);

        assertTrue(store.isLoaded());
        assertEquals(1, store.getBanners().size());
        assertEquals("com.theme.a", store.getBanners().get(0).getPkg());
        ThemeApkEntity a = store.findByPackage("com.theme.a");
        // s is parsed as a float, and delta 0 demands exactly 4.5.
        assertEquals(4.5f, a.getS(), 0f);
        assertTrue(a.getSi().get(0).isLock());
        assertEquals("b", a.getSi().get(0).getBigImg());
        // sort lists name the themes in order; unknown packages are skipped
        assertEquals(names(store.getApksForCategory(0)), Arrays.asList("B", "A"));
        assertEquals(names(store.getApksForCategory(1)), Arrays.asList("A"));
        assertTrue(store.getApksForCategory(2).isEmpty());

        // installed themes go to the end
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.theme.b";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // Same store, no reload: installed state is checked on each call, so B, now installed,
        // falls behind A.
        assertEquals(names(store.getApksForCategory(0)), Arrays.asList("A", "B"));
    }

    @Test
    public void aConfigThatIsNotJsonFailsAndLoadsNothing() throws Exception {
        ThemeApkStore store = newStore();
        try {
            // An HTML error page is not JSON; load must throw and leave isLoaded false.
            store.load("<html>502</html>");
            fail();
        } catch (Exception expected) {
            assertFalse(store.isLoaded());
        }
        try {
            // Valid JSON holding only top also throws, and the store still reports not loaded.
            store.load("{\"top\":[]}");
            fail();
        } catch (Exception expected) {
            assertFalse(store.isLoaded());
        }
    }
}
