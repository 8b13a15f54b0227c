// Stand-in for the benefit SDK's POP (lock-screen pop-up) module entry: that module is not in this build,
// so it reports not integrated.
package com.zenvitec.buzzad.benefit.interactor

import com.zenvitec.buzzad.benefit.di.BuzzAdBenefitProvider
import com.zenvitec.buzzad.benefit.pop.PopConfigInternal
import com.zenvitec.buzzbenefit.BuzzBenefitConfig

object PopInteractor {
    @JvmStatic
    fun isPopIntegrated(): Boolean = false

    @JvmStatic
    fun hasPopConfig(config: BuzzBenefitConfig): Boolean = config.getUnitConfig(PopConfigInternal::class.java) != null

    @JvmStatic
    fun initPopProvider(provider: BuzzAdBenefitProvider) {
    }
}
