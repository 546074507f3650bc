package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener (play-services-ads is not served): told when a load fails.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
