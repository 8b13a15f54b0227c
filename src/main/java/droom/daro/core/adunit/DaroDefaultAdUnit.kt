package droom.daro.core.adunit

/**
 * An ad unit loaded through the selected adapter's InternalSingleAdLoader.
 */
interface DaroDefaultAdUnit : DaroAdUnit
