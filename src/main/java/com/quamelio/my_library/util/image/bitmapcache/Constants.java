/*
 * Shared settings for the bitmap cache: unused drawable recycle delay, debug switch and log tag.
 */
package com.quamelio.my_library.util.image.bitmapcache;

class Constants {
    final static int  UNUSED_DRAWABLE_RECYCLE_DELAY_MS = 2000;
    static boolean DEBUG = false;
    static String LOG_TAG = "BitmapCache";
}
