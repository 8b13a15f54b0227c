package droom.daro.core.model

/**
 * Banner sizes, width and height in dp.
 */
enum class DaroBannerSize(val width: Int, val height: Int) {
    Banner(320, 50),
    MREC(300, 250),
}
