/*
 * Stateless no-argument wrapper; calling it runs defaultAction and returns its result.
 */
package com.dalrotix.app.ui.screens

class DefaultActionLambda() : () -> Any {
  override operator fun invoke(): Any = defaultAction()
}
