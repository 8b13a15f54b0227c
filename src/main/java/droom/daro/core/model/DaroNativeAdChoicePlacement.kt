package droom.daro.core.model

/**
 * Corner of a native ad where the network's ad choices icon is placed.
 */
enum class DaroNativeAdChoicePlacement {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
}
