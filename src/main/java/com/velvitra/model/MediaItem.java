package com.velvitra.model;

/**
 * One cell of the album: type 0 empty album, 1 video, 2 photo, 3 ad. Saved files are named by the
 * time they were taken, so the natural order (path, descending) lists the newest first.
 */
public class MediaItem implements Comparable<MediaItem> {

    private int type;
    private String path;
    private long duration;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Milliseconds, for a video. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int compareTo(MediaItem other) {
        return other.path.compareTo(path);
    }
}
