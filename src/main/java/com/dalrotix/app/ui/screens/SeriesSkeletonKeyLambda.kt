/*
 * Wraps skeletonKey as an index-to-key function bound to one genreId.
 */
package com.dalrotix.app.ui.screens

private class SeriesSkeletonKeyLambda(
    private val genreId: Int,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
    return skeletonKey(genreId, index)
}


}
