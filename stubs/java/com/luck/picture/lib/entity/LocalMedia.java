package com.luck.picture.lib.entity;

/** Stand-in for PictureSelector 2 (not served): one chosen file. */
public class LocalMedia {
    private final String path;
    private final String pictureType;
    private final long duration;

    public LocalMedia(String path, String pictureType, long duration) {
        this.path = path;
        this.pictureType = pictureType;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** This stand-in does not compress, so the compressed file is the file itself. */
    public String getCompressPath() {
        return path;
    }

    /** The mime type. */
    public String getPictureType() {
        return pictureType;
    }

    /** A video's length in milliseconds. */
    public long getDuration() {
        return duration;
    }
}
