/*
 * Collects string parameters in a HashMap and serialises them as an &-joined key=value query
 * string, optionally gzip-compressed. The put helpers drop values that ParamUtils.isNonEmpty
 * rejects, optionally lower-case them, and can record a per-key length limit. toQueryString
 * truncates each value, either to its own key limit or to the shared maxValueLength, before
 * URL-encoding it. Entries added through the inherited put or putAll bypass this filtering,
 * although toQueryString still skips null and empty values.
 */
package com.dalsalio.TrustDefender.RL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TrackingParams extends HashMap<String,String> {
    private static final String LOG_TAG = TraceLog.getTag(TrackingParams.class);
    /**
     * Shared truncation limit for keys that have no entry in maxLengths; 0 turns it off.
     */
    private int maxValueLength = 0;

    @Nonnull
    private final HashMap<String,Integer> maxLengths = new HashMap<>();

    /**
     * Closing the GZIP stream in try-with-resources writes the gzip trailer before the bytes are
     * read out. String.getBytes uses the platform default charset.
     */
    private static byte[] compress(@Nonnull final String str) throws IOException {
        final ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream(str.length());
        try (GZIPOutputStream gzipOS = new GZIPOutputStream(byteArrayOS)) {
            gzipOS.write(str.getBytes());
        }
        return byteArrayOS.toByteArray();
    }

    public byte[] toCompressedBytes() {
        byte[] bytes = null;
        final String s = toQueryString();
        try {
            bytes = compress(s);
        } catch (IOException e) {
            TraceLog.logError(LOG_TAG, "Cannot compress!", e);
        }
        // If compression fails, the uncompressed query string bytes are returned instead, so a
        // caller can't tell from the result which form it got.
        return bytes == null ? s.getBytes() : bytes;
    }

    @Nonnull
    public TrackingParams putWithMaxLength(final String key, @Nullable final String value,final Integer maxLength) {
        // The limit is recorded even when the value is dropped as empty, so it applies to any
        // value later stored under the key.
        maxLengths.put(key,maxLength);
        putValue(key,value,false);
        return this;
    }

    public Integer getMaxLength(final String key) {
        return maxLengths.get(key);
    }

    public void setMaxValueLength(int maxValueLength) {
        this.maxValueLength = maxValueLength;
    }

    public int getMaxValueLength() {
        return maxValueLength;
    }

    @Nonnull
    public TrackingParams putValue(final String key, @Nullable final String value, final boolean lowerCase) {
        String updatedValue;
        if (lowerCase && ParamUtils.isNonEmpty(value)) {
            updatedValue = value.toLowerCase(Locale.US);
        } else if (ParamUtils.isNonEmpty(value)) {
            updatedValue = value;
        } else {
            // Empty or null values leave any existing entry for the key unchanged; they are never
            // stored.
            return this;
        }
        put(key,updatedValue);
        return this;
    }

    @Nonnull
    public TrackingParams putIfNotEmpty(final String key, @Nullable final String value) {
        return putValue(key, value,false);
    }

    @Nonnull
    public TrackingParams putAllFrom(final Map<String,String> params) {
        // From another TrackingParams, per-key limits are carried over and empty values are
        // filtered; its maxValueLength is not copied. Any other map is copied as is, empty and
        // null values included.
        if (params instanceof TrackingParams) {
            for (final String key : params.keySet()) {
                Integer maxLength = ((TrackingParams)params).getMaxLength(key);
                if (maxLength != null) {
                    this.putWithMaxLength(key, params.get(key), maxLength);
                } else {
                    this.putIfNotEmpty(key, params.get(key));
                }
            }
        } else {
            this.putAll(params);
        }
        return this;
    }

    @Nonnull
    public String toQueryString() {
        final StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so the order of parameters in the output may
        // vary.
        for (final String key : keySet()) {
            String value = get(key);
            if ( value != null && !value.isEmpty()) {
                if(sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key);
                Integer maxLength = maxLengths.get(key);
                // A per-key limit of -1 disables truncation for that key, and the shared limit is
                // not applied either. For example, limit 3 turns "abcdef" into "abc".
                if (maxLength != null && maxLength != -1 && value.length() > maxLength) {
                    value = value.substring(0,maxLength);
                }
                // The shared limit applies only to keys without their own entry, and only when it
                // is non-zero.
                if (maxLength == null && this.maxValueLength != 0 && value.length() > maxValueLength) {
                    value = value.substring(0, maxValueLength);
                }
                // Truncation happens before encoding, so limits count raw characters and the
                // encoded value may be longer. Keys are appended unencoded.
                sb.append("=").append(ParamUtils.urlEncode(value));

            }
        }
        return sb.toString();
    }
}
