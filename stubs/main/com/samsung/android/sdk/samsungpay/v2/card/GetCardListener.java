// Stand-in for the Samsung Pay SDK, which can't be had here: it answers as on a device without
// Samsung Pay (status "not supported", every request fails with "package not found").
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;
import java.util.List;

public interface GetCardListener {
    void onSuccess(List<Card> cards);

    void onFail(int errorCode, Bundle errorData);
}
