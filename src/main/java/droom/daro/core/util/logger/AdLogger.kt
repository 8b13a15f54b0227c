package droom.daro.core.util.logger

import android.util.Log

/**
 * A simple logging utility for debugging.
 */
object AdLogger {
    /**
     * Off by default, so d() writes nothing until a caller sets this to true.
     */
    var isDebugMode: Boolean = false

    /**
     * Logs a message only if debug mode is enabled.
     * @param tag The log tag.
     * @param placement The placement name.
     * @param message The message to log.
     */
    fun d(tag: String, placement: String, message: String) {
        if (isDebugMode) {
            Log.d(tag, "$placement: $message")
        }
    }
}
