/* Stand-in for Umeng share (not the real service): an image to share, by URL. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public enum CompressStyle {
        QUALITY
    }

    public CompressStyle compressStyle;

    public UMImage(Context context, String url) {
    }
}
