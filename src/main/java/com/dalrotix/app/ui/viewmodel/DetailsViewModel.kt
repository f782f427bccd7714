/*
 * Loads the streams for one title from a repository flow and turns them into a deduplicated list
 * filtered by provider tab. loadStreamsForMedia collects repository snapshots and writes them into
 * the private flows. allStreams merges the two stream lists, and streamsUiState combines that
 * result with the selected tab and the progress values, rebuilding the tabs on every emission.
 * Both derived flows keep running for five seconds after their last subscriber leaves. Each new
 * load cancels the previous collection and resets the lists and the tab before any new snapshot
 * arrives.
 */
package com.dalrotix.app.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamOriginType
import com.dalrotix.app.data.repository.StreamAggregationRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class DetailsViewModel : ViewModel() {

    private val _addonStreamsFlow = MutableStateFlow<List<MediaStreamItem>>(emptyList())
    private val _m3uStreamsFlow = MutableStateFlow<List<MediaStreamItem>>(emptyList())
    /**
     * "ALL_PROVIDERS" is the id of the synthetic "Tudo" tab that buildProviderTabs always puts
     * first.
     */
    private val _selectedTabIdFlow = MutableStateFlow("ALL_PROVIDERS")
    private val _progressStateFlow = MutableStateFlow(LoadingProgress(false, 0, 0))

    val selectedTabId: StateFlow<String> = _selectedTabIdFlow.asStateFlow()

    // One stream per deduplication key; the lowest origin priority wins, earlier items win ties.
    val allStreams: StateFlow<List<MediaStreamItem>> = combine(
        _addonStreamsFlow,
        _m3uStreamsFlow
    ) { addonStreams, m3uStreams ->
        (addonStreams + m3uStreams)
            .groupBy { it.deduplicationKey }
            .map { (_, duplicates) ->
                duplicates.sortedBy { it.originType.priority }.first()
            }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val streamsUiState: StateFlow<DetailsStreamsUiState> = combine(
        allStreams,
        _selectedTabIdFlow,
        _progressStateFlow
    ) { all, selectedRaw, progress ->
        val tabs = buildProviderTabs(all)
        // A stale id falls back to the all tab, for example when the chosen provider has no
        // streams left. The raw value is kept, so that tab is selected again if its provider comes
        // back.
        val selected = if (tabs.any { it.id == selectedRaw }) selectedRaw else "ALL_PROVIDERS"
        val visible = if (selected == "ALL_PROVIDERS") {
            all
        } else {
            // The provider name is normalized the same way as the tab keys: it is trimmed, and a
            // blank name becomes "Provedor". Grouping is case-sensitive but this match is not, so
            // the tab "Foo" also shows streams whose provider is "foo".
            all.filter { it.providerName.trim().ifBlank { "Provedor" }.equals(selected, ignoreCase = true) }
        }
        DetailsStreamsUiState(
            allStreams = all,
            visibleStreams = visible,
            providerTabs = tabs,
            selectedTabId = selected,
            isLoading = progress.isLoading,
            completedSources = progress.completed,
            totalSources = progress.total
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        DetailsStreamsUiState()
    )

    private var aggregationJob: Job? = null

    fun loadStreamsForMedia(
        context: Context,
        imdbId: String?,
        tmdbId: Int? = null,
        title: String,
        originalTitle: String? = null,
        year: String? = null,
        isSeries: Boolean = false,
        seasonNum: Int? = null,
        episodeNum: Int? = null,
        directFallbackUrl: String? = null
    ) {
        // The old job is cancelled before the flows are cleared, so snapshots from the previous
        // title cannot be written in after the reset.
        aggregationJob?.cancel()
        _addonStreamsFlow.value = emptyList()
        _m3uStreamsFlow.value = emptyList()
        _selectedTabIdFlow.value = "ALL_PROVIDERS"

        aggregationJob = viewModelScope.launch {
            StreamAggregationRepository.observeAggregatedStreams(
                context, imdbId, tmdbId, title, originalTitle, year, isSeries, seasonNum, episodeNum, directFallbackUrl
            ).collect { snapshot ->
                val (m3uStreams, addonStreams) = snapshot.streams.partition {
                    // partition returns the matching items first, so M3U_XTREAM streams go to the
                    // M3U list and every other origin goes to the addon list.
                    it.originType == StreamOriginType.M3U_XTREAM
                }
                // Each snapshot replaces both lists outright rather than appending to them.
                _addonStreamsFlow.value = addonStreams
                _m3uStreamsFlow.value = m3uStreams
                _progressStateFlow.value = LoadingProgress(
                    isLoading = snapshot.isLoading,
                    completed = snapshot.completedProviderCount,
                    total = snapshot.totalProviderCount
                )
            }
        }
    }

    /**
     * The id is not checked here; an unknown id shows all streams because of the fallback in
     * streamsUiState.
     */
    fun selectProviderTab(tabId: String) {
        _selectedTabIdFlow.value = tabId
    }

    private fun buildProviderTabs(streams: List<MediaStreamItem>): List<ProviderFilterTab> {
        val tabs = mutableListOf<ProviderFilterTab>()
        // This tab's count is the total after deduplication, and it carries no origin type.
        tabs.add(ProviderFilterTab("ALL_PROVIDERS", "Tudo", streams.size, null))

        val grouped = streams.groupBy { stream ->
            val provider = stream.providerName.trim().ifBlank { "Provedor" }
            provider
        }
        // Providers are ordered by the best (lowest) origin priority among their streams.
        grouped.entries
            .sortedBy { entry -> entry.value.minOfOrNull { it.originType.priority } ?: 99 }
            .forEach { (provider, providerStreams) ->
                val originType = providerStreams.firstOrNull()?.originType
                // The tab takes the origin type of the group's first stream, which may differ from
                // the stream whose priority set the sort order.
                tabs.add(
                    ProviderFilterTab(
                        id = provider,
                        label = provider,
                        streamCount = providerStreams.size,
                        originType = originType
                    )
                )
            }
        return tabs
    }

    /**
     * The repository's three progress values are held together in one flow, so they reach the UI
     * state in a single update.
     */
    private data class LoadingProgress(
        val isLoading: Boolean,
        val completed: Int,
        val total: Int
    )
}
