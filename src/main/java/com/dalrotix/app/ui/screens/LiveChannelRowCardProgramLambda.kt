/*
 * Click handler that passes the captured, possibly null, program to onProgramClick.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.EpgProgram

class LiveChannelRowCardProgramLambda(
    private val program: EpgProgram?
) : Function0<Unit> {
    override fun invoke() {
        onProgramClick(program)
    }
}
