package com.dalrotix.app.data.ranking

/**
 * Badge levels, each carrying a fixed Portuguese label string.
 */
enum class SmartSourceBadge(val label: String) {
    RECOMMENDED("Recomendada"),
    GOOD("Estável"),
    NEUTRAL("Não avaliada"),
    UNSTABLE("Instável")
}
