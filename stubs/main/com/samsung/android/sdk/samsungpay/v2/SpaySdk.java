// Stand-in for the Samsung Pay SDK, which can't be had here: it answers as on a device without
// Samsung Pay (status "not supported", every request fails with "package not found").
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;

public abstract class SpaySdk {
    public static final int SPAY_NOT_SUPPORTED = 0;
    public static final int ERROR_SPAY_PKG_NOT_FOUND = -357;
    public static final String EXTRA_ERROR_REASON = "errorReason";

    protected final Context context;

    /**
     * Unlike the SDK, no PartnerInfo is taken; only the context is kept.
     */
    protected SpaySdk(Context context) {
        this.context = context;
    }

    /** The error data Samsung Pay's absence gives. */
    protected static Bundle notFound() {
        Bundle data = new Bundle();
        data.putInt(EXTRA_ERROR_REASON, ERROR_SPAY_PKG_NOT_FOUND);
        return data;
    }
}
