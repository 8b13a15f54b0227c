// Stand-in for react-native-webview: RNCWebView is a WebView with JavaScript on (an editor while on screen), the wrapper is the layout
// that holds it, and the manager makes the wrapper for the JavaScript component "RNCWebView".
package com.reactnativecommunity.webview

import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager

open class RNCWebView(reactContext: ThemedReactContext) : WebView(reactContext) {
    init {
        settings.javaScriptEnabled = true
    }

    /** No page runs on the JVM: while the web view is on screen its page counts as having a text field focused. */
    override fun onCheckIsTextEditor(): Boolean = isAttachedToWindow
}

class RNCWebViewWrapper(context: Context, val webView: RNCWebView) : FrameLayout(context) {
    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}

open class RNCWebViewManager : ViewManager<RNCWebViewWrapper>() {
    override fun getName(): String = "RNCWebView"

    override fun createViewInstance(context: ThemedReactContext): RNCWebViewWrapper =
        createViewInstance(context, RNCWebView(context))

    open fun createViewInstance(context: ThemedReactContext, webView: RNCWebView): RNCWebViewWrapper =
        RNCWebViewWrapper(context, webView)
}
