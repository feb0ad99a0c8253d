package com.velvitra.utils;

import com.google.gson.reflect.TypeToken;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    private static final Type CATEGORIES = new TypeToken<List<StickerCategoryEntity>>() {
    }.getType();

    @SuppressWarnings("unchecked")
    private static List<StickerCategoryEntity> parse(String json) {
        return (List<StickerCategoryEntity>) JsonUtils.fromJson(json, CATEGORIES);
    }

    @Test
    public void categoriesParseByTheirJsonKeysAndSurviveTheCache() {
        String json = "[{\"t\":1,\"n\":\"Cats\",\"ic\":\"http://h/c.png\",\"d\":[{\"n\":\"cat\","
                + "\"ic\":\"http://h/cat.png\",\"dl\":\"http://h/cat.zip\",\"md5\":\"ab12\","
                + "\"v\":\"3,\",\"fileName\":\"cat\"}]},{\"t\":2,\"pkg\":\"com.theme.pack\",\"n\":\"Pack\"}]";
        // VelviTraApp caches the list with toJson; MainActivity reads it back with fromJson.
        List<StickerCategoryEntity> list = parse(JsonUtils.toJson(parse(json)));

        assertEquals(2, list.size());
        assertEquals(1, list.get(0).getT());
        StickerDetailEntity sticker = list.get(0).getD().get(0);
        assertEquals("http://h/cat.zip", sticker.getDl());
        assertEquals("ab12", sticker.getMd5());
        assertEquals("3,", sticker.getV());
        assertEquals("cat", sticker.getFileName());
        // A parsed sticker starts as not downloaded (1), the state the grid's click handles first.
        assertEquals(1, sticker.getDownStatus());
        assertEquals("com.theme.pack", list.get(1).getPkg());
        assertNull(list.get(1).getD());
    }

    @Test
    public void textThatIsNotJsonOfTheTypeGivesNull() {
        assertNull(parse("not json ["));
        assertNull(parse("{\"t\":1}"));
    }
}
