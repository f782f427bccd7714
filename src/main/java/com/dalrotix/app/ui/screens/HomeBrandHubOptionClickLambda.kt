/*
 * Captures a handler and a CatalogGroup so a one-argument option click callback forwards handler,
 * group and the clicked option to onOptionClick, returning its result.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.CatalogEntityOption
import com.dalrotix.app.data.repository.CatalogGroup

/** Option click — uses [HomeBrandHubAndDefaultCarouselsSectionLambdas.onOptionClick]. */
class HomeBrandHubOptionClickLambda(
    private val handler: Function3<*, *, *, *>,
    private val group: CatalogGroup,
) : Function1<CatalogEntityOption, Any?> {
    override fun invoke(option: CatalogEntityOption): Any? {
        return HomeBrandHubAndDefaultCarouselsSectionLambdas.onOptionClick(handler, group, option)
    }
}
