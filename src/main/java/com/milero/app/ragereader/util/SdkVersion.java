package com.milero.app.ragereader.util;

import android.os.Build;

public class SdkVersion {
    public static boolean isKitKatOrNewer() {
        // API level 19 is KitKat.
        if(android.os.Build.VERSION.SDK_INT >= 19){
            return true;
        } else {
            return false;
        }
    }
}
