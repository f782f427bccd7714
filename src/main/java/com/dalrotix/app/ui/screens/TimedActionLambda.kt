/*
 * Pairs a Long value with a next callback and passes both to timedAction.
 */
package com.dalrotix.app.ui.screens

class TimedActionLambda(
  private val `$value`: Long,
  private val `$next`: Function0<*>,
) : () -> Any {
  override operator fun invoke(): Any = timedAction(`$value`, `$next`)
}
