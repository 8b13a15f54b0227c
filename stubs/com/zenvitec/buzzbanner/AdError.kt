// Stand-in for the BuzzBanner ad SDK's load error.
package com.zenvitec.buzzbanner

class AdError(val message: String) {
    override fun toString() = "AdError($message)"
}
