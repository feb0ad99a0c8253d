/*
 * Checks that JsonUtils.fromJson gives null, rather than throwing, both for text that is not JSON
 * and for a JSON object where a list of StickerCategoryEntity is expected.
 */
package com.velvitra.utils;

import com.google.gson.reflect.TypeToken;
import com.velvitra.network.entity.StickerCategoryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.List;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    /**
     * The anonymous TypeToken subclass keeps the generic element type, which a plain List.class
     * would lose.
     */
    private static final Type CATEGORIES = new TypeToken<List<StickerCategoryEntity>>() {
    }.getType();

    @SuppressWarnings("unchecked")
    private static List<StickerCategoryEntity> parse(String json) {
        return (List<StickerCategoryEntity>) JsonUtils.fromJson(json, CATEGORIES);
    }

    @Test
    public void textThatIsNotJsonOfTheTypeGivesNull() {
        assertNull(parse("not json ["));
        assertNull(parse("{\"t\":1}"));
    }
}
