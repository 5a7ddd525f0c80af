// Stand-in for Google Pay's TapAndPay API, which can't be had here: it answers as on a device without
// Google Pay, each task failing with an ApiException (API_NOT_CONNECTED) through real play-services Tasks.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenStatus;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

public class TapAndPayClient {
    private final List<TapAndPay.DataChangedListener> listeners = new ArrayList<>();

    private TapAndPayClient() {
    }

    public static TapAndPayClient getClient(Context context) {
        // The context is ignored, and each call makes a new client with its own listener list.
        return new TapAndPayClient();
    }

    private static <T> Task<T> unavailable() {
        // The task is already failed, so listeners added to it run without waiting.
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }

    public Task<String> getStableHardwareId() {
        return unavailable();
    }

    public Task<String> getActiveWalletId() {
        return unavailable();
    }

    public Task<TokenStatus> getTokenStatus(int tokenServiceProvider, String issuerTokenId) {
        return unavailable();
    }

    /** Kept; no wallet data ever changes here. */
    public void registerDataChangedListener(TapAndPay.DataChangedListener listener) {
        listeners.add(listener);
    }

    /** No Google Pay screen to start: nothing opens and no result comes. */
    public void createWallet(Activity activity, int requestCode) {
    }

    /** No Google Pay screen to start: nothing opens and no result comes. */
    public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {
    }
}
