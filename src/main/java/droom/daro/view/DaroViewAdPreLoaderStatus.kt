/*
 * Models the four states of a preload; only Success carries a loaded ad, its info and the time it
 * arrived, and Fail carries the load error.
 */
package droom.daro.view

import droom.daro.core.model.DaroAd
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError

sealed interface DaroViewAdPreLoaderStatus<Ad : DaroAd<*>> {
    /**
     * Starting state, replaced with Loading as soon as a preloader is constructed.
     */
    class Idle<Ad : DaroAd<*>> : DaroViewAdPreLoaderStatus<Ad>
    class Loading<Ad : DaroAd<*>> : DaroViewAdPreLoaderStatus<Ad>
    class Success<Ad : DaroAd<*>>(
        val result: Ad, val adInfo: DaroAdInfo, val loadedTimestamp: Long
    ) : DaroViewAdPreLoaderStatus<Ad> {
        // True while the ad is still within 30 minutes of being loaded.
        fun isNotExpired(currentTimeStamp: Long): Boolean =
            currentTimeStamp - loadedTimestamp <= 1000 * 60 * 30
    }

    class Fail<Ad : DaroAd<*>>(val error: DaroAdLoadError) : DaroViewAdPreLoaderStatus<Ad>
}
