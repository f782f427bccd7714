package com.dalrotix.app.ui.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.TmdbRepository
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DalroTixViewModel(application: Application) : AndroidViewModel(application) {

    val movies = mutableStateListOf<MovieItem>()
    val seriesList = mutableStateListOf<SeriesItem>()
    val searchMovies = mutableStateListOf<MovieItem>()
    val searchSeries = mutableStateListOf<SeriesItem>()
    val featuredBannerItems = mutableStateListOf<HeroBannerItem>()
    val trendingMovies = mutableStateListOf<MovieItem>()
    val popularMovies = mutableStateListOf<MovieItem>()
    val popularSeries = mutableStateListOf<SeriesItem>()
    val newReleases = mutableStateListOf<MovieItem>()
    val brandCatalogCarousels = mutableStateListOf<CategoryCarouselItem>()
    val homeCategoryCarousels = mutableStateListOf<CategoryCarouselItem>()
    val homePreviewSeries = mutableStateListOf<SeriesItem>()
    val homeCatalogShelves = mutableStateMapOf<String, CategoryCarouselItem>()
    val tmdbSeriesGenres = mutableStateListOf<TmdbGenre>()
    val tmdbMoviesByGenre = mutableStateMapOf<Int, List<MovieItem>>()
    private val tmdbSeriesByGenre = mutableStateMapOf<Int, List<SeriesItem>>()
    val loadingMovieGenres = mutableStateMapOf<Int, Boolean>()
    private val loadingSeriesGenres = mutableStateMapOf<Int, Boolean>()
    private val movieGenreCurrentPage = ConcurrentHashMap<Int, Int>()
    private val seriesGenreCurrentPage = ConcurrentHashMap<Int, Int>()



    fun ensureSeriesGenresLoaded() {
        // Only an empty list triggers a fetch; clear() below keeps overlapping fetches from
        // doubling the list.
        if (tmdbSeriesGenres.isNotEmpty()) return
        viewModelScope.launch {
            val dynamicCategories = TmdbRepository.getDynamicSeriesCategories()
            with(this@DalroTixViewModel) {
                tmdbSeriesGenres.clear()
                tmdbSeriesGenres.addAll(dynamicCategories)
            }
        }
    }

    fun ensureMovieGenreLoaded(genreId: Int, genreName: String) {
        // An empty result counts as not loaded, so a later call fetches again.
        if (tmdbMoviesByGenre[genreId]?.isNotEmpty() == true || loadingMovieGenres[genreId] == true) return
        // Set before launching so a repeat call in the same frame returns early.
        loadingMovieGenres[genreId] = true

        viewModelScope.launch {
            loadMovieGenre(genreId, genreName, this@DalroTixViewModel)
        }
    }

    fun ensureSeriesGenreLoaded(genreId: Int, genreName: String) {
        if (tmdbSeriesByGenre[genreId]?.isNotEmpty() == true || loadingSeriesGenres[genreId] == true) return
        loadingSeriesGenres[genreId] = true
        
        viewModelScope.launch {
            loadSeriesGenre(genreId, genreName, this@DalroTixViewModel)
        }
    }

    fun loadMoreMoviesForGenre(genreId: Int, genreName: String, onComplete: (Boolean) -> Unit = {}) {
        // A load already in flight reports true, meaning more pages may still come.
        if (loadingMovieGenres[genreId] == true) {
            onComplete(true)
            return
        }
        
        // No entry means only page 1 is loaded, so this path fetches pages 2 through 15.
        val currentPage = movieGenreCurrentPage[genreId] ?: 1
        val nextPage = currentPage + 1
        
        // Limita o scroll infinito a 15 páginas
        if (nextPage > 15) {
            onComplete(false)
            return
        }
        
        loadingMovieGenres[genreId] = true
        
        viewModelScope.launch {
            loadMovieGenrePage(genreId, genreName, nextPage, this@DalroTixViewModel, onComplete)
        }
    }

    fun loadMoreSeriesForGenre(genreId: Int, genreName: String, onComplete: (Boolean) -> Unit = {}) {
        if (loadingSeriesGenres[genreId] == true) { onComplete(true); return }
        val currentPage = seriesGenreCurrentPage[genreId] ?: 1
        val nextPage = currentPage + 1
        
        if (nextPage > 15) { onComplete(false); return }
        
        loadingSeriesGenres[genreId] = true
        viewModelScope.launch {
            loadSeriesGenrePage(genreId, genreName, nextPage, this@DalroTixViewModel, onComplete)
        }
    }

    /**
     * Lists are searched in this order, so a duplicate id returns the first copy; only movies and
     * searchMovies also match on streamUrl.
     */
    fun findMovieById(movieId: String): MovieItem? {
        return movies.find { it.id == movieId || it.streamUrl == movieId }
            ?: searchMovies.find { it.id == movieId || it.streamUrl == movieId }
            ?: (popularMovies + trendingMovies + newReleases).find { it.id == movieId }
            ?: homeCategoryCarousels.flatMap { it.movies }.find { it.id == movieId }
            ?: brandCatalogCarousels.flatMap { it.movies }.find { it.id == movieId }
            ?: homeCatalogShelves.values.flatMap { it.movies }.find { it.id == movieId }
            ?: tmdbMoviesByGenre.values.flatten().find { it.id == movieId }
    }

    fun findSeriesById(seriesId: String): SeriesItem? =
        seriesList.find { it.id == seriesId }
            ?: searchSeries.find { it.id == seriesId }
            ?: (popularSeries + homePreviewSeries).find { it.id == seriesId }
            ?: homeCategoryCarousels.flatMap { it.series }.find { it.id == seriesId }
            ?: brandCatalogCarousels.flatMap { it.series }.find { it.id == seriesId }
            ?: homeCatalogShelves.values.flatMap { it.series }.find { it.id == seriesId }
            ?: tmdbSeriesByGenre.values.flatten().find { it.id == seriesId }

    /**
     * Returns true only when the cache is under 24 hours old (86,400,000 ms = 24 × 60 × 60 × 1000)
     * and held its own banners; banners built from movies below do not make it fresh.
     */
    private suspend fun preloadHomeShowcaseFromCache(playlistId: String?): Boolean {
        // The playlist key goes first and the shared key second; distinct() drops the repeat when
        // both are equal, and a null or blank playlist leaves only the shared key.
        val ids = listOfNotNull(playlistId?.takeIf { it.isNotBlank() }, "__home_showcase__").distinct()
        val cached = withContext(Dispatchers.IO) { readHomeCache(ids) } ?: return false
        // Each list is filled only while empty, so cached data never overwrites or duplicates
        // items already loaded.
        if (cached.featuredBanners.isNotEmpty() && featuredBannerItems.isEmpty()) featuredBannerItems.addAll(cached.featuredBanners)
        if (cached.trendingMovies.isNotEmpty() && trendingMovies.isEmpty()) trendingMovies.addAll(cached.trendingMovies)
        if (cached.popularMovies.isNotEmpty() && popularMovies.isEmpty()) popularMovies.addAll(cached.popularMovies)
        if (cached.popularSeries.isNotEmpty() && popularSeries.isEmpty()) popularSeries.addAll(cached.popularSeries)
        if (cached.newReleases.isNotEmpty() && newReleases.isEmpty()) newReleases.addAll(cached.newReleases)
        // With no banners from anywhere, up to 8 are built from trending movies, or from popular
        // ones if trending is empty; both empty leaves banners empty.
        if (featuredBannerItems.isEmpty()) {
            val bSource = if (trendingMovies.isNotEmpty()) trendingMovies else popularMovies
            // The image falls back from backdrop to poster to an empty string, and null year or
            // rating are left out of the joined subtitle.
            featuredBannerItems.addAll(bSource.take(8).map { movie ->
                HeroBannerItem("hero_m_${movie.id}", movie.name, movie.backdropUrl ?: movie.posterUrl ?: "", "Filmes em Destaque", ContentType.MOVIE, movie.streamUrl, listOfNotNull("FILME", movie.year, movie.rating?.let { "★ $it" }, "TMDb").joinToString(" • "), movie.description, movie.year, movieItem = movie)
            })
        }
        // Cache counts as fresh for 24 hours
        return (System.currentTimeMillis() - cached.timestamp) < 86400000L && cached.featuredBanners.isNotEmpty()
    }

}
