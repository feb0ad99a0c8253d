package com.velvitra.sticker.item;

/**
 * The screen edge a sticker item is pinned to, read from the config's "position" number; -1 and
 * unknown numbers leave the item unpinned.
 */
public enum Anchor {
    Undefine(-1), Top(0), Right(1), Bottom(2), Left(3);

    private final int value;

    Anchor(int value) {
        this.value = value;
    }

    public static Anchor fromValue(int value) {
        for (Anchor anchor : values()) {
            if (anchor.value == value) {
                return anchor;
            }
        }
        return Undefine;
    }
}
