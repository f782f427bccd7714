package com.dalrotix.app.ui.screens

/**
 * Forwards each Long to lambda20 together with the nullable onSeekTo callback.
 */
class PlayerScreenKtExternalSyntheticLambda20(private val onSeekTo: Function2<*, *, *>?) : Function1<Long, Any> { override fun invoke(t: Long): Any = lambda20(onSeekTo, t) }
