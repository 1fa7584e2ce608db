/*
 * Plain mutable holder that bundles a context, bitmap, URI, completion callback, icon size and
 * integer result for one save job.
 */
package com.zx.xrsa.thirdLib.way.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class SaveImageInBackgroundData {
    public Context context;
    public Bitmap image;
    public Uri imageUri;
    public Runnable finisher;
    public int iconSize;
    public int result;
}
