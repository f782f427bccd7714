/*
 * Sources for featured items: a catalog shelf or one of five TMDB lists.
 */
package com.dalrotix.app.data.model

enum class DynamicFeaturedSourceType {
    CATALOG_SHELF,
    TMDB_TRENDING_MOVIES,
    TMDB_POPULAR_MOVIES,
    TMDB_POPULAR_SERIES,
    TMDB_NEW_RELEASES,
    TMDB_TRENDING_SERIES
}
