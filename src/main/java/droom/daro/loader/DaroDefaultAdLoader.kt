/*
 * Loads one ad for one ad unit through a mediation loader that the selected adapter builds
 * asynchronously on the loader's coroutine scope. The constructor starts that build and sets the
 * initialized flow once it ends. loadAdOnceInternal then either proceeds at once or suspends until
 * the flag is true, and hands off to loadAdWhenReady. That function checks canLoadAd and either
 * launches the adapter load or reports a LoadAdOnceFailError whose message names the first
 * precondition that failed.
 */
package droom.daro.loader

import android.content.Context
import droom.daro.Daro
import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.core.adunit.DaroDefaultAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.mediation.InternalSingleAdLoader
import droom.daro.core.model.DaroAd
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@SuppressWarnings("UnknownNullness")
abstract class DaroDefaultAdLoader<T : DaroDefaultAdUnit, Ad : DaroAd<*>, LISTENER : DaroAdLoadListener<in Ad>>(
    private val context: Context,
    private val adUnit: T,
    sendEventLog: Boolean = true,
) : DaroAdLoader<T, Ad, LISTENER>(context, adUnit, sendEventLog) {

    /**
     * Becomes true once the build attempt ends, even when it yields null, so waiting loads resume
     * and fall into the failure path.
     */
    internal val initialized = MutableStateFlow(false)

    internal var internalSingleAdLoader: InternalSingleAdLoader<Ad>? = null

    init {
        // Builds the mediation loader, then marks this loader as initialized
        getCoroutineScope().launch {
            internalSingleAdLoader = buildInternalSingleLoader(context, adUnit)
            initialized.value = true
        }
    }

    override fun loadAdOnceInternal() {
        if (initialized.value) {
            loadAdWhenReady(this@DaroDefaultAdLoader)
        } else {
            // Waits until the loader is initialized before loading
            getCoroutineScope().launch {
                initialized.filter { it }.first()
                loadAdWhenReady(this@DaroDefaultAdLoader)
            }
        }
    }

    /**
     * All three must hold: a built loader, an initialized SDK, and ad unit info for this unit's
     * key.
     */
    override val canLoadAd: Boolean
        get() = internalSingleAdLoader != null && DaroInitializeInfoManager.isInitialized && DaroInitializeInfoManager.getAdUnitInfo(adUnit.key) != null

    @Suppress("UNCHECKED_CAST")
    private fun buildInternalSingleLoader(context: Context, adUnit: DaroDefaultAdUnit): InternalSingleAdLoader<Ad>? {
        val adUnitInfo = DaroInitializeInfoManager.getAdUnitInfo(adUnit.key) ?: return null
        // With no adapter selected, casting null to a non-null type throws; that, like any adapter
        // exception, is caught and becomes null.
        return try {
            Daro.selectedAdAdapter?.buildInternalSingleLoader(context, adUnit) as InternalSingleAdLoader<Ad>
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        fun <Ad : DaroAd<*>> loadAdWhenReady(loader: DaroDefaultAdLoader<*, Ad, *>) {
            if (loader.canLoadAd) {
                loader.getCoroutineScope().launch {
                    loader.internalSingleAdLoader?.load(loader, loader.getAdEventListenerForEventLog())
                }
            } else {
                // Checked in order, so an uninitialized SDK is reported before a missing adapter;
                // the last message covers a missing built loader or missing ad unit info.
                val errorMessage = if (!DaroInitializeInfoManager.isInitialized) {
                    "Initialization failed. Please contact support if this issue persists"
                } else if (Daro.selectedAdAdapter == null) {
                    "Adapter(${DaroInitializeInfoManager.selectedAdapterName}) is required. Check implemented sdk adapter type with your app type"
                } else {
                    "AdUnit is not valid"
                }
                loader.onAdLoadFail(LoadAdOnceFailError(errorMessage))
            }
        }
    }
}
