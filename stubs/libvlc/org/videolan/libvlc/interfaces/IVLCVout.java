/*
 * Stand-in for libVLC's IVLCVout (org.videolan.libvlc.interfaces), the video output. Not the real
 * library: it tells whether views are attached and calls its callbacks as they are attached and
 * detached.
 */
package org.videolan.libvlc.interfaces;

public interface IVLCVout {
    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    boolean areViewsAttached();

    void setWindowSize(int width, int height);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);
}
