// Stand-in for Google Pay's TapAndPay API, which can't be had here: it answers as on a device without
// Google Pay, each task failing with an ApiException (API_NOT_CONNECTED) through real play-services Tasks.
package com.google.android.gms.tapandpay;

public final class TapAndPay {
    public static final int CARD_NETWORK_AMEX = 1;
    public static final int CARD_NETWORK_MASTERCARD = 3;
    public static final int CARD_NETWORK_VISA = 4;
    public static final int TOKEN_PROVIDER_AMEX = 2;
    public static final int TOKEN_PROVIDER_MASTERCARD = 3;
    public static final int TOKEN_PROVIDER_VISA = 4;

    private TapAndPay() {
    }

    public interface DataChangedListener {
        void onDataChanged();
    }
}
