/*
 * Two stateless helpers: a null-or-empty test and UTF-8 form encoding.
 */
package com.dalsalio.TrustDefender.RL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Checks and encoding for tracking parameter values.
 */
public class ParamUtils {
    public static boolean isNonEmpty(@Nullable final String value) {
        // Null and the empty string both give false; a string of spaces gives true.
        return value != null && !value.isEmpty();
    }

    /**
     * URL-encodes {@code value} as UTF-8 for a query string.
     */
    @Nonnull
    public static String urlEncode(@Nonnull final String value) {
        try {
            // Form encoding: "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
