package com.dalrotix.app.ui.viewmodel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Observable TMDB state and the dynamic featured-category logic: picking distinct category specs
// and refreshing the featured period when it has gone stale.
// DYNAMIC_CATEGORY_POOL and DynamicCategorySpec (which exposes id) are declared in the companion object.
class DalroTixViewModel(application: Application) : AndroidViewModel(application) {

    private var dynamicFeaturedJob: Job? = null
    /**
     * Written on the IO dispatcher and read on the caller's thread, so each read sees the latest
     * write.
     */
    @Volatile
    private var lastDynamicPeriodVerifiedAtMs: Long = 0L
    private val dynamicFeaturedSlots = mutableStateListOf<DynamicFeaturedState>()

    var isLoadingDynamicTmdbExplore by mutableStateOf(false)
        private set
    val tmdbMovieGenres = mutableStateListOf<TmdbGenre>()
    val tmdbSeriesGenres = mutableStateListOf<TmdbGenre>()
    val tmdbMoviesByGenre = mutableStateMapOf<Int, List<MovieItem>>()
    val tmdbSeriesByGenre = mutableStateMapOf<Int, List<SeriesItem>>()
    val loadingMovieGenres = mutableStateMapOf<Int, Boolean>()
    val loadingSeriesGenres = mutableStateMapOf<Int, Boolean>()

    /**
     * Picks up to [count] specs with distinct ids: seeds first, then random pool entries outside both
     * exclusion sets, then outside [excludeIds] only, then anything still unused.
     */
    private fun pickDistinctDynamicSpecs(
        count: Int,
        excludeIds: Set<String>,
        secondaryExcludeIds: Set<String>,
        seedSpecs: List<DynamicCategorySpec> = emptyList()
    ): List<DynamicCategorySpec> {
        // A negative count makes ArrayList throw IllegalArgumentException.
        val picked = ArrayList<DynamicCategorySpec>(count)
        val usedIds = HashSet<String>()
        for (spec in seedSpecs) {
            if (picked.size >= count) break
            // Seeds skip both exclusion sets; a repeated seed id keeps only its first spec.
            if (usedIds.add(spec.id)) picked.add(spec)
        }

        fun fillFrom(candidates: List<DynamicCategorySpec>) {
            for (spec in candidates.shuffled()) {
                if (picked.size >= count) break
                if (usedIds.add(spec.id)) picked.add(spec)
            }
        }

        fillFrom(
            DYNAMIC_CATEGORY_POOL.filter {
                it.id !in excludeIds && it.id !in secondaryExcludeIds && it.id !in usedIds
            }
        )
        if (picked.size < count) {
            fillFrom(DYNAMIC_CATEGORY_POOL.filter { it.id !in excludeIds && it.id !in usedIds })
        }
        if (picked.size < count) {
            // Ignores both exclusion sets, so the result falls short of count only when the pool
            // has fewer distinct ids.
            fillFrom(DYNAMIC_CATEGORY_POOL.filter { it.id !in usedIds })
        }
        return picked.take(count)
    }

    fun ensureDynamicFeaturedCurrentPeriod() {
        val now = System.currentTimeMillis()
        // Skip when all slots are filled and the period was verified less than 5 minutes ago.
        val slotsReady = dynamicFeaturedSlots.size >= 4 &&
            dynamicFeaturedSlots.indices.all { index ->
                val state = dynamicFeaturedSlots[index]
                state.items.isNotEmpty() && !state.isLoading
            }
        // Zero means the period was never verified, so the first call always goes on to the job
        // below.
        if (slotsReady && lastDynamicPeriodVerifiedAtMs > 0L) {
            val elapsed = now - lastDynamicPeriodVerifiedAtMs
            // A negative elapsed time, as when the wall clock is set back, falls outside this
            // range and forces a new verification instead of a skip.
            if (elapsed in 0L until 300_000L) return
        }
        // At most one verification job runs; calls made while it is active return without starting
        // another.
        if (dynamicFeaturedJob?.isActive == true) return
        dynamicFeaturedJob = viewModelScope.launch(Dispatchers.IO) {
            lastDynamicPeriodVerifiedAtMs = System.currentTimeMillis()
        }
    }
}
