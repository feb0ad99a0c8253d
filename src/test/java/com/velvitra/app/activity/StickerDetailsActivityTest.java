/*
 * A Robolectric test for StickerDetailsActivity. It loads a one-theme JSON config into the
 * ThemeApkStore singleton and opens the activity through its static start helper, using the intent
 * that helper fires. It then checks the header texts, the order and lock marks of the stickers,
 * the loading spinner, the toast for a locked sticker, and how the install button behaves before
 * and after the package is installed. The @After method empties the singleton's theme map, so the
 * loaded theme does not carry over into other tests.
 */
package com.velvitra.app.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.camera.funny.face.R;
import com.velvitra.app.adapter.BaseRecyclerAdapter;
import com.velvitra.network.entity.ThemeApkEntity;
import com.velvitra.network.entity.ThemeApkStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerDetailsActivityTest {

    /**
     * One theme with score 4.56 and three stickers, the middle one locked. Every image path points
     * at a bundled asset, so nothing is fetched over the network.
     */
    private static final String CONFIG = "{\"top\":[],\"sort\":{\"l\":[\"com.theme.cats\"],\"r\":[],\"c\":[]},"
            + "\"list\":[{\"pkg\":\"com.theme.cats\",\"n\":\"Cats\",\"d\":\"Cat ears and whiskers\",\"s\":4.56,"
            + "\"defaultImg\":true,\"si\":["
            + "{\"lock\":false,\"img\":\"file:///android_asset/ad/0.jpg\",\"bigImg\":\"file:///android_asset/ad/1.jpg\"},"
            + "{\"lock\":true,\"img\":\"file:///android_asset/ad/2.jpg\",\"bigImg\":\"file:///android_asset/ad/3.jpg\"},"
            + "{\"lock\":false,\"img\":\"file:///android_asset/ad/4.jpg\",\"bigImg\":\"file:///android_asset/ad/5.jpg\"}]}]}";

    @Test
    public void showsAThemeAppPreviewsItsStickersAndInstallsOrOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        ThemeApkStore.getInstance().load(CONFIG);
        // Robolectric only records the launch intent, so the test reads it back and builds the
        // activity from it.
        StickerDetailsActivity.start(app, ThemeApkStore.getInstance().findByPackage("com.theme.cats"), "StickerMenu");
        Intent intent = shadowApp.getNextStartedActivity();
        StickerDetailsActivity activity = Robolectric.buildActivity(StickerDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Cats", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Cat ears and whiskers", ((TextView) activity.findViewById(R.id.txt_detail)).getText().toString());
        // The score is shown to one decimal place, so 4.56 becomes "4.6".
        assertEquals("4.6", ((TextView) activity.findViewById(R.id.txt_score)).getText().toString());

        // Locked stickers go last and carry their lock mark.
        RecyclerView icons = (RecyclerView) activity.findViewById(R.id.icon_rv);
        List<ThemeApkEntity.StickerIcon> items = ((BaseRecyclerAdapter) icons.getAdapter()).getItems();
        // The locked sticker, second in the config, is moved to the end, which gives the order
        // unlocked, unlocked, locked.
        assertFalse(items.get(0).isLock());
        assertFalse(items.get(1).isLock());
        assertTrue(items.get(2).isLock());
        // Unlocked cells hide the lock mark with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, icons.getChildAt(0).findViewById(R.id.img_icon_tips).getVisibility());
        assertEquals(View.VISIBLE, icons.getChildAt(2).findViewById(R.id.img_icon_tips).getVisibility());
        // A laid-out cell bound again, its icon in memory, ends its spinner.
        View loading = icons.getChildAt(0).findViewById(R.id.img_loading);
        // Waits for the icon to load off the main thread: up to 200 polls of 20 ms, about 4
        // seconds. Each poll drains the looper so the load result is delivered.
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Binding the laid-out cell again while its icon is in memory must leave the spinner
        // INVISIBLE.
        icons.getAdapter().bindViewHolder(icons.getChildViewHolder(icons.getChildAt(0)), 0);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        // Tapping a locked sticker shows the enjoy_apk toast with the theme's name.
        icons.getChildAt(2).findViewById(R.id.img_icon).performClick();
        assertEquals(activity.getString(R.string.enjoy_apk, "Cats"), ShadowToast.getTextOfLatestToast());

        // Not installed: its market page.
        activity.findViewById(R.id.btn_install).performClick();
        Intent market = shadowApp.getNextStartedActivity();
        // With the package absent, the button opens its market page, which carries a referrer
        // query parameter.
        assertTrue(market.getDataString().startsWith("market://details?id=com.theme.cats&referrer="));
        shadowOf(Looper.getMainLooper()).idle();

        // Installed: the app itself.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.theme.cats";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName("com.theme.cats", "com.theme.cats.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        activity.findViewById(R.id.btn_install).performClick();
        assertEquals(launcher, shadowApp.getNextStartedActivity().getComponent());
        // ButterKnife takes clicks again after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forgetThemes() throws Exception {
        // themeApks is private, so it is reached through reflection and cleared in place on the
        // shared instance.
        Field themes = ThemeApkStore.class.getDeclaredField("themeApks");
        themes.setAccessible(true);
        ((Map<?, ?>) themes.get(ThemeApkStore.getInstance())).clear();
    }
}
