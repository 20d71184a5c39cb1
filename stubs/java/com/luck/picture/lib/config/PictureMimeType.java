package com.luck.picture.lib.config;

/** Stand-in for PictureSelector 2 (not served): media kinds. */
public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** The kind of a mime type: 1 image, 2 video, 3 audio, 0 anything else. */
    public static int pictureToVideo(String pictureType) {
        if (pictureType == null) {
            return 0;
        }
        return pictureType.startsWith("image") ? 1 : pictureType.startsWith("video") ? 2 : pictureType.startsWith("audio") ? 3 : 0;
    }
}
