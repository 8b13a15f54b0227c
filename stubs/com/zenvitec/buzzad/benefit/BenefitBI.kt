// Stand-in for the benefit SDK's BuzzInsight (BI) analytics: keeps the app id it was set up with, sends nothing.
package com.zenvitec.buzzad.benefit

import android.content.Context
import com.zenvitec.buzzad.benefit.di.BuzzAdBenefitBaseComponent
import retrofit2.Retrofit

object BenefitBI {
    var appId: String? = null
        private set

    @JvmStatic
    fun init(context: Context, appId: String, baseComponent: BuzzAdBenefitBaseComponent, retrofit: Retrofit) {
        this.appId = appId
    }
}
