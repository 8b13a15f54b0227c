/*
 * Builds the SDK's process-wide singleton and starts its session-driven setup. init normalizes the
 * config, switches RestartReceiver on or off, creates and registers the dependency component,
 * injects a new instance, and initializes the base, insight and entry-point modules. It then
 * registers a receiver for the session-ready broadcast. When that receiver fires, three remote
 * config fetches and the banner setup run together on an I/O thread, and the caller's runnable
 * runs on the main thread only if all four complete. The static helpers read the singleton and
 * return null with an error log before init has run.
 */
package com.zenvitec.buzzad.benefit;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvitec.buzzad.benefit.base.internal.bi_event.AppResumeBiEventCallbacks;
import com.zenvitec.buzzad.benefit.base.internal.bi_event.GeneralEventTracker;
import com.zenvitec.buzzad.benefit.buzzbanner.BuzzBannerFamiliesAgeVerifier;
import com.zenvitec.buzzad.benefit.core.BuzzAdBenefitCore;
import com.zenvitec.buzzad.benefit.core.auth.SessionReadyListenerInternal;
import com.zenvitec.buzzad.benefit.core.models.UserProfileInternal;
import com.zenvitec.buzzad.benefit.di.BuzzAdBenefitBaseComponent;
import com.zenvitec.buzzad.benefit.di.BuzzAdBenefitComponent;
import com.zenvitec.buzzad.benefit.di.BuzzAdBenefitProvider;
import com.zenvitec.buzzad.benefit.interactor.PopInteractor;
import com.zenvitec.buzzad.benefit.policy.IsRestrictedByFamiliesPolicyUseCase;
import com.zenvitec.buzzad.benefit.pop.PopConfigInternal;
import com.zenvitec.buzzad.benefit.pop.restart.RestartReceiver;
import com.zenvitec.buzzad.benefit.remoteconfig.BuzzAdBenefitRemoteConfigService;
import com.zenvitec.buzzad.benefit.util.InquiryManager;
import com.zenvitec.buzzad.benefit.util.SessionEventBroadcastManager;
import com.zenvitec.buzzbenefit.BuzzBenefitConfig;
import com.zenvitec.buzzbenefit.PrivacyPolicyManager;
import com.zenvitec.dagger.base.Injection;
import com.zenvitec.entrypoint.BuzzEntryPoint;
import com.zenvitec.lib.BuzzLog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

/**
 * Holds the config and dependency provider for one initialization; instances are meant to be
 * created through init, which stores the result in the static instance field.
 */
public class BuzzBenefitInternal {

    private static final String LOG_TAG = "BuzzBenefit";

    /**
     * When POP is integrated, enables RestartReceiver if a POP config is present and disables it otherwise.
     */
    private static void updateRestartReceiverState(Context context, BuzzBenefitConfig config) {
        // When POP is not integrated, the receiver's current enabled state is left unchanged.
        if (PopInteractor.isPopIntegrated()) {
            if (PopInteractor.hasPopConfig(config)) {
                enableComponent(context, RestartReceiver.class);
            } else {
                disableComponent(context, RestartReceiver.class);
            }
        }
    }

