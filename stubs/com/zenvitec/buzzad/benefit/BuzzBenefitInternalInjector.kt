// Stand-in for the injector the benefit SDK's dependency-injection graph generates for BuzzBenefitInternal:
// it lives in BuzzBenefitInternal's package to fill its package-private fields.
package com.zenvitec.buzzad.benefit

import com.zenvitec.buzzad.benefit.remoteconfig.BuzzAdBenefitRemoteConfigService
import com.zenvitec.buzzbenefit.PrivacyPolicyManager

internal object BuzzBenefitInternalInjector {
    fun inject(instance: BuzzBenefitInternal, remoteConfigService: BuzzAdBenefitRemoteConfigService, privacyPolicyManager: PrivacyPolicyManager) {
        instance.remoteConfigService = remoteConfigService
        instance.privacyPolicyManager = privacyPolicyManager
    }
}
