/*
 * Stand-in for libVLC's VLCVideoLayout (org.videolan.libvlc.util): the view that holds the video
 * surfaces. Not the real library: a plain FrameLayout that draws nothing.
 */
package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) {
        super(context);
    }
}
