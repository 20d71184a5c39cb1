package com.luck.picture.lib.config;

/** Stand-in for PictureSelector 2 (not served): the request code and selection modes. */
public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 100;
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
}
