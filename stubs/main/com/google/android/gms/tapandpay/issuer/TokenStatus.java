// Stand-in for Google Pay's TapAndPay API, which can't be had here: it answers as on a device without
// Google Pay, each task failing with an ApiException (API_NOT_CONNECTED) through real play-services Tasks.
package com.google.android.gms.tapandpay.issuer;

public final class TokenStatus {
    private final int tokenState;

    public TokenStatus(int tokenState) {
        this.tokenState = tokenState;
    }

    public int getTokenState() {
        return tokenState;
    }
}
