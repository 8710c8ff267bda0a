/*
 * Static do-nothing bodies for two deprecated rewarded-video listener callbacks; each takes the
 * listener and ad, ignores both and returns immediately.
 */
package com.applovin.mediation;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 8, versionHash = "ea87655719898b9807d7a88878e9de051d12af172d2fab563c9881b5e404e7d4")
public final class MaxRewardedAdListener$_CC {
    @Deprecated
    public static void $default$onRewardedVideoStarted(MaxRewardedAdListener listener, MaxAd ad) {}

    @Deprecated
    public static void $default$onRewardedVideoCompleted(MaxRewardedAdListener listener, MaxAd ad) {}
}
