// Stand-in for React Native's bridge (com.facebook.react.bridge): the context that holds the native
// modules, the module base class, promises and maps. No JavaScript runs on the JVM; the caller plays
// the JavaScript side by taking a module from the context and calling its methods.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

interface NativeModule {
    fun getName(): String
}

open class ReactContext(base: Context) : ContextWrapper(base) {
    private val nativeModules = ArrayList<NativeModule>()

    /** The resumed activity, set by the instance manager from the activity's lifecycle. */
    var currentActivity: Activity? = null
        internal set

    fun initializeModules(modules: List<NativeModule>) {
        nativeModules.addAll(modules)
    }

    fun <T : NativeModule> getNativeModule(moduleInterface: Class<T>): T? =
        nativeModules.firstOrNull { moduleInterface.isInstance(it) }?.let { moduleInterface.cast(it) }

    /** The module JavaScript reaches under [moduleName]. */
    fun getNativeModule(moduleName: String): NativeModule? = nativeModules.firstOrNull { it.getName() == moduleName }
}

class ReactApplicationContext(context: Context) : ReactContext(context.applicationContext)

abstract class ReactContextBaseJavaModule(private val context: ReactApplicationContext) : NativeModule {
    protected val reactApplicationContext: ReactApplicationContext
        get() = context

    protected val currentActivity: Activity?
        get() = context.currentActivity
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

/** What a native method answers JavaScript with: one resolve or one reject. */
interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
    fun reject(code: String, message: String?, throwable: Throwable?)
}

interface WritableMap {
    fun putString(key: String, value: String?)
    fun putBoolean(key: String, value: Boolean)
}

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = object : WritableMap {
        private val map = LinkedHashMap<String, Any?>()
        override fun putString(key: String, value: String?) { map[key] = value }
        override fun putBoolean(key: String, value: Boolean) { map[key] = value }
        override fun toString() = map.toString()
    }
}
