package com.applovin.mediation;

/**
 * Stand-in for AppLovin's ad (an ad service): empty.
 */
public interface MaxAd {
}
