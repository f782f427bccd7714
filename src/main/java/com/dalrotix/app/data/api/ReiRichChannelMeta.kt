package com.dalrotix.app.data.api

/** Metadados enriquecidos de um canal. */
data class ReiRichChannelMeta(
    val channelId: String,
    val isApiChannel: Boolean = true,
    val isSportEvent: Boolean = false,
    val description: String = "",
    val competition: String? = null,
    val sportStatus: String? = null,
    val popular: Boolean = false,
    val homeTeamName: String? = null,
    val homeTeamLogo: String? = null,
    val awayTeamName: String? = null,
    val awayTeamLogo: String? = null,
    val embeds: List<ReiEmbedOption> = emptyList(),
    val currentEpg: ReiEpgSlot? = null,
    val nextEpg: ReiEpgSlot? = null,
)
