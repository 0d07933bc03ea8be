// Stand-in for Google Mobile Ads' AdRequest (play-services-ads): no ad server exists here, so every load that
// takes a request ends, asynchronously on the main thread, in no fill. No ad is ever made up.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Tells the listener that {@code listener} reads when the answer arrives that no ad came. */
    static void answerNoFill(final ListenerSource listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener adListener = listener.adListener();
                if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    interface ListenerSource {
        AdListener adListener();
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
