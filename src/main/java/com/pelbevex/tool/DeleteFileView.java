/*
 * Animates a file deletion by squeezing and dropping a picture of the file. The constructor loads
 * the file's bitmap, or builds a play-button placeholder when none is returned, and scales it to
 * screen width. It then lays a 21×21 vertex grid over the bitmap and starts a thread. That thread
 * calls delFile, then every 100 ms narrows each mesh row using the next row of warpScale and
 * requests a redraw. When warpScale runs out, it calls changeUiAfterDel.
 */
package com.pelbevex.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;

import com.pelbevex.R;

import java.io.File;

import velbetor.lib.Velbetor_UI;
import velbetor.lib.Unity;

public class DeleteFileView extends View implements Runnable {
    private static final int WIDTH = 20;
    private static final int HEIGHT = 20;
    /**
     * Vertex count, not cell count: 20×20 cells need 21×21 = 441 vertices.
     */
    private static final int COUNT = (WIDTH+1)*(HEIGHT+1);
    /**
     * Static, so every instance shares it and constructing another view replaces it.
     */
    private static Bitmap bitmap;
    private int bmWidth;
    /**
     * Interleaved x,y pairs, 882 floats, row-major; warp rewrites only the x entries.
     */
    private final float[] verts = new float[COUNT*2];
    /**
     * A copy of the starting grid, filled alongside verts.
     */
    private final float[] orig = new float[COUNT*2];
    private final Matrix matrix = new Matrix();
    private float x = 1;
    /**
     * Added to the draw offset; onDraw raises it by 50 after each draw.
     */
    private float y = 1;
    private Thread myThread = null;
    private float centerY;

    /**
     * Row of warpScale used by the next warp; only the animation thread advances it.
     */
    int times = 0;
    // Per-frame horizontal scale of each mesh row
    float[][] warpScale = {
            {1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f},
            {1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,1f,0.9f,0.8625f,0.84f,0.8275f,0.81625f,0.8075f,0.7975f},
            {1f,1f,1f,1f,1f,1f,1f,1f,0.99875f,0.96125f,0.92125f,0.83625f,0.79125f,0.76125f,0.737f,0.7175f,0.70125f,0.6825f,0.6675f,0.65375f,0.65f},
            {1f,1f,1f,0.9825f,0.96f,0.9375f,0.9f,0.8375f,0.785f,0.74125f,0.7f,0.66125f,0.625f,0.59875f,0.575f,0.5575f,0.5425f,0.5275f,0.5125f,0.5f,0.49f},
            {0.95f,0.93f,0.9075f,0.875f,0.83375f,0.7775f,0.70375f,0.625f,0.58f,0.54875f,0.5225f,0.5f,0.4775f,0.4575f,0.4375f,0.42f,0.4025f,0.3875f,0.375f,0.3625f,0.35f},
            {0.69f,0.66125f,0.62875f,0.59f,0.5475f,0.50375f,0.45375f,0.4075f,0.3925f,0.3475f,0.31875f,0.2925f,0.27125f,0.2525f,0.23625f,0.22375f,0.21375f,0.20625f,0.2025f,0.2f,0.2f},
            {0.4f,0.38f,0.355f,0.33f,0.3125f,0.295f,0.2775f,0.255f,0.2275f,0.1975f,0.17125f,0.15f,0.135f,0.1225f,0.11125f,0.1025f,0.095f,0.08875f,0.08125f,0.07375f,0.0625f},
            {0.175f,0.16375f,0.155f,0.14625f,0.13625f,0.125f,0.1125f,0.09875f,0.085f,0.0725f,0.06125f,0.0525f,0.045f,0.04f,0.035f,0.03125f,0.0275f,0.02625f,0.025f,0.02375f,0.0225f}
    };

