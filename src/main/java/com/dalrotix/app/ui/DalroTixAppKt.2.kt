package com.dalrotix.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.ranking.LocalRankingRepository
import com.dalrotix.app.data.ranking.SourceIdentityMapper
import com.dalrotix.app.data.ranking.SourceRankerAdapter
import com.dalrotix.app.data.ranking.StreamCandidateIdentity
import com.dalrotix.app.ui.screens.cleanM3uTitle
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

// Builds the playback request for a chosen title with its fallback sources,
// starts live channels or media, and finds a movie matching a history entry.

private fun resolveAndStartPlayback(
    hasActiveAccessNow: () -> Boolean,
    movies: SnapshotStateList<MovieItem>,
    model: DalroTixViewModel,
    seriesList: SnapshotStateList<SeriesItem>,
    blockedCardTitle: MutableState<String>,
    showExpiredPaywallModal: MutableState<Boolean>,
    selectedMovieForDetails: MutableState<MovieItem?>,
    context: Context,
    activePlayingMedia: MutableState<PlayingMedia?>,
    streamUrl: String,
    title: String,
    type: ContentType,
    series: SeriesItem? = null,
    episode: EpisodeItem? = null,
    fallbackUrls: List<String> = emptyList(),
    fallbackLabels: List<String> = emptyList()
) {
    // PAYWALL DE EXPIRAÇÃO INTERCEPT
    if (!hasActiveAccessNow()) {
        // The access check runs before anything else, so a blocked title only records its name and
        // raises the paywall; activePlayingMedia is left unchanged.
        blockedCardTitle.value = title
        showExpiredPaywallModal.value = true
        return
    }

    // The label is set only when both numbers are positive, e.g. season 2 episode 5 gives "T2:E5".
    // A zero on either side leaves it null.
    val sEpLabel = if (episode != null && episode.seasonNum > 0 && episode.episodeNum > 0) {
        "T${episode.seasonNum}:E${episode.episodeNum}"
    } else {
        null
    }
    
    val matchedMovieFromList = if (type == ContentType.MOVIE) {
        // A movie already open in details wins over the list search, even if its stream URL
        // differs from streamUrl.
        selectedMovieForDetails.value ?: movies.find { it.streamUrl == streamUrl || it.name.equals(title, ignoreCase = true) }
    } else {
        null
    }
    
    // When no episode or movie id is found, the stream URL doubles as the content id.
    val targetContentId = when (type) {
        ContentType.SERIES -> episode?.id ?: streamUrl
        ContentType.MOVIE -> matchedMovieFromList?.id ?: streamUrl
        else -> streamUrl
    }
    
    // A history entry counts if any single rule hits: same URL, same content id, same series name
    // and episode label, or same movie name before or after title cleaning.
    val historyMatches = model.history.filter { h ->
        (streamUrl.isNotBlank() && h.streamUrl == streamUrl) ||
        (targetContentId.isNotBlank() && h.contentId == targetContentId) ||
        (type == ContentType.SERIES && series != null && sEpLabel != null && h.seriesName.equals(series.name, ignoreCase = true) && h.seasonEpisode == sEpLabel) ||
        (type == ContentType.MOVIE && matchedMovieFromList != null && h.type == ContentType.MOVIE && (h.title.equals(matchedMovieFromList.name, ignoreCase = true) || cleanM3uTitle(h.title).equals(cleanM3uTitle(matchedMovieFromList.name), ignoreCase = true)))
    }
    // The most recently played match decides the resume point. With no matches this is null.
    val latestMatch = historyMatches.maxByOrNull { it.playedAt }
    
    // Playback resumes only for an unwatched entry that got at least 5000 ms in. For example, 4999
    // ms restarts at 0.
    val startPosition = if (latestMatch != null && !latestMatch.isWatched && latestMatch.playbackPosition >= 5000) {
        latestMatch.playbackPosition
    } else {
        0L
    }
    
    // Fall back to the catalog entry holding this stream for the poster
    val enrichedPosterUrl = series?.posterUrl ?: matchedMovieFromList?.posterUrl ?: run {
        if (type == ContentType.SERIES) {
            seriesList.find { s -> s.seasons.any { sn -> sn.episodes.any { ep -> ep.streamUrl == streamUrl } } }?.posterUrl
        } else null
    } ?: if (type == ContentType.MOVIE) {
        movies.find { u -> u.streamUrl == streamUrl }?.posterUrl
    } else null
    
    val enrichedCategory = series?.category ?: matchedMovieFromList?.category ?: run {
        if (type == ContentType.SERIES) {
            seriesList.find { s -> s.seasons.any { sn -> sn.episodes.any { ep -> ep.streamUrl == streamUrl } } }?.category
        } else null
    }

    // Blank strings are skipped at each step so an empty thumbnail never hides a later usable
    // image.
    val resolvedThumbnail = episode?.thumbnail?.takeIf { it.isNotBlank() }
        ?: series?.backdropUrl?.takeIf { it.isNotBlank() }
        ?: matchedMovieFromList?.backdropUrl?.takeIf { it.isNotBlank() }
        ?: enrichedPosterUrl?.takeIf { it.isNotBlank() }

    // Explicit fallbacks take precedence over the episode's own. URLs and labels are resolved
    // separately.
    val effectiveFallbackUrls = fallbackUrls.ifEmpty { episode?.fallbackUrls ?: emptyList() }
    val effectiveFallbackLabels = fallbackLabels.ifEmpty { episode?.fallbackLabels ?: emptyList() }
    // The primary URL always leads. Entries are trimmed, blanks dropped and duplicates removed
    // keeping the first, e.g. [" a ", "a", ""] becomes ["a"].
    val candidates = (listOf(streamUrl) + effectiveFallbackUrls)
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinct()
    val candidateIdentities = candidates.map { url ->
        SourceRankerAdapter.getCachedIdentityForUrl(url) ?: run {
            val isLive = type == ContentType.LIVE
            // Only live content gets a source hint and the isMovieOrSeries flag. Other types pass
            // null for both.
            val sourceTypeHint = if (isLive) "Sua M3U" else null
            val liveHint = if (type == ContentType.LIVE) true else null
            val identity = SourceIdentityMapper.identify(
                url = url,
                sourceNameHint = sourceTypeHint,
                title = title,
                isMovieOrSeries = liveHint,
                localSalt = LocalRankingRepository.getLocalSalt(context)
            )
            // Sources the mapper marks as not globally shareable are locked.
            StreamCandidateIdentity(
                rawUrl = url,
                sourceKey = identity.sourceKey,
                providerKey = identity.providerKey,
                sourceTypeLabel = sourceTypeHint ?: "",
                title = title,
                protectionLock = !identity.isShareableGlobally
            )
        }
    }

    // fallbackUrls keeps the untrimmed list, while the identities follow the cleaned candidate
    // list.
    activePlayingMedia.value = PlayingMedia(
        url = streamUrl,
        title = title,
        type = type,
        startPositionMs = startPosition,
        series = series,
        episode = episode,
        posterUrl = enrichedPosterUrl,
        thumbnailUrl = resolvedThumbnail,
        category = enrichedCategory,
        contentId = targetContentId,
        seriesName = series?.name,
        seasonEpisoded = sEpLabel,
        fallbackUrls = effectiveFallbackUrls,
        fallbackLabels = effectiveFallbackLabels,
        fallbackStreamIdentities = candidateIdentities
    )
}

