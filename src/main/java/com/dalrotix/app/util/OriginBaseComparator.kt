package com.dalrotix.app.util

import com.dalrotix.app.data.api.StremioApiClient

// Ordena em primeiro lugar os pares cuja URL base do addon coincide com originBase

class OriginBaseComparator<T>(private val originBase: String): Comparator<Any>{

    override fun compare(a: Any?, b: Any?): Int {
        // The sides are read crosswise, so a matching `a` gets `true` and sorts first.
        // `originBase` must already be cleaned and lowercase.
        val aBase = StremioApiClient.cleanAddonBaseUrl((b as Pair<*, *>).second as String).lowercase()
        val aEnd = originBase == aBase
        val bBase = StremioApiClient.cleanAddonBaseUrl((a as Pair<*, *>).second as String).lowercase()
        val bEnd = originBase == bBase

        return compareValues(aEnd, bEnd)
    }

}
