package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

// Grid item key for a live channel result.
internal class GlobalSearchLiveKey : Function2<Int, LiveChannel, Any> {
  /**
   * Must not produce a key already used by a movie or series result.
   */
  override fun invoke(`p1`: Int, `p2`: LiveChannel): Any =
      liveResultKey(`p1`, `p2`)
}
