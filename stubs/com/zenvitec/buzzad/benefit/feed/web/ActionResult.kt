// Stand-in for the benefit SDK's web-feed action result handed back to the web page.
package com.zenvitec.buzzad.benefit.feed.web

sealed class ActionResult {
    data class Success(val value: Any) : ActionResult()
    data class Failure(val message: String) : ActionResult()
}
