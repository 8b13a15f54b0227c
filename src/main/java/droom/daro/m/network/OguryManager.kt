/*
 * Stateless singleton that adds no members to its two interfaces.
 */
package droom.daro.m.network

object OguryManager :
    SdkManager,
    ApplovinMediationHelper
