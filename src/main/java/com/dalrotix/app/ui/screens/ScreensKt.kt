/*
 * Holds home-screen helpers: one moves focus to the empty-state add control in TV mode, and one
 * builds a map from history entry id to image URL. The map is built by searching the loaded movie
 * and series lists for each history entry. If no catalog item matches, the entry's own poster is
 * used, and entries with no image are left out of the map.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.TvUiUtils

private suspend fun homeScreenFocusEmptyAdd(
    emptyAddFocusRequester: FocusRequester,
    isEmptyTvMode: MutableState<Boolean>
) {
    if (!isEmptyTvMode.value) return
    // Waits one frame so the target can be laid out and attached before focus is requested.
    withFrameNanos { }
    try {
        // requestFocus throws when the requester is not attached, so a failure here only means
        // nothing gets focus.
        emptyAddFocusRequester.requestFocus()
    } catch (_: Throwable) {
        // Focus request failures are ignored
    }
}

private fun computeHistoryPosters(
    historySnapshot: List<HistoryItem>,
    movieLists: List<List<MovieItem>>,
    seriesLists: List<List<SeriesItem>>,
    isDpadModeState: MutableState<Boolean>
): HashMap<String, String> {
    // Sized for two slots per history entry, since each entry adds at most one key.
    val images = HashMap<String, String>(historySnapshot.size * 2)
    for (hi in historySnapshot) {
        var poster: String? = null
        when (hi.type) {
            ContentType.MOVIE -> {
                val channelTitle = cleanM3uTitle(hi.title)
                for (list in movieLists) {
                    for (m in list) {
                        if (
                            (hi.contentId.isNotBlank() && m.id == hi.contentId) ||
                            (hi.streamUrl.isNotBlank() && m.streamUrl == hi.streamUrl) ||
                            m.name.equals(hi.title, true) ||
                            (channelTitle.isNotBlank() && cleanM3uTitle(m.name).equals(channelTitle, true))
                        ) {
                            // The backdrop is preferred over the poster; a match with neither
                            // image set does not stop the search, so a later match can still
                            // supply one.
                            poster = m.backdropUrl?.takeIf { it.isNotBlank() } ?: m.posterUrl
                            if (!poster.isNullOrBlank()) break
                        }
                    }
                    if (!poster.isNullOrBlank()) break
                }
            }
            ContentType.SERIES -> {
                // Without a series name, the text before " - " is used, so "Show - S01E02" gives
                // "Show".
                val historySeriesTitle = hi.seriesName?.takeIf { it.isNotBlank() } ?: hi.title.substringBefore(" - ").trim()
                val channelTitle = cleanM3uTitle(historySeriesTitle)
                for (list in seriesLists) {
                    for (s in list) {
                        // Besides id and title, a series also matches when any of its episodes has
                        // the history entry's id or stream URL.
                        if (
                            (hi.contentId.isNotBlank() && s.id == hi.contentId) ||
                            s.name.equals(historySeriesTitle, true) ||
                            (channelTitle.isNotBlank() && cleanM3uTitle(s.name).equals(channelTitle, true)) ||
                            s.seasons.any { season ->
                                season.episodes.any { ep ->
                                    (hi.contentId.isNotBlank() && ep.id == hi.contentId) ||
                                        (hi.streamUrl.isNotBlank() && ep.streamUrl == hi.streamUrl)
                                }
                            }
                        ) {
                            poster = s.backdropUrl?.takeIf { it.isNotBlank() } ?: s.posterUrl
                            if (!poster.isNullOrBlank()) break
                        }
                    }
                    if (!poster.isNullOrBlank()) break
                }
            }
            // Live entries skip the catalog search and rely only on their own poster.
            ContentType.LIVE -> Unit
        }

        // A blank catalog result falls back to the history entry's own poster URL.
        poster = poster?.takeIf { it.isNotBlank() } ?: hi.posterUrl
        if (!poster.isNullOrBlank()) {
            // In D-pad mode the URL is rewritten for TV, and the original is kept when the rewrite
            // returns null.
            val displayPoster = if (isDpadModeState.value) {
                TvUiUtils.rewriteTmdbImageForTv(poster, isDpadMode = true) ?: poster
            } else poster
            images[hi.id] = displayPoster
        }
    }
    return images
}
