package droom.daro.core.mediation

import android.app.Application
import android.content.Context
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.adunit.DaroDefaultAdUnit
import droom.daro.core.adunit.DaroInterstitialAdUnit
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.adunit.DaroRewardedAdUnit
import droom.daro.core.model.DaroInterstitialAd
import droom.daro.core.model.DaroNativeAd
import droom.daro.core.model.DaroRewardedAd
import droom.daro.core.model.DaroViewAd

/**
 * Adapter implemented for each mediation.
 */
abstract class DaroAdapter {
    /**
     * Adapter name.
     */
    abstract val adapterName: String

    /**
     * Name used for log.
     */
    abstract val logName: String

    /**
     * Initializes SDK of each mediation.
     *
     * @param application Application that has been created.
     * @param isDebugMode Set to true when initializing for sandbox.
     */
    abstract fun initializeSdk(application: Application, isDebugMode: Boolean)

    /**
     * Sets user id.
     *
     * @param context Context for propagating values when setting user id in mediation without SDK initialization.
     * @param userId User id to be set.
     */
    abstract fun setUserId(context: Context, userId: String)

    /**
     * Propagates CCPA setting.
     *
     * @param context Context for propagating values when setting privacy in mediation without SDK initialization.
     * @param consentString CCPA String value used in each mediation.
     */
    abstract fun grantCCPA(context: Context, consentString: String)

    /**
     * Propagates CCPA withdrawal setting.
     *
     * @param context Context for propagating values when setting privacy in mediation without SDK initialization.
     * @param consentString CCPA String value used in each mediation.
     */
    abstract fun rejectCCPA(context: Context, consentString: String)

    /**
     * Propagates GDPR setting.
     *
     * @param context Context for propagating values when setting privacy in mediation without SDK initialization.
     * @param consentString GDPR String value used in each mediation.
     */
    abstract fun grantGdpr(context: Context, consentString: String)

    /**
     * Propagates GDPR withdrawl setting.
     *
     * @param context Context for propagating values when setting privacy in mediation without SDK initialization.
     * @param consentString GDPR String value used in each mediation.
     */
    abstract fun rejectGdpr(context: Context, consentString: String)

    /**
     * Propagates to set the user as underage.
     *
     * @param context Context for propagating values when setting privacy in mediation without SDK initialization.
     */
    abstract fun grantCOPPA(context: Context)

    /**
     * Propagates to set the user as age of 13 and above.
     *
     * @param context Context for propagating values when setting privacy in mediation without SDK initialization.
     */
    abstract fun rejectCOPPA(context: Context)

    /**
     * Opens the mediation debugger.
     *
     * @param context Context for creating the debugger.
     */
    abstract fun openDebugger(context: Context)

    /**
     * Generates the InternalSingleAdLoader in accordance with AdUnit.
     *
     * @param context Context used to load ads.
     * @param adUnit AdUnit wherein ad information to be loaded is defined.
     */
    internal fun buildInternalSingleLoader(context: Context, adUnit: DaroDefaultAdUnit): InternalSingleAdLoader<*>? =
        try {
            // Each branch hands the unit to the abstract builder for its own type, which is why
            // the result is a wildcard loader. Any other DaroDefaultAdUnit subtype reaches the
            // else branch and gets null instead of an error, so a new ad unit type needs its own
            // branch here and its own builder, or it can never be loaded. Because Kotlin takes the
            // first matching branch, a unit type that extends more than one of these classes would
            // go to the earlier branch.
            when (adUnit) {
                is DaroBannerAdUnit -> buildInternalBannerSingleLoader(context, adUnit)
                is DaroNativeAdUnit -> buildInternalNativeSingleLoader(context, adUnit)
                is DaroInterstitialAdUnit -> buildInternalInterstitialSingleLoader(context, adUnit)
                is DaroRewardedAdUnit -> buildInternalRewardedSingleLoader(context, adUnit)
                else -> null
            }
        } catch (e: Exception) {
            // Any Exception thrown by a builder becomes null, and it is neither logged nor
            // rethrown. So callers see the same null for a builder failure as for an unsupported
            // unit type and cannot tell the two apart. One such failure is the
            // NullPointerException from the mediationAdUnitId lookup when a builder constructs an
            // InternalSingleAdLoader for a key with no registered info. Throwables that are not
            // Exceptions, such as Errors, are not caught and still propagate to the caller.
            null
        }

    /**
     * Generates the InternalSingleAdLoader for loading a banner ad.
     *
     * @param context Context used to load ads.
     * @param adUnit AdUnit wherein banner ad information to be loaded is defined.
     */
    abstract fun buildInternalBannerSingleLoader(context: Context, adUnit: DaroBannerAdUnit): InternalSingleAdLoader<DaroViewAd>

    /**
     * Generates the InternalSingleAdLoader for loading an interstitial ad.
     *
     * @param context Context used to load ads.
     * @param adUnit AdUnit wherein interstitial ad information to be loaded is defined.
     */
    abstract fun buildInternalInterstitialSingleLoader(context: Context, adUnit: DaroInterstitialAdUnit): InternalSingleAdLoader<DaroInterstitialAd>

    /**
     * Generates the InternalSingleAdLoader for loading a native ad.
     *
     * @param context Context used to load ads.
     * @param adUnit AdUnit wherein native ad information to be loaded is defined.
     */
    abstract fun buildInternalNativeSingleLoader(context: Context, adUnit: DaroNativeAdUnit): InternalSingleAdLoader<DaroNativeAd>

    /**
     * Generates the InternalSingleAdLoader for loading a rewarded ad.
     *
     * @param context Context used to load ads.
     * @param adUnit AdUnit wherein rewarded ad information to be loaded is defined.
     */
    abstract fun buildInternalRewardedSingleLoader(context: Context, adUnit: DaroRewardedAdUnit): InternalSingleAdLoader<DaroRewardedAd>

    /**
     * Whether to allow ad reload if no impression occurs after an ad loading success event
     */
    open val shouldRefreshWhenImpressionFailed: Boolean
        get() = false
}
