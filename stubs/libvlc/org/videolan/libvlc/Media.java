/*
 * Stand-in for libVLC's Media (org.videolan.libvlc): a location and its options. Not the real
 * library; MediaPlayer fetches the location when it plays.
 */
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.IMedia;

public class Media implements IMedia {
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    @Override
    public void release() {
    }
}
