/*
 * Turns an activated catalog entry into a navigation call. On invoke it asks
 * UserAddonCatalogRepository whether the meta is a movie, converts it to a MovieItem or a
 * SeriesItem tagged with the bundle's addon URL, addon name and playlist id, and hands the result
 * to the matching callback. Exactly one of the two callbacks runs per invoke.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.data.repository.UserAddonCatalogRepository

internal class UserAddonCatalogScreenKtUserAddonCatalogScreen511121 internal constructor(
    stremioMetaItem: StremioMetaItem,
    onOpenMovie: Function1<MovieItem, Unit>,
    userAddonCatalogBundle: UserAddonCatalogBundle,
    onOpenSeries: Function1<SeriesItem, Unit>
) : Function0<Unit> {
    @JvmField
    internal val meta: StremioMetaItem = stremioMetaItem
    @JvmField
    internal val onOpenMovie: Function1<MovieItem, Unit> = onOpenMovie
    @JvmField
    internal val bundle: UserAddonCatalogBundle = userAddonCatalogBundle
    @JvmField
    internal val onOpenSeries: Function1<SeriesItem, Unit> = onOpenSeries

    override fun invoke() {
        openMeta()
    }

    // Opens the entry as a movie or as a series, depending on its meta type.
    fun openMeta() {
        if (UserAddonCatalogRepository.isMovieMeta(this.meta)) {
            // Both branches pass the same three bundle fields, so every entry opened from one
            // bundle carries that bundle's addon source.
            this.onOpenMovie.invoke(UserAddonCatalogRepository.convertMetaToMovieItem(this.meta, this.bundle.addonUrl, this.bundle.addonName, this.bundle.playlistId))
        } else {
            this.onOpenSeries.invoke(UserAddonCatalogRepository.convertMetaToSeriesItem(this.meta, this.bundle.addonUrl, this.bundle.addonName, this.bundle.playlistId))
        }
    }
}
