package com.velvitra.utils;

/**
 * Which of the app's screens promoted a package, as the trackers stored it when the user went to
 * get it.
 */
public class ChannelResolver {

    public static final String KEY_PREFIX = "key_channel_";

    private static final ChannelResolver instance = new ChannelResolver();

    public static ChannelResolver getInstance() {
        return instance;
    }

    /**
     * "" when the app did not promote the package.
     */
    public String resolveChannel(String pkg) {
        return PrefUtils.getString(KEY_PREFIX + pkg, "");
    }
}
