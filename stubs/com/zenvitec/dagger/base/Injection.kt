// Stand-in for the benefit SDK's registry of injection providers, by name.
package com.zenvitec.dagger.base

object Injection {
    val providerMap: MutableMap<String, Any> = mutableMapOf()
}
