/*
 * Describes one catalog entry; its key joins type and id, so type movie with id 7 gives movie_7.
 */
package com.dalrotix.app.data.repository

data class NormalizedCatalogEntry(
    val id: String,
    val slug: String,
    val type: String,
    val name: String,
    val group: CatalogGroup,
    val supportsSkip: Boolean
) {
    val key: String get() = "${type}_${id}"
}
