/*
 * Declares a singleton implementing SdkManager and ApplovinMediationHelper, with no members of its
 * own.
 */
package droom.daro.m.network

object VerveManager : SdkManager, ApplovinMediationHelper
