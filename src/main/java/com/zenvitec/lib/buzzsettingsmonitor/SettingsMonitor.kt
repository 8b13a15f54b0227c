/*
 * Polls a subclass-defined condition every 200 ms on the main thread. The first time the condition
 * holds for the watched activity, it relaunches an activity carrying a result flag and the request
 * code. Subclasses supply only hasSet, and callers construct the monitor and call run. Polling
 * ends after 300 ticks (about one minute), or on the tick after hasSet first returns true.
 */
package com.zenvitec.lib.buzzsettingsmonitor

import android.app.Activity
import android.content.Intent
import com.safedk.android.utils.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

abstract class SettingsMonitor constructor(
    activity: Activity,
    private val postActivityClass: Class<*>?,
    private val requestCode: Int
) {
    companion object {
        const val KEY_SETTINGS_RESULT = "com.zenvitec.lib.buzzsettingsmonitor.SettingsMonitor.KEY_SETTINGS_RESULT"
        const val KEY_SETTINGS_REQUEST_CODE = "com.zenvitec.lib.buzzsettingsmonitor.SettingsMonitor.KEY_SETTINGS_REQUEST_CODE"
    }

    /**
     * Held weakly so a pending poll does not keep the activity alive; once the activity is
     * collected, each tick completes without checking anything.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)
    private val disposables = CompositeDisposable()

    abstract fun hasSet(activity: Activity) : Boolean

    /**
     * Each call starts its own poll. workFinished is set inside flatMap and read by takeWhile on
     * the next tick, so a success at tick n ends the stream at tick n+1.
     */
    fun run() {
        var workFinished = false
        val disposable: Disposable = Observable
            .interval(200, 200, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .take(300) // Check every 200ms for 1min
            .takeWhile { !workFinished } // continue while work is not finished
            .flatMap {
                Observable.create<Boolean> { emitter ->
                    activityRef.get()?.let { activity ->
                        if (hasSet(activity)) {
                            workFinished = true
                            navigateWithResult(activity)
                            if (!emitter.isDisposed) {
                                emitter.onNext(workFinished)
                            }
                        }
                    }
                    // Completing every inner source, even when nothing was emitted, keeps flatMap
                    // from holding one open source per tick.
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                }
            }
            .subscribe({
               // success
            }, {
                //fail
            })

        disposables.add(disposable)
    }

    /**
     * When postActivityClass is null, the activity's own starting intent is reused. Assigning
     * flags replaces any flags that intent already had rather than adding to them.
     */
    private fun navigateWithResult(context: Activity) {
        val intent: Intent = postActivityClass?.let {
            Intent(context, postActivityClass)
        } ?: context.getIntent()
        intent.run {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            putExtra(KEY_SETTINGS_RESULT, true)
            putExtra(KEY_SETTINGS_REQUEST_CODE, requestCode)
        }
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
        context.startActivity(intent)
    }


}