    public DeleteFileView(Context context, Velbetor_UI nu, File file, callback cb) {
        super(context);
        call = cb;
        bitmap = Unity.getBitmapFromFile(file, 1).get();

        // A null bitmap gets a placeholder: a black background scaled to screen width and
        // 1130*scaleH tall, with a half-size play button centred on it, all drawn onto a canvas
        // one third of the screen high.
        if(bitmap == null) {
            Bitmap videoBg = nu.readBitmapForWR(R.drawable.video_black_bg);
            Bitmap play_btn_bm = nu.readBitmapForWR(R.drawable.file_play_btn);
            Bitmap bg = Bitmap.createBitmap(nu.screenWidth, nu.screenHeight/3, Bitmap.Config.ARGB_4444);

            videoBg = Bitmap.createScaledBitmap(videoBg, nu.screenWidth, (int) (1130*nu.scaleH), true);
            play_btn_bm = Bitmap.createScaledBitmap(play_btn_bm, play_btn_bm.getWidth()/2, play_btn_bm.getHeight()/2, true);

            Canvas c = new Canvas(bg);
            c.drawBitmap(videoBg,0,0, null);
            c.drawBitmap(play_btn_bm,videoBg.getWidth()/2-play_btn_bm.getWidth()/2,(videoBg.getHeight()/2-play_btn_bm.getHeight()/2), null);
            bitmap = Bitmap.createBitmap(bg);
        }
        // Keeps the aspect ratio at screen width, e.g. 1000×500 on a 1080-wide screen gives
        // 1080×540.
        bitmap = Bitmap.createScaledBitmap(bitmap, nu.screenWidth, (int) ((float)bitmap.getHeight()/(float)bitmap.getWidth()*nu.screenWidth), true);
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Vertical offset that centres the image, e.g. screen height 1920 and bh 540 give 960 −
        // 270 = 690.
        centerY = nu.screenHeight/2-bh/2;
        bmWidth = (int) bw;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(nu.screenWidth, nu.screenHeight);
        layoutParams.gravity = android.view.Gravity.CENTER;
        setLayoutParams(layoutParams);

        // Vertex (x, y) sits at (bw·x/20, bh·y/20) and is stored at pair index y·21 + x.
        int index = 0;
        for (int y = 0; y <= HEIGHT; y++) {
            float fy = bh * y / HEIGHT;
            for (int x = 0; x <= WIDTH; x++) {
                float fx = bw * x / WIDTH;
                setXY(verts, index, fx, fy, false);
                setXY(orig, index, fx, fy, true);
                index += 1;
            }
        }
        // Applied through canvas.concat in onDraw, shifting every frame by 10 px right and down.
        matrix.setTranslate(10, 10);

        // The thread starts during construction, so delFile can run before the view is attached or
        // drawn.
        if(myThread == null){
            myThread = new Thread(this);
            myThread.start();
        }
    }

    private static void setXY(float[] array, int index, float x, float y, boolean isOrig) {
        array[index * 2 + 0] = x;
        array[index * 2 + 1] = y;
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.concat(matrix);
        canvas.translate(x,centerY+y);
        // The mesh is drawn from the current verts, so each draw shows whatever warp last wrote.
        canvas.drawBitmapMesh(bitmap, WIDTH, HEIGHT, verts, 0, null, 0, null);
        x+=0;
        y+=50;
    }
    /**
     * Each row i gets width t = bmWidth·warpScale[times][i], and its 21 x values are spread evenly
     * from 0 to t. For example, 1080·0.5 = 540 puts vertex 10 at x = 270. The y values stay
     * untouched, so rows shrink toward the left edge.
     */
    private void warp(){
        final float[] dst = verts;
        for(int i=0; i<=HEIGHT ;i++){
            // Offset of row i's first x value: 21 pairs per row, 2 floats per pair.
            int index  = (WIDTH +1)*i*2;
            float t = (float) bmWidth *warpScale[times][i];
            for (int ii=0; ii<=WIDTH ; ii++){
                float x = ii* t/WIDTH;
                dst[index+0+ii*2] =  x;
            }
        }
    }

    @Override
    public void run() {
        call.delFile();
        while(!Thread.currentThread().isInterrupted()){
            try {
                Thread.sleep(100);
                warp();
                // Rows 0 to 7 are applied in turn. After row 7, times becomes 8 and the loop exits
                // before another postInvalidate.
                if(++times > warpScale.length-1)
                    break;
            } catch (InterruptedException e) {
                // Re-setting the interrupt flag makes the while test end the loop.
                Thread.currentThread().interrupt();
            }
            postInvalidate();
        }
        // Runs on the animation thread whether the loop ended by finishing or by interruption.
        call.changeUiAfterDel();
    }

    /**
     * Both methods are called from the background thread, not the UI thread.
     */
    public interface callback{
        void delFile();
        void changeUiAfterDel();
    }
    private callback call;
}
