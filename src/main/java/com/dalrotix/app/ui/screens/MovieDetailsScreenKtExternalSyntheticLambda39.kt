/*
 * Holds twenty-five values fixed at construction: a movie, strings, six lists, flags, a fraction,
 * callbacks, actions and four ints. Each call with a composer and an int forwards them all, in
 * declared order, to movieDetailsLambda39 and returns its result unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.MovieItem

/** Passes the captured arguments and the composer on to [movieDetailsLambda39]. */
class MovieDetailsScreenKtExternalSyntheticLambda39(
    val movie: MovieItem,
    val text1: String,
    val list1: List<*>,
    val list2: List<*>,
    val list3: List<*>,
    val flag1: Boolean,
    val fraction: Float,
    val text2: String,
    val flag2: Boolean,
    val list4: List<*>,
    val list5: List<*>,
    val list6: List<*>,
    val text3: String,
    val flag3: Boolean,
    val flag4: Boolean,
    val onValue1: (Any?) -> Unit,
    val action1: () -> Unit,
    val flag5: Boolean,
    val action2: () -> Unit,
    val onValue2: (Any?) -> Unit,
    val action3: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaults: Int
) : (Composer, Int) -> Any? {

    /**
     * The composer and changedFlags come from each call and go last, after the four captured ints;
     * the six lists and five flags must keep their order, since a swap between same-typed fields
     * would still compile.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Any? {
        return movieDetailsLambda39(movie, text1, list1, list2, list3, flag1, fraction, text2, flag2, list4, list5, list6, text3, flag3, flag4, onValue1, action1, flag5, action2, onValue2, action3, changed, changed1, changed2, defaults, composer, changedFlags)
    }
}
