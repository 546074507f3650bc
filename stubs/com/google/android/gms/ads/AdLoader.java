package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for the ads SDK's native ad loader (play-services-ads is not served, and no ad network
 * is reachable here). After loadAd it hands its listener a plain ad of its own on the main looper:
 * a headline that says whether the request allowed personalised ads, with no body and no icon.
 * isLoading is true until then.
 */
public final class AdLoader {
    public static final int ERROR_CODE_NO_FILL = 3;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;
    private boolean loading = false;

    private AdLoader(Builder builder) {
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Unlike the SDK, nothing is fetched: a made-up ad, set only by the "npa" extra, comes on the
     * main looper.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        boolean personalised = extras == null || !"1".equals(extras.getString("npa"));
        new Handler(Looper.getMainLooper()).post(() -> deliver(personalised));
    }

    private void deliver(boolean personalised) {
        loading = false;
        if (nativeAdListener != null) {
            nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(personalised ? "Personalised ad" : "Non-personalised ad"));
        } else if (adListener != null) {
            // only native ads are served here
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public static final class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
