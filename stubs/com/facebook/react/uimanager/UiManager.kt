// Stand-in for React Native's view managers (com.facebook.react.uimanager): a manager makes the native
// view for a JavaScript component name inside a themed context around the activity.
package com.facebook.react.uimanager

import android.content.Context
import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext

class ThemedReactContext(reactApplicationContext: ReactApplicationContext, base: Context) : ReactContext(base)

abstract class ViewManager<T : View> {
    abstract fun getName(): String
    abstract fun createViewInstance(context: ThemedReactContext): T
}