private fun playWithFallbackSources(
    hasActiveAccessNow: () -> Boolean,
    movies: SnapshotStateList<MovieItem>,
    model: DalroTixViewModel,
    seriesList: SnapshotStateList<SeriesItem>,
    blockedCardTitle: MutableState<String>,
    showExpiredPaywallModal: MutableState<Boolean>,
    selectedMovieForDetails: MutableState<MovieItem?>,
    context: Context,
    activePlayingMedia: MutableState<PlayingMedia?>,
    streamUrl: String,
    title: String,
    type: ContentType,
    series: SeriesItem? = null,
    episode: EpisodeItem? = null
) {
    // Episode fallbacks are passed explicitly, so a null episode means no fallbacks.
    resolveAndStartPlayback(
        hasActiveAccessNow = hasActiveAccessNow,
        movies = movies,
        model = model,
        seriesList = seriesList,
        blockedCardTitle = blockedCardTitle,
        showExpiredPaywallModal = showExpiredPaywallModal,
        selectedMovieForDetails = selectedMovieForDetails,
        context = context,
        activePlayingMedia = activePlayingMedia,
        streamUrl = streamUrl,
        title = title,
        type = type,
        series = series,
        episode = episode,
        fallbackUrls = episode?.fallbackUrls ?: emptyList(),
        fallbackLabels = episode?.fallbackLabels ?: emptyList()
    )
}

