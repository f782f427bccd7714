/*
 * Adapts a three-argument open request to openContent by putting a snapshot list, a Context and a
 * five-argument episode callback first, all held from construction. Because the list is held by
 * reference, openContent sees its contents at call time.
 */
package com.dalrotix.app.ui

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrotix.app.data.model.ContentType

class DalroTixAppKtExternalSyntheticLambda34(
    @JvmField val list: SnapshotStateList<*>,
    @JvmField val context: Context,
    @JvmField val onEpisodeChosen: Function5<*, *, *, *, *, *>
) : Function3<String, String, ContentType, Any?> {

    override fun invoke(first: String, second: String, contentType: ContentType): Any? {
        return openContent(list, context, onEpisodeChosen, first, second, contentType)
    }
}
