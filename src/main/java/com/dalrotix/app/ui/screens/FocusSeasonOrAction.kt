/*
 * Sends focus to the selected season when any seasons exist, and otherwise to the primary action
 * requester. Any Throwable from that request is swallowed.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.SeasonItem

internal class FocusSeasonOrAction(
    private val seasons: List<SeasonItem>,
    private val focusSeasonSafely: (Int) -> Unit,
    private val selectedSeasonIndex: Int,
    private val actionPrimaryTarget: FocusRequester
) : Function0<Unit> {
    override fun invoke() {
        if (seasons.isNotEmpty()) {
            // selectedSeasonIndex is passed as is, without a range check here.
            focusSeasonSafely(selectedSeasonIndex)
        } else {
            try {
                actionPrimaryTarget.requestFocus()
            } catch (_: Throwable) {
            }
        }
    }
}
