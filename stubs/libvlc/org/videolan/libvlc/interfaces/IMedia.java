/*
 * Stand-in for libVLC's IMedia (org.videolan.libvlc.interfaces). Not the real library.
 */
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {
    Uri getUri();

    void release();

    /** One elementary stream of a media. */
    abstract class Track {
        public final int id;
        public final String language;
        public final String description;

        protected Track(int id, String language, String description) {
            this.id = id;
            this.language = language;
            this.description = description;
        }
    }
}
