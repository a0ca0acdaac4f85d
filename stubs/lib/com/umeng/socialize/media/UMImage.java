// Stand-in for Umeng share's UMImage (com.umeng.socialize.media): an image attached to a share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {
    private final Context context;
    private final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    /** The image, or null when it cannot be decoded. */
    public Bitmap toBitmap() {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
