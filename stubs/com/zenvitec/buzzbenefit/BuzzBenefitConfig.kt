// Stand-in for the benefit SDK's configuration (app id and per-unit configs) and its privacy-policy manager.
package com.zenvitec.buzzbenefit

import android.content.Context
import com.zenvitec.buzzad.benefit.pop.PopConfigInternal

class BuzzBenefitConfig private constructor(val appId: String, private val unitConfigs: Map<Class<*>, Any>) {

    fun <T : Any> getUnitConfig(type: Class<T>): T? = unitConfigs[type]?.let { type.cast(it) }

    /** Called once the SDK is set up; none of this stand-in's units needs a hook. */
    fun invokeOnInitialized(context: Context) {
    }

    class Builder(private val appId: String) {
        private val unitConfigs = mutableMapOf<Class<*>, Any>()

        constructor(config: BuzzBenefitConfig) : this(config.appId) {
            unitConfigs.putAll(config.unitConfigs)
        }

        fun setPopConfig(popConfig: PopConfigInternal) = apply { unitConfigs[PopConfigInternal::class.java] = popConfig }

        fun build() = BuzzBenefitConfig(appId, unitConfigs.toMap())
    }
}

/** The project reads none of its members; BuzzBenefitInternal only hands it out. */
class PrivacyPolicyManager
