/*
 * Isolates setting inBitmap, a field added in API 11, so decoding can reuse an existing bitmap.
 */
package com.quamelio.my_library.util.image.bitmapcache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

@TargetApi(11)
class SDK11 {
    static void addInBitmapOption(BitmapFactory.Options options, Bitmap inBitmap) {
        options.inBitmap = inBitmap;
    }
}
