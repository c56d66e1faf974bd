// Stand-in for the Umeng share SDK 6.x (not served): an image of a shared item, from a resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final int resId;

    /**
     * The context is ignored here, while the SDK uses it to load the image.
     */
    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
