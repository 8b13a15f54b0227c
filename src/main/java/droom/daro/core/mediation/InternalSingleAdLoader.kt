package droom.daro.core.mediation

import android.content.Context
import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.core.adunit.DaroAdUnit
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroAd

/**
 * InternalSingleAdLoader used for each mediation.
 * Implemented to load an ad for AdUnit created in initialization.
 *
 * @property context Context used to load ads.
 * @property adUnit AdUnit wherein ad information to be loaded is defined.
 * @property mediationAdUnitId AdUnitId of the mediation defined in AdUnit.
 */
abstract class InternalSingleAdLoader<Ad : DaroAd<*>>(
    val context: Context,
    val adUnit: DaroAdUnit
) {
    /**
     * This is read once, when the loader is constructed. The "!!" throws NullPointerException if
     * DaroInitializeInfoManager has no info for adUnit.key, so that info must be registered before
     * any loader is built.
     */
    val mediationAdUnitId = DaroInitializeInfoManager.getAdUnitInfo(adUnit.key)!!.mediationAdUnitId

    /**
     * Loads an ad.
     *
     * @param adLoadListener DaroAdLoadListener for receiving ad loading events.
     * @param adListenerForEventLog DaroAdListener for passing onAdImpression and onAdClicked during the ad
     * lifecycle to track ad revenue internally.
     */
    abstract suspend fun load(adLoadListener: DaroAdLoadListener<in Ad>, adListenerForEventLog: DaroAdListener)
}
