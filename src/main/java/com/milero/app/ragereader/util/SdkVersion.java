/*
 * Reports whether the device runs API level 19 (KitKat) or newer.
 */
package com.milero.app.ragereader.util;

import android.os.Build;

public class SdkVersion {
    public static boolean isKitKatOrNewer() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            return true;
        } else {
            return false;
        }
    }
}
