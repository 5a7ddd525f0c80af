// Stand-in for the Samsung Pay SDK, which can't be had here: it answers as on a device without
// Samsung Pay (status "not supported", every request fails with "package not found").
package com.samsung.android.sdk.samsungpay.v2.card;

import android.content.Context;
import android.os.Bundle;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;

public class CardManager extends SpaySdk {
    public CardManager(Context context) {
        super(context);
    }

    public void getAllCards(Bundle filter, GetCardListener listener) {
        // Fails before returning, with the filter ignored; the SDK answers later.
        listener.onFail(ERROR_SPAY_PKG_NOT_FOUND, notFound());
    }

    public void addCard(AddCardInfo info, AddCardListener listener) {
        listener.onFail(ERROR_SPAY_PKG_NOT_FOUND, notFound());
    }
}
