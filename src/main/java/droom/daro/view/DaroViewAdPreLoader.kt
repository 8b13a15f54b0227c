/*
 * Starts loading an ad the moment it is built and publishes each outcome to a state flow, letting
 * a view check later whether the preload is still usable.
 */
package droom.daro.view

import android.content.Context

import droom.daro.core.adunit.DaroDefaultAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroAd
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.loader.DaroDefaultAdLoader
import droom.daro.view.DaroViewAdPreLoaderStatus.Fail
import droom.daro.view.DaroViewAdPreLoaderStatus.Idle
import droom.daro.view.DaroViewAdPreLoaderStatus.Loading
import droom.daro.view.DaroViewAdPreLoaderStatus.Success

import kotlinx.coroutines.flow.MutableStateFlow

abstract class DaroViewAdPreLoader<AdUnit : DaroDefaultAdUnit, Ad : DaroAd<*>>(
    context: Context, adUnit: AdUnit
) : DaroDefaultAdLoader<AdUnit, Ad, DaroAdLoadListener<in Ad>>(context, adUnit, true) {

    val status = MutableStateFlow<DaroViewAdPreLoaderStatus<Ad>>(Idle())

    init {
        setListener(object : DaroAdLoadListener<Ad> {
            override fun onAdLoadSuccess(ad: Ad, adInfo: DaroAdInfo) {
                status.tryEmit(
                    DaroViewAdPreLoaderStatus.Success(
                        ad,
                        adInfo,
                        System.currentTimeMillis()
                    )
                )
            }

            override fun onAdLoadFail(err: DaroAdLoadError) {
                status.tryEmit(Fail(err))
            }
        })
        // Set before load() so that a result delivered inside load() is not overwritten by
        // Loading.
        status.tryEmit(Loading())
        load()
    }

    /**
     * Pending loads count as valid; an ad loaded at 0 is valid at now = 1,800,000 ms and expired
     * at 1,800,001, so now must come from System.currentTimeMillis like the stored time.
     */
    fun isValid(now: Long): Boolean =
        when (val s = status.value) {
            is Fail -> false
            is Idle -> false
            is Loading -> true
            is Success -> s.isNotExpired(now)
        }
}