private fun playChannelOrMedia(
    hasActiveAccessNow: () -> Boolean,
    movies: SnapshotStateList<MovieItem>,
    model: DalroTixViewModel,
    seriesList: SnapshotStateList<SeriesItem>,
    channels: SnapshotStateList<LiveChannel>,
    blockedCardTitle: MutableState<String>,
    showExpiredPaywallModal: MutableState<Boolean>,
    selectedMovieForDetails: MutableState<MovieItem?>,
    context: Context,
    activePlayingMedia: MutableState<PlayingMedia?>,
    streamUrl: String,
    title: String,
    type: ContentType
) {
    if (type == ContentType.LIVE) {
        val channel = channels.find { it.streamUrl == streamUrl || it.name.equals(title, ignoreCase = true) }
        if (channel != null) {
            // The channel is saved before the access check in the playback path, so a blocked live
            // channel is still remembered.
            val prefs = context.getSharedPreferences("dalrotix_prefs", android.content.Context.MODE_PRIVATE)
            prefs.edit().putString("last_live_channel_id", channel.id).apply()
        }
    }

    playWithFallbackSources(
        hasActiveAccessNow = hasActiveAccessNow,
        movies = movies,
        model = model,
        seriesList = seriesList,
        blockedCardTitle = blockedCardTitle,
        showExpiredPaywallModal = showExpiredPaywallModal,
        selectedMovieForDetails = selectedMovieForDetails,
        context = context,
        activePlayingMedia = activePlayingMedia,
        streamUrl = streamUrl,
        title = title,
        type = type,
        series = null,
        episode = null
    )
}

/**
 * Always returns a movie. When no catalog entry matches, one is built from the history entry
 * itself.
 */
private fun findMovieForHistoryItem(
    movies: SnapshotStateList<MovieItem>,
    model: DalroTixViewModel,
    playlists: SnapshotStateList<Playlist>,
    defaultPlaylistId: String?,
    item: HistoryItem
): MovieItem {
    val cleanHistoryTitle = cleanM3uTitle(item.title)
    val realMovieMatchFromContentId = item.contentId.takeIf { it.isNotBlank() }?.let { model.findMovieById(it) }
    // The stream URL is also tried as a movie id.
    val realMovieMatchFromStreamUrl = item.streamUrl.takeIf { it.isNotBlank() }?.let { model.findMovieById(it) }
    // The lists are searched lazily in this order, and the first name match wins.
    val realMovieMatchFromMovies = movies
        .asSequence()
        .plus(model.popularMovies)
        .plus(model.trendingMovies)
        .plus(model.newReleases)
        .plus(model.searchMovies)
        .firstOrNull {
            it.name.equals(item.title, ignoreCase = true) ||
                (cleanHistoryTitle.isNotBlank() && cleanM3uTitle(it.name).equals(cleanHistoryTitle, ignoreCase = true))
        }
    val realMovieMatchFromCarousels = model.homeCategoryCarousels
        .asSequence()
        .flatMap { it.items.asSequence() }
        .firstOrNull {
            it.name.equals(item.title, ignoreCase = true) ||
                (cleanHistoryTitle.isNotBlank() && cleanM3uTitle(it.name).equals(cleanHistoryTitle, ignoreCase = true))
        }
    val realMovieMatchFromCatalogShelves = model.homeCatalogShelves.values
        .asSequence()
        .flatMap { it.items.asSequence() }
        .firstOrNull {
            it.name.equals(item.title, ignoreCase = true) ||
                (cleanHistoryTitle.isNotBlank() && cleanM3uTitle(it.name).equals(cleanHistoryTitle, ignoreCase = true))
        }

    val realMovieMatch = realMovieMatchFromContentId
        ?: realMovieMatchFromStreamUrl
        ?: realMovieMatchFromMovies
        ?: realMovieMatchFromCarousels
        ?: realMovieMatchFromCatalogShelves

    if (realMovieMatch != null) {
        // A catalog match with no stream borrows the URL from history.
        return if (realMovieMatch.streamUrl.isBlank() && item.streamUrl.isNotBlank()) {
            realMovieMatch.copy(streamUrl = item.streamUrl)
        } else {
            realMovieMatch
        }
    }

    // Content ids starting with "http" are not used as keys. With no usable id or URL, the key
    // comes from the title hash.
    val keyId = item.contentId.takeIf { it.isNotBlank() && !it.startsWith("http", ignoreCase = true) }
        ?: item.streamUrl.takeIf { it.isNotBlank() }
        ?: "hist_movie_${item.title.hashCode()}"

    // The playlist is found by an "<id>_" key prefix, then the default playlist, then the first
    // non-blank id, else empty.
    val extractedPlId = playlists.find { pl ->
        pl.id.isNotBlank() && keyId.startsWith(pl.id + "_")
    }?.id
        ?: defaultPlaylistId?.takeIf { it.isNotBlank() }
        ?: playlists.find { it.id.isNotBlank() }?.id
        ?: ""

    return MovieItem(
        id = keyId,
        playlistId = extractedPlId,
        name = item.title,
        streamUrl = item.streamUrl,
        logoUrl = item.posterUrl,
        category = item.category?.takeIf { it.isNotBlank() } ?: "Filmes",
        posterUrl = item.posterUrl
    )
}
