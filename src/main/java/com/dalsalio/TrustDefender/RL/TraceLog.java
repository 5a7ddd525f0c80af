/*
 * Builds per-class log tags with a shared prefix and passes errors on to Android's log.
 */
package com.dalsalio.TrustDefender.RL;

import android.util.Log;

import javax.annotation.Nonnull;

/**
 * Log tags and error logging for the RL classes.
 */
public class TraceLog {
    private static final String PREFIX = "TD-";

    @Nonnull
    public static String getTag(@Nonnull final Class<?> cls) {
        // Example: ParamUtils.class gives the tag "TD-ParamUtils".
        return PREFIX + cls.getSimpleName();
    }

    public static void logError(final String tag, final String message, final Throwable e) {
        Log.e(tag, message, e);
    }
}
