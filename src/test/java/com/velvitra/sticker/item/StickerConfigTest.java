/*
 * Writes a config.txt into the folder StoragePaths gives for a sticker named test, then parses it
 * with StickerConfig.load. It checks that items are read by type and that a config missing its
 * size or its items loads as null. Every load writes to the same file, so each one replaces the
 * config of the one before.
 */
package com.velvitra.sticker.item;

import com.velvitra.app.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StickerConfigTest {

    /**
     * The folder is created if needed, and the file is overwritten on each call before loading.
     */
    private static StickerConfig load(String json) throws Exception {
        File dir = new File(StoragePaths.getFilePath("test"));
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "config.txt"))) {
            out.write(json.getBytes());
        }
        return StickerConfig.load(null, dir.getPath(), false);
    }

    @Test
    public void itemsParseByTypeAndBadConfigsLoadNothing() throws Exception {
        // Size 100 and four items: a faceswap with indices and a rect, an item of type halo, and
        // two nose items with positions 3 and 7.
        StickerConfig config = load("{\"size\":100,\"itemList\":["
                + "{\"type\":\"faceswap\",\"path\":\"/face.png\",\"indices\":[1,2,3],\"rect_x\":10,"
                + "\"rect_y\":20,\"rect_width\":30,\"rect_height\":40,\"position\":2},"
                + "{\"type\":\"halo\",\"path\":\"/x.png\"},"
                + "{\"type\":\"nose\",\"path\":\"/a.png\",\"position\":3},"
                + "{\"type\":\"nose\",\"path\":\"/b.png\",\"position\":7}]}");
        FaceSwapItem faceSwap = config.getFaceSwap();
        assertArrayEquals(new int[]{1, 2, 3}, faceSwap.getIndices());
        assertEquals(10, faceSwap.getRectX(), 0);
        assertEquals(40, faceSwap.getRectHeight(), 0);
        // The faceswap's position 2 reads back as Anchor.Bottom.
        assertEquals(Anchor.Bottom, faceSwap.getPosition());
        // The last item of a type wins; an unknown position leaves it unpinned.
        assertEquals(StoragePaths.getFilePath("test") + "/b.png", config.getNose().getPath());
        assertEquals(Anchor.Undefine, config.getNose().getPosition());

        // No size: null, even with a valid item.
        assertNull(load("{\"itemList\":[{\"type\":\"nose\",\"path\":\"/a.png\"}]}"));
        // A size but an empty item list: also null.
        assertNull(load("{\"size\":100,\"itemList\":[]}"));
    }
}
