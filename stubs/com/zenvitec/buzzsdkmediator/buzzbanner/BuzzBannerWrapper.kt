// Stand-in for the benefit SDK's bridge to the BuzzBanner ad SDK: integrated when the BuzzBanner classes are
// on the class path; keeps the app key it was given.
package com.zenvitec.buzzsdkmediator.buzzbanner

import android.content.Context
import com.zenvitec.buzzad.benefit.buzzbanner.BuzzBannerFamiliesAgeVerifier

object BuzzBannerWrapper {
    var appKey: String? = null
        private set

    fun isIntegrated(): Boolean =
        runCatching { Class.forName("com.zenvitec.buzzbanner.interstitial.BuzzBannerInterstitialAdLoader") }.isSuccess

    fun setBuzzBannerAgeVerifier(verifier: BuzzBannerFamiliesAgeVerifier) {
    }

    fun init(appKey: String, secret: String, context: Context) {
        this.appKey = appKey
    }
}
