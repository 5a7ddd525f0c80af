// Stand-in for the Samsung Pay SDK, which can't be had here: it answers as on a device without
// Samsung Pay (status "not supported", every request fails with "package not found").
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import java.util.List;

public class SamsungPay extends SpaySdk {
    public SamsungPay(Context context) {
        super(context);
    }

    public void getSamsungPayStatus(StatusListener listener) {
        // The listener runs before this method returns; Samsung Pay's SDK answers later,
        // asynchronously.
        listener.onSuccess(SPAY_NOT_SUPPORTED, notFound());
    }

    public void getWalletInfo(List<String> keys, StatusListener listener) {
        listener.onFail(ERROR_SPAY_PKG_NOT_FOUND, notFound());
    }

    /** No Samsung Pay app to open. */
    public void activateSamsungPay() {
    }

    /** No Samsung Pay app to update. */
    public void goToUpdatePage() {
    }
}
