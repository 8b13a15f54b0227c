/*
 * Base for every ad kind: subclasses supply destroy, a typed listener setter and a raw paid-event
 * hook. Callers register paid events through setPaidEventListener. It wraps their callback so the
 * fee rate from DaroInitializeInfoManager is deducted from the amount first. The wrapper then goes
 * to the subclass through setPaidEventListenerInternal.
 */
package droom.daro.core.model

import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.core.listener.DaroAdListener
import kotlin.math.roundToInt

abstract class DaroAd<LISTENER : DaroAdListener> {
    // Passes the paid amount on after deducting the configured fee rate
    private fun invokeWithFee(
        listener: (Int, String, Int) -> Unit,
        micro: Int,
        currencyCode: String,
        precisionType: Int
    ) {
        // Example: a micro of 1000 with a feeRate of 0.3 gives 1000 * 0.7 = 700. The rate is read
        // when each event fires, not when the listener is set, and the currency code and precision
        // type pass through unchanged.
        listener.invoke((micro * (1 - DaroInitializeInfoManager.feeRate)).roundToInt(), currencyCode, precisionType)
    }

    abstract fun destroy()
    abstract fun setListener(listener: LISTENER)
    /**
     * Open, so a subclass can change how the wrapper is built. By default each call goes through
     * invokeWithFee.
     */
    internal open fun buildPaidEventListenerWithFee(listener: (Int, String, Int) -> Unit): (Int, String, Int) -> Unit =
        { micro, currencyCode, precisionType ->
            invokeWithFee(listener, micro, currencyCode, precisionType)
        }

    /**
     * Callers should use this setter, not setPaidEventListenerInternal directly, or the fee is
     * never deducted.
     */
    internal fun setPaidEventListener(listener: (micro: Int, currencyCode: String, precisionType: Int) -> Unit)  =
        setPaidEventListenerInternal(buildPaidEventListenerWithFee(listener))

    abstract fun setPaidEventListenerInternal(listener: (micro: Int, currencyCode: String, precisionType: Int) -> Unit)
}
