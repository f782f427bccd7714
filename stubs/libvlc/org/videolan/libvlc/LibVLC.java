/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc), whose native libraries cannot load on the JVM.
 * Not the real library: an instance only stands for the engine that MediaPlayer (the stand-in's
 * player) needs.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
