package com.applovin.mediation;

/**
 * Stand-in for AppLovin's rewarded ad listener (an ad service): empty.
 */
public interface MaxRewardedAdListener {
}
