package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ads SDK's native ad (play-services-ads is not served): the ad that the AdLoader
 * stand-in makes, a headline with no body and no icon.
 */
public class UnifiedNativeAd {
    private final String headline;

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    /**
     * Always null; the SDK's ad returns its body.
     */
    public String getBody() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    /**
     * Nothing is held outside this object, so there is nothing to free.
     */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
