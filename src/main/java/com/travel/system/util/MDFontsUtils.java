package com.travel.system.util;

import android.graphics.Typeface;
import android.widget.TextView;

public class MDFontsUtils {
    private static Typeface octicons;

    /** Sets the icon font, whose glyphs are the codes in MDFonts, on each view. */
    public static void setOcticons(TextView... textViews) {
        for (TextView textView : textViews) {
            if (octicons == null) {
                octicons = Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/iconfont.ttf");
            }
            textView.setTypeface(octicons);
        }
    }
}
