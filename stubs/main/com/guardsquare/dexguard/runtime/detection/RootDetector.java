// Stand-in for DexGuard's runtime root detection, which can't be had here: a plain check of
// Android's usual root signs (su binaries in the usual paths, a test-keys build, the Superuser app).
package com.guardsquare.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;
import java.io.File;

public final class RootDetector {
    private static final String[] SIGNS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
        "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
        "/system/app/Superuser.apk"
    };

    private RootDetector() {
    }

    /**
     * Returns okValue when no root sign is found; otherwise okValue plus the number of signs found.
     */
    public static int isDeviceRooted(Context context, int okValue) {
        // The context is unused; a test-keys build and each existing path add one, so test-keys
        // plus /sbin/su returns okValue + 2.
        int signs = Build.TAGS != null && Build.TAGS.contains("test-keys") ? 1 : 0;
        for (String path : SIGNS) {
            if (new File(path).exists()) {
                signs++;
            }
        }
        return okValue + signs;
    }
}
