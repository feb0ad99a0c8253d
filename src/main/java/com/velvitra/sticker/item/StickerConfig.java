/*
 * Turns a sticker pack's config.txt JSON into one object holding at most one item per part type,
 * plus the pack's size and where its files live. load reads the text through AppUtils.readText and
 * takes "size". It then walks "itemList" and, by each entry's "type" string, builds the matching
 * item class and stores it in its field. The stored path is root, while each item is built with
 * path as the prefix of its own file path. load returns either a config built from the whole item
 * list or null.
 */
package com.velvitra.sticker.item;

import com.velvitra.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerConfig {
    private int referenceWidth;
    private int size;
    private String path;
    /**
     * Defaults to true, but load sets it from its argument on every config it returns.
     */
    private boolean fromAssets = true;
    /**
     * Each part field below holds the last entry of its type in itemList, or null when the list
     * has none.
     */
    private BackgroundItem bg;
    private ForegroundItem fg;
    private CrownItem crown;
    private HeadItem head;
    private EarLeftItem earLeft;
    private EarRightItem earRight;
    private EyeItem eye;
    private EyeLeftItem eyeLeft;
    private EyeRightItem eyeRight;
    private CheekItem cheek;
    private NoseItem nose;
    private ClothItem cloth;
    private HandItem hand;
    private MouthItem mouth;
    private MustacheItem mustache;
    private FaceSwapItem faceSwap;
    private MaskItem mask;
    private AudioInfo music;
    private SegmentItem segment;

    // Returns null when the config cannot be read or parsed, or lists no items.
    public static StickerConfig load(String root,String path,boolean fromAssets){
        // result is assigned only after the loop finishes, so an exception on any entry discards
        // the items parsed before it and load returns null.
        StickerConfig result = null;
        StickerConfig config = new StickerConfig();
        // The config file sits in path's folder: path "stickers/cat" reads
        // "stickers/cat/config.txt", located through root and fromAssets, and a null result skips
        // parsing.
        String configData = AppUtils.readText(root,path+"/config.txt",fromAssets);
        if(configData != null){
            try {
                // Set before parsing so the flag matches how config.txt was read.
                config.setFromAssets(fromAssets);
                // The config keeps root as its path, not path; path only prefixes the item files.
                config.setPath(root);
                // JSONObject's constructor throws on text that is not a JSON object, such as a
                // bare array, which sends load to the catch.
                JSONObject jsonObject = new JSONObject(configData);
                // getInt throws when "size" is missing or not numeric, which lands in the catch
                // and yields null.
                config.setSize(jsonObject.getInt("size"));
                // getJSONArray throws when "itemList" is missing or is not an array, which also
                // ends in null.
                JSONArray itemListArray = jsonObject.getJSONArray("itemList");
                // An empty itemList leaves result null even though size parsed.
                if(itemListArray != null && itemListArray.length() != 0){
                    for (int i = 0; i < itemListArray.length(); i++) {
                        JSONObject itemObject = itemListArray.getJSONObject(i);
                        // getString throws when an entry has no "type", failing the whole load,
                        // and a type with no case, such as "EYE" in upper case, is skipped. A
                        // repeated type replaces the earlier item, so with two "eye" entries the
                        // second is kept.
                        switch (itemObject.getString("type")) {
                            case "head":
                                // Each item receives path, which StickerItem prepends to the
                                // entry's own "path" value.
                                config.setHead(new HeadItem(path,itemObject));
                                break;
                            case "mouth":
                                config.setMouth(new MouthItem(path,itemObject));
                                break;
                            case "nose":
                                config.setNose(new NoseItem(path,itemObject));
                                break;
                            case "mustache":
                                config.setMustache(new MustacheItem(path,itemObject));
                                break;
                            case "eye":
                                config.setEye(new EyeItem(path,itemObject));
                                break;
                            case "cheek":
                                config.setCheek(new CheekItem(path,itemObject));
                                break;
                            case "eye_left":
                                config.setEyeLeft(new EyeLeftItem(path,itemObject));
                                break;
                            case "eye_right":
                                config.setEyeRight(new EyeRightItem(path,itemObject));
                                break;
                            // Type strings for paired parts use underscores: "eye_left",
                            // "eye_right", "ear_left" and "ear_right".
                            case "ear_left":
                                config.setEarLeft(new EarLeftItem(path,itemObject));
                                break;
                            case "ear_right":
                                config.setEarRight(new EarRightItem(path,itemObject));
                                break;
                            case "crown":
                                config.setCrown(new CrownItem(path,itemObject));
                                break;
                            case "cloth":
                                config.setCloth(new ClothItem(path,itemObject));
                                break;
                            case "hand":
                                config.setHand(new HandItem(path,itemObject));
                                break;
                            case "bg":
                                config.setBg(new BackgroundItem(path,itemObject));
                                break;
                            case "fg":
                                config.setFg(new ForegroundItem(path,itemObject));
                                break;
                            case "mask":
                                config.setMask(new MaskItem(path,itemObject));
                                break;
                            // Type strings and fields differ in places: "faceswap" fills faceSwap,
                            // "music" fills music with an AudioInfo, and "sgmt" fills segment.
                            case "faceswap":
                                config.setFaceSwap(new FaceSwapItem(path,itemObject));
                                break;
                            case "music":
                                config.setMusic(new AudioInfo(path, itemObject));
                                break;
                            case "sgmt":
                                config.setSegment(new SegmentItem(path,itemObject));
                                break;
                        }
                    }
                    result = config;
                }
            } catch (Exception e) {
                // Parse failures are only logged, so the caller sees null, just as for an
                // unreadable file.
                e.printStackTrace();
            }
        }
        return result;
    }

    public BackgroundItem getBg() {
        return bg;
    }

    public void setBg(BackgroundItem bg) {
        this.bg = bg;
    }

    public ForegroundItem getFg() {
        return fg;
    }

    public void setFg(ForegroundItem fg) {
        this.fg = fg;
    }

    public CrownItem getCrown() {
        return crown;
    }

    public void setCrown(CrownItem crown) {
        this.crown = crown;
    }

    public HeadItem getHead() {
        return head;
    }

    public void setHead(HeadItem head) {
        this.head = head;
    }

    public EyeLeftItem getEyeLeft() {
        return eyeLeft;
    }

    public void setEyeLeft(EyeLeftItem eyeLeft) {
        this.eyeLeft = eyeLeft;
    }

    public EyeRightItem getEyeRight() {
        return eyeRight;
    }

    public void setEyeRight(EyeRightItem eyeRight) {
        this.eyeRight = eyeRight;
    }

    public EyeItem getEye() {
        return eye;
    }

    public void setEye(EyeItem eye) {
        this.eye = eye;
    }

    public CheekItem getCheek() {
        return cheek;
    }

    public void setCheek(CheekItem cheek) {
        this.cheek = cheek;
    }

    public NoseItem getNose() {
        return nose;
    }

    public void setNose(NoseItem nose) {
        this.nose = nose;
    }

    public ClothItem getCloth() {
        return cloth;
    }

    public void setCloth(ClothItem cloth) {
        this.cloth = cloth;
    }

    public EarLeftItem getEarLeft() {
        return earLeft;
    }

    public void setEarLeft(EarLeftItem earLeft) {
        this.earLeft = earLeft;
    }

    public EarRightItem getEarRight() {
        return earRight;
    }

    public void setEarRight(EarRightItem earRight) {
        this.earRight = earRight;
    }

    public HandItem getHand() {
        return hand;
    }

    public void setHand(HandItem hand) {
        this.hand = hand;
    }

    public FaceSwapItem getFaceSwap() {
        return faceSwap;
    }

    public void setFaceSwap(FaceSwapItem faceSwap) {
        this.faceSwap = faceSwap;
    }

    public MaskItem getMask() {
        return mask;
    }

    public void setMask(MaskItem mask) {
        this.mask = mask;
    }

    public MouthItem getMouth() {
        return mouth;
    }

    public void setMouth(MouthItem mouth) {
        this.mouth = mouth;
    }

    public MustacheItem getMustache() {
        return mustache;
    }

    public void setMustache(MustacheItem mustache) {
        this.mustache = mustache;
    }

    public AudioInfo getMusic() {
        return music;
    }

    public void setMusic(AudioInfo music) {
        this.music = music;
    }

    public int getReferenceWidth() {
        return referenceWidth;
    }

    /**
     * Returns this so calls can be chained; referenceWidth is never read from the config file in
     * load.
     */
    public StickerConfig setReferenceWidth(int referenceWidth) {
        this.referenceWidth = referenceWidth;
        return this;
    }

    /**
     * Holds the "size" value from config.txt, and is 0 on a config built without load.
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns this like setReferenceWidth; load calls it with the parsed "size" and ignores the
     * return value.
     */
    public StickerConfig setSize(int size) {
        this.size = size;
        return this;
    }

    public boolean isFromAssets() {
        return fromAssets;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public SegmentItem getSegment() {
        return segment;
    }

    public void setSegment(SegmentItem segment) {
        this.segment = segment;
    }
}
