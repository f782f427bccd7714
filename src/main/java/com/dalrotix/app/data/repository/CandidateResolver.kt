package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem

/** Chama resolveCandidateForAndroidLibVlc; sem título, usa "Série" ou "Filme". */
internal fun resolveCandidate(
    c: SaimoVodProvider.RawCandidate,
    index: Int,
    title: String?,
    isSeries: Boolean,
    sNum: Int,
    eNum: Int,
    disabledHosts: Set<String>
): List<MediaStreamItem> = SaimoVodProvider.resolveCandidateForAndroidLibVlc(
    c,
    index,
    title ?: if (isSeries) "Série" else "Filme",
    isSeries,
    sNum,
    eNum,
    disabledHosts
)
