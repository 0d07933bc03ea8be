// Stand-in for Google Mobile Ads' NativeAdOptions (play-services-ads): the default options the app asks for.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
