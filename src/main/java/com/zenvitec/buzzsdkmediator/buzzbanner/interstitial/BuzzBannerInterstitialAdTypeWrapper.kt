package com.zenvitec.buzzsdkmediator.buzzbanner.interstitial

import com.zenvitec.buzzbanner.interstitial.BuzzBannerInterstitialAdType

/**
 * The BuzzBanner interstitial ad type as the mediator hands it on.
 */
enum class BuzzBannerInterstitialAdTypeWrapper {
    IMAGE, VIDEO;

    companion object {
        fun map(adType: BuzzBannerInterstitialAdType): BuzzBannerInterstitialAdTypeWrapper = when (adType) {
            BuzzBannerInterstitialAdType.IMAGE -> IMAGE
            BuzzBannerInterstitialAdType.VIDEO -> VIDEO
        }
    }
}
