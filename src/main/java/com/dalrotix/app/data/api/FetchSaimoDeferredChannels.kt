/*
 * Passes the service's Saimo and IPTV channels straight through, each channel paired with a
 * string.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel

suspend fun fetchSaimoDeferredChannels(): List<Pair<String, LiveChannel>> = ReiDosCanaisApiService.fetchSaimoAndIptvChannels()
