/*
 * Stand-in for org.videolan.libvlc.Media (libVLC for Android): the location a player is given and the
 * state the app polls. The real library is native-only; here nothing is opened or decoded. The player
 * stand-in (MediaPlayer) sets the state: Playing on play(), Stopped on stop()/release().
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public static class State {
        public static final int NothingSpecial = 0;
        public static final int Playing = 3;
        public static final int Stopped = 5;
        public static final int Error = 7;
    }

    private final Uri uri;
    private int state = State.NothingSpecial;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** The location the app gave, such as rtsp://&lt;gateway&gt;/live. */
    public Uri getUri() {
        return uri;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public void release() {
        state = State.Stopped;
    }
}
