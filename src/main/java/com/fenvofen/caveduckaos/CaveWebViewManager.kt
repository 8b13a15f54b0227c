/*
 * Registers under the name "RNCWebView" and builds each view as a CaveWebView before the base
 * manager wraps it.
 */
package com.fenvofen.caveduckaos

import com.facebook.react.uimanager.ThemedReactContext
import com.reactnativecommunity.webview.RNCWebViewManager
import com.reactnativecommunity.webview.RNCWebViewWrapper

@Suppress("DEPRECATION")
class CaveWebViewManager : RNCWebViewManager() {
    override fun getName(): String {
        return "RNCWebView"
    }

    override fun createViewInstance(context: ThemedReactContext): RNCWebViewWrapper {
        val webView = CaveWebView(context)
        // The base overload wraps the given webview in an RNCWebViewWrapper, so the custom
        // subclass gets the stock wrapper.
        return super.createViewInstance(context, webView)
    }
}
