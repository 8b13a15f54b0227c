package droom.daro.core.listener

import droom.daro.core.model.DaroLightPopupAd

/**
 * Listeners for lighting popup ad loading. Receive ad loading success or failure events.
 */
interface DaroLightPopupAdLoaderListener : DaroAdLoadListener<DaroLightPopupAd>
