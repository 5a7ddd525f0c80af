// Stand-in for the Samsung Pay SDK, which can't be had here: it answers as on a device without
// Samsung Pay (status "not supported", every request fails with "package not found").
package com.samsung.android.sdk.samsungpay.v2.payment;

import android.content.Context;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

public class MstManager extends SpaySdk {
    public MstManager(Context context) {
        super(context);
    }
}
