/*
 * Stateless two-argument wrapper: an index and a channel go to liveChannelKey unchanged.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

class LiveChannelKeyLambda() : (Int, LiveChannel) -> Any {
  override operator fun invoke(
    p1: Int,
    p2: LiveChannel,
  ): Any = liveChannelKey(p1, p2)
}
