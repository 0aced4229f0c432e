/*
 * A drawing surface that keeps strokes in an off-screen bitmap, mBitmap. onDraw shows it shifted
 * by the translation and stretched into rectDst by the scale. A stroke is a sequence of lineStart,
 * lineMove and lineStop calls; mPaint is non-null only while one is in progress. In draw mode,
 * segments are drawn with iPaint. In erase mode, only a rectangle's corners are tracked, outlined
 * on screen, and cleared when lineStop runs. When scale is not 1, strokes go into a view-sized
 * second buffer first. That buffer is then composited onto mBitmap, shrunk by 1/scale and offset,
 * and cleared after each stroke.
 */
package velbetor.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

public class MyPaintView extends View
{
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint ePaint, iPaint, mPaint , rPaint;
	private float mX, mY;
	private int StrokeWidth = 2;
	private int defaultColor = 0xff888888 ;
	private Rect rectSrc, rectDst ,rectScaleDst;
	private float scale = 1.0f;
	private int translateX , translateY ,translateScaleX ,translateScaleY ;
	private int Width , Height ,left=0,top=0,right=0,bottom=0;
	private Bitmap mScaleBitmap;
	private Canvas mScaleCanvas;

	public MyPaintView(Context context, int width, int height)
	{
		super(context);
		Width = width;
		Height = height;
		mBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.TRANSPARENT);
		
		mScaleBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_4444);
		mScaleCanvas = new Canvas(mScaleBitmap);
		mScaleCanvas.drawColor(Color.TRANSPARENT);

		ePaint = new Paint();
		ePaint.setColor(Color.BLACK);
		ePaint.setAntiAlias(true);

		// DST_OUT removes destination pixels wherever this paint draws, so ePaint erases instead
		// of adding colour.
		ePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		ePaint.setDither(true);
		ePaint.setStyle(Paint.Style.STROKE);
		ePaint.setStrokeJoin(Paint.Join.ROUND);
		ePaint.setStrokeCap(Paint.Cap.ROUND);

		iPaint = new Paint();
		iPaint.setAntiAlias(true);
		iPaint.setDither(true);
		iPaint.setStyle(Paint.Style.STROKE);
		iPaint.setStrokeJoin(Paint.Join.ROUND);
		iPaint.setStrokeCap(Paint.Cap.ROUND);
		
		rPaint = new Paint();
		rPaint.setStrokeWidth(2);
		rPaint.setColor(Color.BLACK);
		rPaint.setStyle(Paint.Style.STROKE);

		setStrokeWidth(StrokeWidth);
		lineColor(defaultColor);
		
		rectSrc = new Rect(0, 0, Width, Height);
		rectDst = new Rect(0, 0, Width, Height);
		
		rectScaleDst = new Rect(0, 0, Width, Height);
		
		translateX =0;
		translateY =0;
	}

	public void setStrokeWidth(int StrokeWidth)
	{
		this.StrokeWidth = StrokeWidth;
		// The eraser is five times the line width.
		ePaint.setStrokeWidth(this.StrokeWidth * 5);
		iPaint.setStrokeWidth(this.StrokeWidth);
	}

	public void eraseAll()
	{
		// DST_OUT with the fully opaque defaultColor clears every pixel's alpha, leaving the
		// bitmap transparent.
		mCanvas.drawColor(defaultColor, PorterDuff.Mode.DST_OUT);
		invalidate();
	}

	public void lineColor(int color)
	{
		iPaint.setColor(color);
	}

	public void lineStart(float x, float y, boolean eraseFlag)
	{
		if (eraseFlag)
		{
			// Erase corners stay in raw view coordinates; the translation is subtracted only when
			// the rectangle is drawn.
			left = (int) x ; top = (int) y ;
			mPaint = ePaint;
		}
		else 
		{
			// At scale 1, points map straight into mBitmap by removing the pan. Scaled strokes
			// stay in view coordinates because the buffer composite applies the offset.
			if(scale==1.0f)
			{
				// 因為第一下要記著座標
				// 座標減掉移
				x = x - translateX ;
		        y = y - translateY ;
			}
			mX = x ; mY = y ;
			mPaint = iPaint;
		}
	}

	public void lineMove(float x, float y, boolean eraseFlag)
	{
		// A move with no stroke in progress starts one, so an initial lineStart is optional.
		if ( mPaint == null )
		{
			lineStart(x, y, eraseFlag);
		}
		
		if ( eraseFlag )
		{
			right = (int) x ; bottom = (int) y ;
		}
		else 
		{
			if(scale==1.0f)
			{
				// 座標減掉移
				x = x - translateX ;
		        y = y - translateY ;
				mCanvas.drawLine(mX , mY , x , y , mPaint);
			}
			else
			{
				// Example: scale 2, translate x 100, a touch at 300; the buffer is drawn into a
				// rectangle half as wide and shifted by -50, placing it at 300/2-50 = 100 in
				// mBitmap, the same as (300-100)/2.
				mScaleCanvas.drawLine(mX , mY , x , y , iPaint);
				mCanvas.translate(translateScaleX, translateScaleY);
				mCanvas.drawBitmap(mScaleBitmap, rectSrc, rectScaleDst, mPaint);
				mCanvas.translate(-translateScaleX, -translateScaleY);
			}
			mX = x;
			mY = y;
		}
	}

	public void lineStop(float x, float y, boolean eraseFlag)
	{
		if (mPaint != null)
		{			
			if ( eraseFlag )
			{
				// 沒有選框
				if(left == 0 || right == 0)
					return ;
				// Normalises the rectangle so left ≤ right and top ≤ bottom whichever way it was
				// dragged.
				if(left > right)
				{
					int k = left ;
					left = right ;
					right = k ;
				}
				if(top > bottom)
				{
					int k = top ;
					top = bottom ;
					bottom = k ;
				}

				if(scale==1.0f)
				{
					// The eraser briefly fills a thin-edged rectangle, then goes back to the
					// stroke settings that setStrokeWidth gives it.
					ePaint.setStyle(Paint.Style.FILL_AND_STROKE);
					ePaint.setStrokeWidth(2);
					mCanvas.drawRect(left-translateX, top-translateY, right-translateX, bottom-translateY, ePaint);
					ePaint.setStrokeWidth(StrokeWidth * 5);
					ePaint.setStyle(Paint.Style.STROKE);
				}
				else
				{
					// The rectangle is filled on the buffer with iPaint, but composited with
					// mPaint, which is ePaint here, so DST_OUT cuts that area out of mBitmap.
					iPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					iPaint.setStrokeWidth(2);
					mScaleCanvas.drawRect(left, top, right, bottom, iPaint);
					iPaint.setStrokeWidth(StrokeWidth);
					iPaint.setStyle(Paint.Style.STROKE);
					
					mCanvas.translate(translateScaleX, translateScaleY);
					mCanvas.drawBitmap(mScaleBitmap, rectSrc, rectScaleDst, mPaint);
					mCanvas.translate(-translateScaleX, -translateScaleY);
					// The buffer is cleared so later composites do not reapply this stroke.
					mScaleCanvas.drawColor(defaultColor, PorterDuff.Mode.DST_OUT);
				}
				// Zeroing the corners stops onDraw from outlining the selection.
				right = 0; left = 0 ;
			}
			else 
			{
				// 最後一個點沒畫到
				if(scale==1.0f)
				{
					float x1 = x - translateX;
					float y1 = y - translateY;
					
					// Drawing the start point leaves a dot even for a tap with no movement.
					mCanvas.drawPoint(mX, mY, mPaint);
					// 最後一個點沒畫到 
					mCanvas.drawLine(mX, mY, x1, y1, mPaint);
				}
				else
				{
					mScaleCanvas.drawPoint(mX, mY, iPaint);
					// 最後一個點沒畫到 
					mScaleCanvas.drawLine(mX, mY, x, y, iPaint);
					
					mCanvas.translate(translateScaleX, translateScaleY);
					mCanvas.drawBitmap(mScaleBitmap, rectSrc, rectScaleDst, mPaint);
					mCanvas.translate(-translateScaleX, -translateScaleY);

					mScaleCanvas.drawColor(defaultColor, PorterDuff.Mode.DST_OUT);
				}
				
			}
			// Cleared so the next lineMove begins a fresh stroke.
			mPaint = null;

		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// After this translate, subtracting translateX/Y from the erase corners puts the outline
		// back at the raw touch position.
		canvas.translate(translateX, translateY);
		canvas.drawBitmap(mBitmap, rectSrc, rectDst, null);
        if(left != 0 && right != 0 )
        {
        	canvas.drawRect(left-translateX, top-translateY, right-translateX, bottom-translateY, rPaint);	
        }
		super.onDraw(canvas);
	}
	public void drawBitmap(Bitmap bmp)
	{
		// The given bitmap is stretched to the full canvas, whatever its own size.
		mCanvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth() , bmp.getHeight()), new Rect(0, 0, Width , Height), null);
		
	}
	public void setScale(float scale)
	{
		this.scale = scale;
		// rectDst grows by scale for display, while rectScaleDst shrinks by 1/scale so buffer
		// strokes land at bitmap size. No invalidate happens here, so the view redraws only on a
		// later invalidate, for example from setTranslate.
		rectDst.right = (int) (Width *scale);
		rectDst.bottom = (int) (Height * scale);
		
		rectScaleDst.right = (int) (Width /scale);
		rectScaleDst.bottom = (int) (Height /scale);
	}

	public void setTranslate(int x, int y)
	{
		translateX = x;
		translateY = y;
		// Uses the scale in effect now, so setScale should come before setTranslate when both
		// change.
		translateScaleX = - (int) (x/scale);
		translateScaleY = - (int) (y/scale);
		invalidate();
	}

	public Bitmap getBitmap()
	{
		return mBitmap;
	}
}
