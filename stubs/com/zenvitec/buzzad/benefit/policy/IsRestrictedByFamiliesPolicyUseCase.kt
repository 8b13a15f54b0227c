// Stand-in for the benefit SDK's Google Play families-policy check; the project only hands it on.
package com.zenvitec.buzzad.benefit.policy

class IsRestrictedByFamiliesPolicyUseCase
