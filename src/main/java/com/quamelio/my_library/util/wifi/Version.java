/*
 * Works out the device's API level once, at class load, and keeps it in SDK.
 */
package com.quamelio.my_library.util.wifi;

import android.os.Build;

import com.quamelio.my_library.util.Logger;

public class Version {
    public static final int SDK = get();

    private static int get() {
        int sdk;

        Class<Build.VERSION> version = Build.VERSION.class;

        try {
            // Where SDK_INT is missing, the older string field SDK is parsed instead.
            sdk = version.getField("SDK_INT").getInt(null);
        }
        catch (NoSuchFieldException e) {
            sdk = Integer.valueOf(Build.VERSION.SDK);
        }
        catch (Exception e) {
            // Any other failure is rethrown, which fails class initialization.
            Logger.e("Version.get()", e.toString());
            throw new RuntimeException(e);
        }

        return sdk;
    }
}
