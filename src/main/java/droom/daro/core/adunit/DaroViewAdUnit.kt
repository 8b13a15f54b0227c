package droom.daro.core.adunit

/**
 * An ad unit whose ad is shown inside a DaroAdView (banner and native).
 */
interface DaroViewAdUnit : DaroDefaultAdUnit
