/*
 * Stand-in for org.videolan.libvlc.LibVLC (libVLC for Android). The real library is served only as an
 * AAR of Android native libraries, which cannot load on the JVM. This plain stand-in only keeps whether
 * it was released; it takes the options and decodes nothing.
 */
package org.videolan.libvlc;

import java.util.ArrayList;

public class LibVLC {

    private boolean released;

    public LibVLC(ArrayList<String> options) {
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
