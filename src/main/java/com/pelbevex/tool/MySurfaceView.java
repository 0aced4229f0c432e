package com.pelbevex.tool;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the live view (RTSP stream) is played into.
 * The preview screen adds it to its middle layout, takes its holder for the surface callbacks,
 * hands it to the player as the video view and sizes it to the video's aspect ratio.
 */
public class MySurfaceView extends SurfaceView {

    /**
     * Only this constructor exists, so the view is built in code rather than inflated from a
     * layout.
     */
    public MySurfaceView(Context context) {
        super(context);
    }
}
