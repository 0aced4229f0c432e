/*
 * Shows an MJPEG stream on a SurfaceView. setSource stores the stream and calls startPlayback,
 * which registers this view as the surface callback and starts an MjpegViewThread. That thread
 * decodes frames, recomputes the target rectangle when the rotation mode or surface size changes,
 * and draws the background, the frame and the refresh bitmap under the holder lock. With no
 * stream, startPlayback instead paints the background and refresh bitmap once. A timeout thread
 * counts seconds since the last decoded frame and calls TimeoutInterface when frames stop.
 * setRefreshBitmap must run first, because it creates the Matrix that both drawing paths use.
 */
package com.pelbevex.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Only one timeout thread runs at a time; the thread clears this field itself on exit, so a
     * later startPlayback can create a new one.
     */
    private Thread timeoutThread;
    /**
     * The surface callback is registered only in the branch that also assigns this field, so
     * surfaceChanged always finds it set.
     */
    public MjpegViewThread thread = null;
    private MjpegInputStream mIn = null;
    /**
     * True from surfaceCreated until surfaceDestroyed; the render loop decodes frames only while
     * it is true and otherwise polls every 100 ms.
     */
    private boolean surfaceDone = false;
    private Context context;

    private int dispWidth;
    private int dispHeight;
    /**
     * Set by setDisplayInit; SIZE_CUSTOM passes width and height to Rect as right and bottom, and
     * the idle paint fills the background from 0,0 to these values.
     */
    private int dispInitX = 0, dispInitY = 0, dispInitWidth = 0, dispInitHeight = 0;
    private int dispInitWidthHalf = 0, dispInitHeightHalf = 0;

    private int bm_refresh_defaultTop;
    /**
     * Set in best-fit mode to the vertical margin above the frame minus 30, clamped at 0;
     * stopPlayback resets it to -1.
     */
    public int top = -1;

    private Bitmap bm_refresh;
    private Bitmap bm_background;
    private Matrix matrix;

    private int displayMode;

    /**
     * destRect handles only these four values; any other display mode leaves the target rectangle
     * null.
     */
    public final static int SIZE_STANDARD = 1;
    public final static int SIZE_BEST_FIT = 4;
    public final static int SIZE_FULLSCREEN = 8;
    public final static int SIZE_CUSTOM = 16;

    public final static int POSITION_UPPER_LEFT = 9;
    public final static int POSITION_UPPER_RIGHT = 3;
    public final static int POSITION_LOWER_LEFT = 12;
    public final static int POSITION_LOWER_RIGHT = 6;

    /**
     * mode is what the render thread currently draws and new_mode is what setRotation requests.
     * MODE_NOTHING is never a requested value, so setting mode to it forces the next frame to
     * recompute its rectangle.
     */
    private final int MODE_NOTHING = 0, MODE_MIDDLE = 1, MODE_LEFT = 2, MODE_RIGHT = 3;
    private int mode = MODE_NOTHING, new_mode = MODE_MIDDLE;

    /**
     * Reset by the render thread on each decoded frame and incremented once a second by the
     * timeout thread.
     */
    private int timeoutCount = 0;

    private TimeoutInterface timeoutInterface;

    /**
     * This flag stops the timeout thread and the idle painter; the render loop is stopped by the
     * thread's own mRun.
     */
    public boolean mRun = true;

    public class MjpegViewThread extends Thread {
        private SurfaceHolder mSurfaceHolder;
        private Rect destRect_background;
        public boolean mRun = true;

        public MjpegViewThread(SurfaceHolder surfaceHolder, Context context) {
            mSurfaceHolder = surfaceHolder;
        }

        /**
         * Returns the frame's target rectangle for the current displayMode. Standard mode centres
         * the frame at its own size: on a 1080x1920 surface, a 640x480 frame gives
         * (220,720,860,1200). Best fit scales the frame to the width, or to the height when the
         * scaled height would not fit. For 1080x1920 in MODE_MIDDLE with an 800x400 frame, the
         * aspect ratio is 2, so i=540, tempy=690, the rectangle is (0,690,1080,1230) and top=660.
         */
        private Rect destRect(int mode, int bmw, int bmh) {
            Rect rect = null;
            int tempx, tempy;
            float bmasp;

            if (displayMode == SIZE_STANDARD) {
                tempx = (dispWidth / 2 - bmw / 2);
                tempy = (dispHeight / 2 - bmh / 2);
                rect = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
            } else if (displayMode == SIZE_BEST_FIT) {
                int h, w, i;
                if (mode == MODE_MIDDLE) {
                    w = dispWidth;
                    h = dispHeight;
                } else {
                    w = dispHeight;
                    h = dispWidth;
                }
                bmasp = (float) bmw / (float) bmh;
                // check heights for a fit
                i = (int) ((float) w / bmasp);
                if (i > h) {
                    i = h;
                    w = (int) ((float) h * bmasp);
                }
                // Centring uses the unswapped size, so in rotated modes tempx can go negative, for
                // example (1080-1920)>>1 = -420; the rectangle stays centred on the surface, which
                // the rotation then turns about.
                tempx = (dispWidth - w) >> 1;
                tempy = (dispHeight - i) >> 1;
                top = (h - i) >> 1;
                if (top > 30) {
                    top -= 30;
                } else {
                    top = 0;
                }
                matrix.reset();
                // Puts the refresh bitmap flush with the top-right corner of the fitted frame.
                matrix.postTranslate(tempx + w - bm_refresh.getWidth(), tempy);
                rect = new Rect(tempx, tempy, w + tempx, i + tempy);

            } else if (displayMode == SIZE_FULLSCREEN) {
                rect = new Rect(0, 0, dispWidth, dispHeight);
            } else if (displayMode == SIZE_CUSTOM) {
                rect = new Rect(dispInitX, dispInitY, dispInitWidth, dispInitHeight);
            }
            return rect;
        }

        public void setSurfaceSize(int width, int height) {
            synchronized (mSurfaceHolder) {
                dispWidth = width;
                dispHeight = height;
            }
            destRect_background = new Rect(0, 0, dispWidth, dispHeight);
            mode = MODE_NOTHING;	// the next frame computes its rectangle for the new size
        }

        public void run() {
            Bitmap bm;
            Rect destRect = null;
            // Starting from MODE_NOTHING makes the first decoded frame compute its rectangle.
            mode = MODE_NOTHING;

            while (mRun) {
                if (surfaceDone) {
                    Canvas c = null;
                    try {
                        bm = mIn.readMjpegFrame();
                        // A null frame does not reset timeoutCount, so the timeout keeps counting.
                        if (bm == null) continue;
                        timeoutCount = 0;
                        // The rectangle depends on the frame size only when it is recomputed, so a
                        // later frame of another size reuses the old rectangle until rotation or
                        // surface size changes.
                        if (mode != new_mode) {
                            mode = new_mode;
                            destRect = destRect(mode, bm.getWidth(), bm.getHeight());
                        }
                        c = mSurfaceHolder.lockCanvas();
                        synchronized (mSurfaceHolder) {
                            if (c != null) {
                                // The background is drawn before rotating, so only the frame and
                                // the refresh bitmap are rotated about the dispInit centre.
                                c.drawBitmap(bm_background, null, destRect_background, null);
                                if (mode == MODE_LEFT) {
                                    c.rotate(90, dispInitWidthHalf, dispInitHeightHalf);
                                } else if (mode == MODE_RIGHT) {
                                    c.rotate(-90, dispInitWidthHalf, dispInitHeightHalf);
                                }
                                c.drawBitmap(bm, null, destRect, null);
                                c.drawBitmap(bm_refresh, matrix, null);
                            }
                        }
                    } catch (IOException e) {
                        // unreadable frame: skip it and read the next one
                    } finally {
                        // Posting in finally releases a locked canvas even when an exception
                        // leaves the block; if lockCanvas returned null, nothing is posted.
                        if (c != null) mSurfaceHolder.unlockCanvasAndPost(c);
                    }
                } else {
                    try {
                        // Waits for surfaceCreated; an interrupt ends the thread.
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    public MjpegView(Context context) {
        super(context);
        // Only this constructor makes the surface transparent.
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        init(context);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setFocusable(true);
        displayMode = SIZE_STANDARD;
        // Before layout these sizes are usually 0; the real size arrives through surfaceChanged.
        dispWidth = getWidth();
        dispHeight = getHeight();
    }

    public void startPlayback() {
        if (mIn != null) {
            SurfaceHolder holder = getHolder();
            holder.addCallback(this);
            thread = new MjpegViewThread(holder, context);
            thread.start();
            mRun = true;
            // The timeout thread is created only if none is running.
            if (timeoutThread == null) createTimeoutThread();
        } else {
            // With no stream, a helper thread retries every 100 ms until it can lock a canvas,
            // paints the background over the dispInit area and the refresh bitmap at the right
            // edge at bm_refresh_defaultTop, then exits.
            final SurfaceHolder holder = getHolder();
            mRun = true;
            new Thread() {
                public void run() {
                    while (mRun) {
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            mRun = false;
                            return;
                        }
                        Canvas c = holder.lockCanvas();
                        if (c != null) {
                            synchronized (holder) {
                                matrix.reset();
                                matrix.postTranslate(dispInitWidth - bm_refresh.getWidth(), bm_refresh_defaultTop);
                                c.drawBitmap(bm_background, null, new Rect(0, 0, dispInitWidth, dispInitHeight), null);
                                c.drawBitmap(bm_refresh, matrix, null);
                            }
                            holder.unlockCanvasAndPost(c);
                            break;
                        }
                    }
                }
            }.start();
            if (timeoutThread == null) createTimeoutThread();
        }
    }

    /**
     * Clears both run flags, so each loop ends after its current iteration; a blocked frame read
     * is not interrupted. The render thread is joined on a helper thread, which retries if
     * interrupted, so the caller is not blocked.
     */
    public void stopPlayback() {
        top = -1;
        mRun = false;
        if (thread != null) {
            thread.mRun = false;
            new Thread() {
                boolean retry = true;

                @Override
                public void run() {
                    while (retry) {
                        try {
                            thread.join();
                            retry = false;
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }.start();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) {
        thread.setSurfaceSize(w, h);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before stopping, so a still-running render loop stops locking the canvas.
        surfaceDone = false;
        stopPlayback();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceDone = true;
    }

    public void setSource(MjpegInputStream source) {
        mIn = source;
        startPlayback();
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * Precomputes half sizes as the rotation pivot; integer division makes a width of 1081 give
     * 540.
     */
    public void setDisplayInit(int x, int y, int w, int h) {
        dispInitX = x;
        dispInitY = y;
        dispInitWidth = w;
        dispInitHeight = h;

        dispInitWidthHalf = dispInitWidth / 2;
        dispInitHeightHalf = dispInitHeight / 2;
    }

    public void setRefreshBitmap(Bitmap bm, int top) {
        bm_refresh = bm;
        // A new Matrix is created on each call; destRect and both paint paths need it, so this
        // call must come before playback.
        matrix = new Matrix();
        bm_refresh_defaultTop = top;
    }

    public void setBackgroundBitmap(Bitmap bm) {
        bm_background = bm;
    }

    /**
     * The ranges include their bounds: 90 gives MODE_LEFT, 270 gives MODE_RIGHT, and 0, 180 or 59
     * give MODE_MIDDLE; the change takes effect on the next decoded frame.
     */
    public void setRotation(int angle) {
        if ((angle >= 60) && (angle <= 120)) {
            new_mode = MODE_LEFT;
        } else if ((angle >= 240) && (angle <= 300)) {
            new_mode = MODE_RIGHT;
        } else {
            new_mode = MODE_MIDDLE;
        }
    }

    /**
     * timeout is called on the timeout thread, not on the UI thread.
     */
    public interface TimeoutInterface {
        public void timeout();
    }

    public void setTimeoutInterface(TimeoutInterface timeoutInterface) {
        this.timeoutInterface = timeoutInterface;
    }

    private void createTimeoutThread() {
        timeoutThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (mRun) {
                        sleep(1000);
                        // The post-increment fires on the fifth tick after a reset (counts 0,1,2,3
                        // pass, 4 > 3 fires), which is about five seconds without a frame, and
                        // then starts counting again.
                        if (timeoutCount++ > 3) {
                            timeoutCount = 0;
                            if (timeoutInterface != null) timeoutInterface.timeout();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Cleared so that startPlayback can start a fresh timeout thread after this one
                // ends.
                timeoutThread = null;
                return;
            }
        };
        timeoutThread.start();
    }
}
