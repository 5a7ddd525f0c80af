// Stand-in for the Samsung Pay SDK, which can't be had here: it answers as on a device without
// Samsung Pay (status "not supported", every request fails with "package not found").
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;

public class WatchManager extends SpaySdk {
    public WatchManager(Context context) {
        super(context);
    }
}