    /**
     * Enables a component in the app's manifest.
     */
    private static void enableComponent(Context context, Class<?> componentClass) {
        ComponentName component = new ComponentName(context, componentClass);
        // DONT_KILL_APP applies the new state without stopping the app's process, so toggling
        // during init does not restart the running app.
        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Disables a component in the app's manifest.
     */
    private static void disableComponent(Context context, Class<?> componentClass) {
        ComponentName component = new ComponentName(context, componentClass);
        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Always returns a new config built from the given one; the POP unit config is replaced only
     * when POP is integrated, a POP config exists and its unit id is empty.
     */
    private static BuzzBenefitConfig withPopConfig(Context context, BuzzBenefitConfig config) {
        BuzzBenefitConfig.Builder builder = new BuzzBenefitConfig.Builder(config);

        if (PopInteractor.isPopIntegrated()) {
            PopConfigInternal unitConfig = config.getUnitConfig(PopConfigInternal.class);
            // For example, a POP config with unit id "" is replaced by a context-based copy, while
            // a non-empty unit id keeps the caller's config as given.
            if (unitConfig != null && unitConfig.getUnitId().isEmpty()) {
                builder.setPopConfig(PopConfigInternal.Companion.copyOf(unitConfig, context));
            }
        }
        return builder.build();
    }

    /**
     * Volatile so getInstance, which does not lock, reads the latest reference written inside the
     * synchronized block of init.
     */
    static volatile BuzzBenefitInternal instance;

    /**
     * This field and remoteConfigService are not private and are not set by the constructor; they
     * are expected to be filled by component.inject during init.
     */
    PrivacyPolicyManager privacyPolicyManager;
    public final BuzzAdBenefitProvider buzzAdBenefitProvider;
    private final BuzzBenefitConfig config;
    BuzzAdBenefitRemoteConfigService remoteConfigService;
    /**
     * Assigned explicitly from the component in init, after injection.
     */
    IsRestrictedByFamiliesPolicyUseCase isRestrictedByFamiliesPolicyUseCase;



    /**
     * The context argument is not stored; the app context is later read from the provider's
     * component instead.
     */
    BuzzBenefitInternal(Context context, BuzzBenefitConfig config, BuzzAdBenefitProvider buzzAdBenefitProvider) {
        this.buzzAdBenefitProvider = buzzAdBenefitProvider;
        this.config = config;
    }

    /**
     * Initializes BuzzBenefit instance.
     *
     * @param context A context. It will call {@link Context#getApplicationContext()} internally.
     * @param config {@link BuzzBenefitConfig} instance.
     * @param onInitializeRun Runnable to execute once the session is ready and the remote config calls have completed.
     * @return {@link BuzzBenefitInternal} instance.
     */
    public static @Nullable BuzzBenefitInternal init(Context context, @NonNull BuzzBenefitConfig config, Runnable onInitializeRun) {
        // Locking on the class makes concurrent first calls build only one instance; any later
        // call skips the block and returns the existing instance, ignoring its config and
        // runnable.
        synchronized (BuzzBenefitInternal.class) {
            if (instance == null) {
                BuzzLog.setEnabled(false);
                BuzzLog.d(LOG_TAG, "BuzzBenefit:init()");

                // The normalized config, not the caller's, is used for the receiver state, the
                // component and the stored instance.
                BuzzBenefitConfig buzzBenefitConfig = withPopConfig(context, config);

                updateRestartReceiverState(context.getApplicationContext(), buzzBenefitConfig);

                BuzzAdBenefitProvider buzzAdBenefitProvider = new BuzzAdBenefitProvider();
                BuzzAdBenefitComponent component = buzzAdBenefitProvider.createBuzzAdBenefitComponent(context.getApplicationContext(), buzzBenefitConfig);

                // The provider is registered under this key and handed to POP before the instance
                // exists, so those lookups can resolve it during the rest of init.
                Injection.INSTANCE.getProviderMap().put("BuzzAdBenefit", buzzAdBenefitProvider);
                PopInteractor.initPopProvider(buzzAdBenefitProvider);

                instance = new BuzzBenefitInternal(context.getApplicationContext(), buzzBenefitConfig, buzzAdBenefitProvider);
                // Injection needs the constructed instance, and the injected remoteConfigService
                // is used later once the session is ready.
                component.inject(instance);

                BuzzAdBenefitBaseComponent buzzAdBenefitBaseComponent = component.getBuzzAdBenefitBaseComponent();
                if(BuzzAdBenefitBase.isBuzzInsightEnabled) {
                    BuzzLog.d(LOG_TAG, "BuzzAdBenefit:init() INIT BuzzInsight because it is enabled");
                    BenefitBI.init(context, buzzBenefitConfig.getAppId(), buzzAdBenefitBaseComponent, component.getRetrofit());
                } else {
                    BuzzLog.d(LOG_TAG, "BuzzAdBenefit:init() SKIP BuzzInsight init because it is disabled");
                }
                // Base init must run before getCore, getBuzzBanner or any static helper that goes
                // through BuzzAdBenefitBase.getInstance().
                BuzzAdBenefitBase.init(buzzAdBenefitBaseComponent);

                // A failure here is only logged, so the remaining init steps still run.
                try {
                    BuzzEntryPoint.Companion.init(context, component);
                } catch (Exception e) {
                    BuzzLog.w(LOG_TAG, "BuzzEntryPoint init failed: " + e.getMessage());
                }

                buzzBenefitConfig.invokeOnInitialized(context);

                instance.isRestrictedByFamiliesPolicyUseCase = component.getIsRestrictedByFamiliesPolicyUseCase();
                // The age verifier is attached only when the banner module is integrated;
                // otherwise the use case is stored but not passed on.
                if (BuzzAdBenefitBase.getInstance().getBuzzBanner().isIntegrated()) {
                    BuzzAdBenefitBase.getInstance().getBuzzBanner().setBuzzBannerAgeVerifier(
                            new BuzzBannerFamiliesAgeVerifier(instance.isRestrictedByFamiliesPolicyUseCase));
                }

                // The runnable is not run here; it waits for the session-ready broadcast and the
                // remote config calls.
                instance.listenForSessionReady(onInitializeRun);

                // bi
                GeneralEventTracker.INSTANCE.trackEventTypeInitSdkNameAppOpen();
                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new AppResumeBiEventCallbacks());
            }
        }

        return instance;
    }

    /**
     * The receiver is registered with the application context from the component and is not
     * unregistered in this class.
     */
    private void listenForSessionReady(Runnable onInitializeRun) {
        BroadcastReceiver sessionReadyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each time this receiver is called it starts a fresh set of remote config calls,
                // and onInitializeRun runs again if they all complete.
                runRemoteConfigInit(context, onInitializeRun);
            }
        };

