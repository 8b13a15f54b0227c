// Stand-in for React Native's ReactActivity: a plain Activity that hands its lifecycle to the delegate it
// creates, and runs the default back handling since no JavaScript back handler exists here.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
    private ReactActivityDelegate mDelegate;

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    protected final ReactActivityDelegate getReactActivityDelegate() {
        if (mDelegate == null) mDelegate = createReactActivityDelegate();
        return mDelegate;
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return getReactActivityDelegate().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getReactActivityDelegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactActivityDelegate().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactActivityDelegate().onDestroy();
    }

    @Override
    public void onBackPressed() {
        invokeDefaultOnBackPressed();
    }

    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
