/*
 * Test helpers: startApp drives MainActivity through setup, which brings up the React context that
 * module reads, and Answer records every promise outcome as text in call order.
 */
package com.fenvofen.caveduckaos

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The JavaScript side's part: start the app, take modules from the running React context, answer promises. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * Throws if no React context exists yet or the module is not registered, so call startApp first.
 */
inline fun <reified T : NativeModule> module(): T =
    (RuntimeEnvironment.getApplication() as ReactApplication).reactNativeHost.reactInstanceManager
        .currentReactContext!!.getNativeModule(T::class.java)!!

class Answer : Promise {
    val results = ArrayList<String>()
    override fun resolve(value: Any?) { results += "$value" }
    /**
     * A reject reads CODE: message, while a resolve of true reads true.
     */
    override fun reject(code: String, message: String?) { results += "$code: $message" }
    override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
    override fun toString() = results.joinToString()
}
