/*
 * Adapts lambda0 to a function taking two Long values and returns its result.
 */
package com.dalrotix.app.ui.screens

class PlayerScreenKtExternalSyntheticLambda0 : Function2<Long, Long, Any> { override fun invoke(p1: Long, p2: Long): Any = lambda0(p1, p2) }
