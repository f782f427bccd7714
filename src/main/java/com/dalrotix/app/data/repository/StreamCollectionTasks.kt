package com.dalrotix.app.data.repository

import android.content.Context
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamProviderDescriptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel

/**
 * Starts the searches that observeAggregatedStreams awaits, in its order: one per add-on of
 * [m3uDescriptors] (the first list discoverAndDeduplicateProviders returns), one Saimo VOD search
 * and, when [includeSaimoScan] is set, one search over the M3U/Xtream lists of [userProfiles].
 * That makes [streamJobCount] tasks; every result comes back through its Deferred, not [channel].
 */
internal fun CoroutineScope.streamCollectionTasks(
    m3uDescriptors: List<StreamProviderDescriptor>,
    includeSaimoScan: Boolean,
    streamJobCount: Int,
    channel: Channel<List<MediaStreamItem>>,
    imdbId: String?,
    tmdbId: Int?,
    title: String,
    isSeries: Boolean,
    seasonNum: Int?,
    episodeNum: Int?,
    originalTitle: String?,
    year: String?,
    context: Context,
    userProfiles: List<StreamProviderDescriptor>
): List<Deferred<List<MediaStreamItem>>> {
    val addonTasks = m3uDescriptors.map { descriptor ->
        async(Dispatchers.IO) {
            addonStreamsWithTimeout(descriptor, imdbId, tmdbId, title, isSeries, seasonNum, episodeNum)
        }
    }
    val saimoTask = async(Dispatchers.IO) {
        saimoStreamsWithTimeout(tmdbId, title, originalTitle, year, isSeries, seasonNum, episodeNum)
    }
    val m3uTask = if (includeSaimoScan) {
        async(Dispatchers.Default) {
            m3uStreamsWithTimeout(userProfiles, context, imdbId, title, originalTitle, year, isSeries, seasonNum, episodeNum)
        }
    } else null
    return addonTasks + saimoTask + listOfNotNull(m3uTask)
}