        registerSessionReadyBroadcastReceiver(getAppContext(), sessionReadyReceiver);
    }

    private void runRemoteConfigInit(Context context, Runnable onInitializeRun) {
        // mergeArray subscribes to all four sources at once and completes only after all complete;
        // the first error ends the chain, so doOnComplete is skipped and only the error is logged.
        Completable.mergeArray(
                        fetchRemoteConfigs(),
                        fetchBuzzBenefitWebThemeMode(),
                        fetchBuzzBenefitWebThemeColor(),
                        initBuzzBanner(context)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(onInitializeRun::run)
                .subscribe(
                        () -> BuzzLog.d(LOG_TAG, "All remote config calls completed"),
                        e -> BuzzLog.e(LOG_TAG, "Remote config init failed: " + e.getMessage())
                );
    }

    private Completable fetchBuzzBenefitWebThemeMode() {
        // The log hooks observe success and failure without changing the result; an error still
        // reaches the merged chain in runRemoteConfigInit.
        return remoteConfigService.fetchBuzzBenefitWebThemeMode()
                .doOnComplete(() -> BuzzLog.d(LOG_TAG, "fetchBuzzBenefitWebThemeMode onSuccess"))
                .doOnError(e -> BuzzLog.e(LOG_TAG, "fetchBuzzBenefitWebThemeMode onError: " + Objects.requireNonNull(e.getMessage())));
    }

    private Completable fetchRemoteConfigs() {
        return remoteConfigService.fetchRemoteConfigs()
                .doOnComplete(() -> BuzzLog.d(LOG_TAG, "fetchRemoteConfigs onSuccess"))
                .doOnError(e -> BuzzLog.e(LOG_TAG, "fetchRemoteConfigs onError: " + Objects.requireNonNull(e.getMessage())));
    }

    private Completable fetchBuzzBenefitWebThemeColor() {
        return remoteConfigService.fetchBuzzBenefitWebThemeColor()
                .doOnComplete(() -> BuzzLog.d(LOG_TAG, "fetchBuzzBenefitWebThemeColor onSuccess"))
                .doOnError(e -> BuzzLog.e(LOG_TAG, "fetchBuzzBenefitWebThemeColor onError: " + Objects.requireNonNull(e.getMessage())));
    }

    private Completable initBuzzBanner(Context context) {
        // An error from fetching the key pair is logged and then fails the merged chain, which
        // keeps onInitializeRun from running.
        return remoteConfigService.getBannerAppKeyToSecret()
                .doOnError(e -> BuzzLog.e(LOG_TAG, "getBannerAppKeyToSecret onError: " + Objects.requireNonNull(e.getMessage())))
                .flatMapCompletable(pair -> {
                    String appKey = pair.getFirst();
                    String secret = pair.getSecond();

                    // An empty app key or secret counts as success, so a missing banner setup does
                    // not block onInitializeRun.
                    if (appKey.isEmpty() || secret.isEmpty()) {
                        BuzzLog.w(LOG_TAG, "initBuzzBanner skipped due to empty appKey or secret");
                        return Completable.complete();
                    }

                    // The banner is initialized with the context passed in from the broadcast
                    // receiver.
                    BuzzAdBenefitBase.getInstance().getBuzzBanner().init(appKey, secret, context);
                    BuzzLog.d(LOG_TAG, "initBuzzBanner success");
                    return Completable.complete();
                });
    }


    /**
     * The current user profile is passed along and is null, with an error logged, when init has
     * not run.
     */
    public static void registerSessionReadyBroadcastReceiver(Context context, @NonNull BroadcastReceiver receiver) {
        SessionEventBroadcastManager.registerSessionReadyBroadcastReceiver(context, receiver, getUserProfile());
    }

    /**
     * @deprecated Use {@link #unregisterSessionReadyBroadcastReceiver(BroadcastReceiver)} instead.
     */
    @Deprecated
    public static void unregisterSessionReadyBroadcastReceiver(Context context, @NonNull BroadcastReceiver receiver) {
        // The context argument is ignored; only the receiver is used.
        unregisterSessionReadyBroadcastReceiver(receiver);
    }

    public static void unregisterSessionReadyBroadcastReceiver(@NonNull BroadcastReceiver receiver) {
        SessionEventBroadcastManager.unregisterSessionReadyBroadcastReceiver(receiver);
    }

    /**
     * Updates the user profile and session in the BuzzBenefit core.
     */
    public static void updateUserProfileAndSession(@NonNull UserProfileInternal userProfile, SessionReadyListenerInternal sessionScopeReadyListener) {
        // Delegates to the base instance's core, so this requires init to have completed.
        BuzzAdBenefitBase.getInstance().getCore().updateUserProfileAndSession(userProfile, sessionScopeReadyListener);
    }

    public static @Nullable BuzzBenefitInternal getInstance() {
        return instance;
    }

    public static @Nullable PrivacyPolicyManager getPrivacyPolicyManager() {
        BuzzBenefitInternal buzzBenefit = getInstance();

        // Returns null instead of throwing so callers can run before init; the log points to the
        // missing init call.
        if (buzzBenefit == null) {
            BuzzLog.e(LOG_TAG, "BuzzBenefit is not initialized. Check `BuzzBenefit.init` method.");
            return null;
        }

        return buzzBenefit.privacyPolicyManager;
    }

    public static @Nullable UserProfileInternal getUserProfile() {
        BuzzBenefitInternal buzzBenefit = getInstance();
        if (buzzBenefit == null) {
            BuzzLog.e(LOG_TAG, "BuzzBenefit is not initialized. Check `BuzzBenefit.init` method.");
            return null;
        }

        // The profile comes from the core held by the base instance, not from a field of this
        // class.
        return buzzBenefit.getCore().getUserProfile();
    }

    public BuzzBenefitConfig getConfig() {
        return config;
    }

    public BuzzAdBenefitCore getCore() {
        // Reads the core from the base singleton on every call, so all instances share the same
        // core.
        return BuzzAdBenefitBase.getInstance().core;
    }

    public void showInquiryPage(final Context context) {
        InquiryManager.showInquiryPage(context);
    }

    private Context getAppContext() {
        // The component was created with the application context in init, so this does not hold
        // the caller's activity context.
        return buzzAdBenefitProvider.buzzAdBenefitComponent.getContext();
    }
}
