/*
 * Holds a native view ad unit whose format is always NATIVE.
 */
package droom.daro.core.adunit

data class DaroNativeAdUnit(
    override val key: String,
    override val placement: String
) : DaroViewAdUnit {
    override val format: DaroAdUnit.Format = DaroAdUnit.Format.NATIVE
}
