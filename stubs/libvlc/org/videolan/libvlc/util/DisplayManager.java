/*
 * Stand-in for libVLC's DisplayManager (org.videolan.libvlc.util). Not the real library: a type
 * only, as the app always passes null.
 */
package org.videolan.libvlc.util;

public class DisplayManager {
}
