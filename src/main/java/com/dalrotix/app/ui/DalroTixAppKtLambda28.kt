/*
 * Binds a Context and the pipSnapshot state so that pipSnapshotAction can run as a no-argument
 * callback, passing the holder itself rather than its current value.
 */
package com.dalrotix.app.ui

import android.content.Context
import androidx.compose.runtime.State

// Class: DalroTixAppKtLambda28
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda28(
    @JvmField val context: Context,
    @JvmField val pipSnapshot: State<*>,
) : Function0<Unit> {

    override fun invoke(): Unit = pipSnapshotAction(context, pipSnapshot)
}
