/*
 * Stand-in for org.videolan.libvlc.MediaPlayer (libVLC for Android). The real player is native-only and
 * cannot load on the JVM. This plain stand-in does not open or decode the stream: play() marks the
 * media Playing and sends Event.Playing to the listener; stop() and release() end that state.
 * Once it plays it reports a layout to the vout's callbacks, as libVLC does: here the size of the video
 * view, at that view's next layout.
 */
package org.videolan.libvlc;

import java.util.ArrayList;

import android.view.SurfaceView;
import android.view.View;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int EndReached = 0x109;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private boolean playing;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (media == null || released) {
            return;
        }
        playing = true;
        media.setState(Media.State.Playing);
        if (listener != null) {
            listener.onEvent(new Event(Event.Playing));
        }
        vout.newLayout();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
        if (media != null) {
            media.setState(Media.State.Stopped);
        }
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        stop();
        released = true;
        listener = null;
    }

    private class Vout implements IVLCVout {
        private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
        private SurfaceView view;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            view = videoSurfaceView;
        }

        /** At the video view's next layout that gives it a size, tells the callbacks that size while still playing. */
        void newLayout() {
            if (view == null) {
                return;
            }
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int width = right - left;
                    int height = bottom - top;
                    if (width * height == 0) {
                        return;
                    }
                    v.removeOnLayoutChangeListener(this);
                    if (!playing) {
                        return;
                    }
                    for (Callback c : new ArrayList<Callback>(callbacks)) {
                        c.onNewLayout(Vout.this, width, height, width, height, 1, 1);
                    }
                }
            });
            view.requestLayout();
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            for (Callback c : new ArrayList<Callback>(callbacks)) {
                c.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            for (Callback c : new ArrayList<Callback>(callbacks)) {
                c.onSurfacesDestroyed(this);
            }
        }
    }
}
