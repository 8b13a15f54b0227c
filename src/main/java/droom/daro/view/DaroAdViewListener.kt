/*
 * Combines load-result and ad-event callbacks into one listener type for the view.
 */
package droom.daro.view

import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroViewAd

interface DaroAdViewListener : DaroAdLoadListener<DaroViewAd>, DaroAdListener
