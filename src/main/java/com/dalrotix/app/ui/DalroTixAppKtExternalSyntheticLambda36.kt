/*
 * Maps each SeasonItem through seasonLabel; it holds no state, so one instance can be shared.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.SeasonItem

class DalroTixAppKtExternalSyntheticLambda36 : Function1<SeasonItem, Any?> {

    override fun invoke(season: SeasonItem): Any? {
        return seasonLabel(season)
    }
}
