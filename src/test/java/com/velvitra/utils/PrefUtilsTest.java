package com.velvitra.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    @Test
    public void eachTypeReadsItsDefaultUntilPutThenTheValue() {
        assertTrue(PrefUtils.get("key_show_red_dot", Boolean.valueOf(true)));
        assertEquals(0, PrefUtils.get("pref_result_quit_ad_count", 0));
        assertEquals(0L, PrefUtils.get("pref_result_quit_ad_time", 0L));
        assertEquals("", PrefUtils.get("key_sticker_category", ""));

        PrefUtils.put("key_show_red_dot", Boolean.valueOf(false));
        PrefUtils.put("pref_result_quit_ad_count", 2);
        PrefUtils.put("pref_result_quit_ad_time", 1500000000000L);
        PrefUtils.putString("key_sticker_category", "[]");

        assertFalse(PrefUtils.getBoolean("key_show_red_dot", true));
        assertEquals(2, PrefUtils.getInt("pref_result_quit_ad_count", 0));
        assertEquals(1500000000000L, PrefUtils.get("pref_result_quit_ad_time", 0L));
        assertEquals("[]", PrefUtils.getString("key_sticker_category", ""));
    }

    @Test
    public void aStringSetGrowsByAddsAndIsEmptyWhenAbsent() {
        assertTrue(PrefUtils.getStringSet("EGG_LAST_SHOW_TIME").isEmpty());

        PrefUtils.addToStringSet("EGG_LAST_SHOW_TIME", "1");
        PrefUtils.addToStringSet("EGG_LAST_SHOW_TIME", "2");
        PrefUtils.addToStringSet("EGG_LAST_SHOW_TIME", "1");
        Set<String> read = PrefUtils.getStringSet("EGG_LAST_SHOW_TIME");
        read.remove("1");

        assertEquals(new HashSet<>(Arrays.asList("1", "2")), PrefUtils.getStringSet("EGG_LAST_SHOW_TIME"));
    }
}
