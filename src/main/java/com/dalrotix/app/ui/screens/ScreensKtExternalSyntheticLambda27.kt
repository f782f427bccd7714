/*
 * Wraps a call to screensLambda27 as a two-argument function. It captures a SeriesItem, a
 * SeasonItem, an EpisodeItem, two longs, two flags, a string, two lists, four functions and three
 * ints. Each invoke forwards all eighteen captured values in declaration order and then appends
 * the Composer and the changed Int.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem

class ScreensKtExternalSyntheticLambda27(
    val item0: SeriesItem,
    val list1: List<*>,
    val int2: Int,
    val item3: SeasonItem,
    val item4: EpisodeItem,
    val long5: Long,
    val long6: Long,
    val flag7: Boolean,
    val string8: String,
    val list9: List<*>,
    val flag10: Boolean,
    val function11: Function0<*>,
    val function12: Function1<*, *>,
    val function13: Function1<*, *>,
    val function14: Function0<*>,
    val int15: Int,
    val int16: Int,
    val int17: Int,
) : Function2<Any?, Any?, Any> {
    /**
     * The arguments are passed after int17 in the order composer, then changed, making twenty
     * arguments in total. A null or wrongly typed composer or changed value throws at its cast
     * before screensLambda27 is called.
     */
    override fun invoke(composer: Any?, changed: Any?): Any {
        return screensLambda27(
            item0,
            list1,
            int2,
            item3,
            item4,
            long5,
            long6,
            flag7,
            string8,
            list9,
            flag10,
            function11,
            function12,
            function13,
            function14,
            int15,
            int16,
            int17,
            composer as Composer,
            changed as Int,
        )
    }
}
