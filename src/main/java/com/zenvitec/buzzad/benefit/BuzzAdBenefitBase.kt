/*
 * Process-wide holder: init builds one instance from the component's core, and getInstance returns
 * it or throws IllegalStateException until then. The Buzz Booster flag belongs to the instance,
 * the Buzz Insight flag to the class.
 */
package com.zenvitec.buzzad.benefit

import com.zenvitec.buzzad.benefit.core.BuzzAdBenefitCore
import com.zenvitec.buzzad.benefit.di.BuzzAdBenefitBaseComponent
import com.zenvitec.buzzsdkmediator.buzzbanner.BuzzBannerWrapper

/**
 * Holds the parts BuzzBenefitInternal.init builds; [getInstance] fails until [init] has run.
 */
class BuzzAdBenefitBase private constructor(baseComponent: BuzzAdBenefitBaseComponent) {
    @JvmField
    val core: BuzzAdBenefitCore = baseComponent.core

    var isBuzzBoosterEnabled = true
        private set

    fun getCore(): BuzzAdBenefitCore = core

    fun getBuzzBanner(): BuzzBannerWrapper = BuzzBannerWrapper

    fun setBuzzBoosterEnabled(enabled: Boolean) {
        isBuzzBoosterEnabled = enabled
    }

    companion object {
        @JvmField
        @Volatile
        var isBuzzInsightEnabled = true

        @Volatile
        private var instance: BuzzAdBenefitBase? = null

        @JvmStatic
        fun init(baseComponent: BuzzAdBenefitBaseComponent) {
            // Each call replaces the instance and with it any Buzz Booster flag set before;
            // @Volatile makes the new one visible to other threads.
            instance = BuzzAdBenefitBase(baseComponent)
        }

        @JvmStatic
        fun getInstance(): BuzzAdBenefitBase =
            instance ?: throw IllegalStateException("BuzzAdBenefitBase is not initialized")
    }
}
