// Stand-in for the benefit SDK's dependency-injection graph: builds the core, the remote-config service and
// the other parts BuzzBenefitInternal is handed.
package com.zenvitec.buzzad.benefit.di

import android.content.Context
import com.zenvitec.buzzad.benefit.BuzzBenefitInternal
import com.zenvitec.buzzad.benefit.BuzzBenefitInternalInjector
import com.zenvitec.buzzad.benefit.core.BuzzAdBenefitCore
import com.zenvitec.buzzad.benefit.policy.IsRestrictedByFamiliesPolicyUseCase
import com.zenvitec.buzzad.benefit.remoteconfig.BuzzAdBenefitRemoteConfigService
import com.zenvitec.buzzbenefit.BuzzBenefitConfig
import com.zenvitec.buzzbenefit.PrivacyPolicyManager
import retrofit2.Retrofit

class BuzzAdBenefitProvider {
    lateinit var buzzAdBenefitComponent: BuzzAdBenefitComponent

    fun createBuzzAdBenefitComponent(context: Context, config: BuzzBenefitConfig): BuzzAdBenefitComponent =
        BuzzAdBenefitComponent(context, config).also { buzzAdBenefitComponent = it }
}

class BuzzAdBenefitComponent(val context: Context, config: BuzzBenefitConfig) {
    val buzzAdBenefitBaseComponent = BuzzAdBenefitBaseComponent(context)

    /** For the SDK's own services; this stand-in sends nothing through it. */
    val retrofit: Retrofit by lazy { Retrofit.Builder().baseUrl("http://localhost/").build() }

    @get:JvmName("getIsRestrictedByFamiliesPolicyUseCase")
    val isRestrictedByFamiliesPolicyUseCase = IsRestrictedByFamiliesPolicyUseCase()

    private val remoteConfigService = BuzzAdBenefitRemoteConfigService()
    private val privacyPolicyManager = PrivacyPolicyManager()

    fun inject(instance: BuzzBenefitInternal) = BuzzBenefitInternalInjector.inject(instance, remoteConfigService, privacyPolicyManager)
}

class BuzzAdBenefitBaseComponent(context: Context) {
    val core = BuzzAdBenefitCore(context)
}
