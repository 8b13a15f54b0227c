package com.fenvofen.caveduckaos

import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import com.facebook.react.uimanager.ThemedReactContext
import com.reactnativecommunity.webview.RNCWebView

/**
 * Swaps in this subclass so the page can ask for the soft keyboard through the bridge below.
 */
class CaveWebView(reactContext: ThemedReactContext) : RNCWebView(reactContext) {
    companion object {
        private const val TAG = "CaveWebView"
    }
    
    /**
     * Page scripts reach the bridge as window.FixAndroidInputNativeBridge, so this name must match
     * the web side.
     */
    init {
        
        // Add JavaScript interface for bidirectional communication
        addJavascriptInterface(JSBridge(), "FixAndroidInputNativeBridge")
    }
    
    /**
     * JavaScript bridge for handling events from WebView
     */
    inner class JSBridge {
        // List of element ID patterns that allow IME to be shown
        private val allowedElementIdPatterns = listOf(
            "comment-textarea-"
        )
        
        /**
         * Prefix match: "comment-textarea-42" passes, while "comment-textarea" without the dash
         * and an empty id do not.
         */
        private fun isAllowedElement(elementId: String): Boolean {
            return allowedElementIdPatterns.any { pattern -> 
                elementId.startsWith(pattern) 
            }
        }
        
        /**
         * Runs on a JavaScript binder thread rather than the UI thread, so view work is posted to
         * the view's handler.
         */
        @JavascriptInterface
        fun onJSFocusEvent(elementId: String, jsTimestamp: String) {
            // Only handle events for allowed element IDs
            if (!isAllowedElement(elementId)) {
                // No IME needed
                return
            }
            
            val imm = context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            val self = this@CaveWebView
            
            try {
                // Restart input and show IME after a short delay
                self.postDelayed({
                    self.run {
                        // The editor check runs after the delay, so the keyboard opens only if the
                        // WebView still reports a text editor then.
                        if (onCheckIsTextEditor()) {
                            imm?.restartInput(self)
                            @Suppress("DEPRECATION")
                            imm?.showSoftInput(self, InputMethodManager.SHOW_IMPLICIT)
                        }
                    }
                }, 150)
            } catch (e: Exception) {
                // Ignored
            }
        }
    }
}
