package com.dalrotix.app.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal class FetchSaimoAndIptvSources {
        suspend operator fun invoke(): List<String> = coroutineScope {
            val catalogueDeferred = async(Dispatchers.IO) { ReiDosCanaisApiService.saimoD1() }
            val playlistDeferred = async(Dispatchers.IO) { ReiDosCanaisApiService.saimoD2() }
            val playlist2Deferred = async(Dispatchers.IO) { ReiDosCanaisApiService.saimoD3() }
            val blacklistDeferred = async(Dispatchers.IO) { ReiDosCanaisApiService.saimoD4() }
            listOf(
                catalogueDeferred.await(),
                playlistDeferred.await(),
                playlist2Deferred.await(),
                blacklistDeferred.await()
            )
        }
    }
