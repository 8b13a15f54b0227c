// Stand-in for Amazon Publisher Services' mediation network names.
package com.amazon.aps.ads.model

enum class ApsAdNetwork { MAX }
