/*
 * Bundles seven Compose state holders so lambda11 can run later as a no-argument callback. Every
 * call passes the same holder objects rather than snapshots of their values, so lambda11 works
 * with whatever they hold at that moment.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

class PlayerScreenKtExternalSyntheticLambda11(private val player: MutableState<*>, private val playerManager: MutableIntState, private val player1: MutableState<*>, private val playerManager1: MutableLongState, private val player2: MutableState<*>, private val playerManager2: MutableLongState, private val channelInfo: MutableState<*>) : Function0<Any> {
    /**
     * Generic MutableState holders alternate with Int or Long holders in the constructor order,
     * and lambda11 receives them by position.
     */
    override fun invoke(): Any = lambda11(
        player,
        playerManager,
        player1,
        playerManager1,
        player2,
        playerManager2,
        channelInfo
    )
}
