package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter (play-services-ads is not served): only the class that
 * names the network whose extras an AdRequest carries.
 */
public final class AdMobAdapter {
}
