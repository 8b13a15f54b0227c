/*
 * Shows a view ad as a popup inside a full-screen dialog with a transparent background. The init
 * block forwards impressions and clicks both to the event-log listener and to the optional
 * listener given through setListener. show builds the dialog, wires the close button, schedules an
 * auto-dismiss when the dialog appears and cancels it on dismiss. Every dismissal goes through
 * dismissSafely, which moves to the main thread and skips dialogs that are no longer attached.
 */
package droom.daro.loader

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.WindowManager
import droom.daro.R
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroLightPopupAdListener
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroLightPopupAd
import droom.daro.core.model.DaroViewAd

data class DaroLightPopupAdImpl(
    val viewAd: DaroViewAd,
    val adInfo: DaroAdInfo,
    val adListenerForEventLog: DaroAdListener
) : DaroLightPopupAd() {
    private var listener: DaroLightPopupAdListener? = null

    /**
     * The app listener is read when each event fires, so a listener set after construction still
     * receives these callbacks.
     */
    init {
        viewAd.setListener(object : DaroAdListener {
            override fun onAdImpression(adInfo: DaroAdInfo) {
                adListenerForEventLog.onAdImpression(adInfo)
                this@DaroLightPopupAdImpl.listener?.onAdImpression(adInfo)
            }

            override fun onAdClicked(adInfo: DaroAdInfo) {
                adListenerForEventLog.onAdClicked(adInfo)
                this@DaroLightPopupAdImpl.listener?.onAdClicked(adInfo)
            }
        })
    }

    override fun show(activity: Activity) {
        try {
            val dialog = Dialog(activity)
            val handler = android.os.Handler(android.os.Looper.getMainLooper())
            val dismissRunnable = Runnable {
                if (dialog.isShowing) {
                    dismissSafely(dialog)
                }
            }
            
            val viewAdView = viewAd.view
            dialog.setContentView(viewAdView)
            // The close button is looked up again on each layout pass, and each pass replaces its
            // click listener; a layout without the button wires nothing.
            viewAdView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                val button = viewAdView.findViewById<View>(R.id.viewButtonClose)
                button?.setOnClickListener {
                    dismissSafely(dialog)
                }
            }

            dialog.setOnShowListener {
                listener?.onShown(adInfo)
                // Dismiss automatically after 8 seconds
                handler.postDelayed(dismissRunnable, 8000L)
            }

            dialog.setOnDismissListener {
                // Removing the pending runnable keeps the timer from firing after a manual close.
                handler.removeCallbacks(dismissRunnable)
                listener?.onDismiss(adInfo)
            }

            dialog.show()

            // Runs after show(): clears the window background and padding and stretches the dialog
            // to fill the screen.
            dialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                decorView.setPadding(0, 0, 0, 0)
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }
        } catch (e: Exception) {
            // Any exception while building or showing goes to onFailedToShow, with an empty
            // message when the exception has none.
            listener?.onFailedToShow(adInfo, DaroAdDisplayFailError(e.message ?: ""))
        }
    }

    override fun setPaidEventListenerInternal(listener: (micros: Int, currencyCode: String, precisionType: Int) -> Unit) {
        viewAd.setPaidEventListener(listener)
    }

    /**
     * Returns the listener unchanged, so no fee adjustment is applied.
     */
    override fun buildPaidEventListenerWithFee(listener: (micros: Int, currencyCode: String, precisionType: Int) -> Unit): (micros: Int, currencyCode: String, precisionType: Int) -> Unit =
        listener

    override fun setListener(listener: DaroLightPopupAdListener) {
        this.listener = listener
    }

    override fun destroy() {
        viewAd.destroy()
    }

    private fun dismissSafely(dialog: Dialog) {
        // Off the main thread, the call reposts itself to the main looper and runs every check
        // again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            android.os.Handler(Looper.getMainLooper()).post {
                dismissSafely(dialog)
            }
            return
        }

        val hasWindowToken = try {
            dialog.window?.decorView?.windowToken != null
        } catch (_: Throwable) {
            false
        }

        val ownerActivityDead = try {
            val owner = dialog.ownerActivity
            owner != null && (owner.isFinishing || owner.isDestroyed)
        } catch (_: Throwable) {
            false
        }

        // Skips dismissal when the dialog is already hidden, has no window token, or its owner
        // activity is finishing or destroyed; a null owner does not block it.
        if (!dialog.isShowing || !hasWindowToken || ownerActivityDead) {
            return
        }

        try {
            // Only IllegalArgumentException is ignored; other exceptions reach the caller, such as
            // the close-button click handler.
            dialog.dismiss()
        } catch (_: IllegalArgumentException) {
        }
    }
}
