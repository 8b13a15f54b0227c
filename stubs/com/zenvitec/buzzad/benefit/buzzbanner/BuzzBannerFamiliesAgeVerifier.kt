// Stand-in for the benefit SDK's age verifier handed to the BuzzBanner ads.
package com.zenvitec.buzzad.benefit.buzzbanner

import com.zenvitec.buzzad.benefit.policy.IsRestrictedByFamiliesPolicyUseCase

class BuzzBannerFamiliesAgeVerifier(isRestrictedByFamiliesPolicyUseCase: IsRestrictedByFamiliesPolicyUseCase)
