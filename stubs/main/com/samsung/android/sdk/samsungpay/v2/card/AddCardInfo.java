// Stand-in for the Samsung Pay SDK, which can't be had here: it answers as on a device without
// Samsung Pay (status "not supported", every request fails with "package not found").
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;

/** The card to add; a device without Samsung Pay adds none. */
public class AddCardInfo {
    /**
     * All three arguments are dropped, where the SDK keeps them.
     */
    public AddCardInfo(String cardType, String tokenizationProvider, Bundle cardDetail) {
    }
}
