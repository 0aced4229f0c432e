/*
 * Shows pages from a ChangePage source as a full-screen pager. It stacks two frames, each holding
 * a matrix-scaled picture and a hidden play button, and slides them in and out to change pages.
 * Touches are handled according to the ACTION mode: in zoom mode one finger pans, two fingers
 * pinch between 1x and 3x, and a fast horizontal fling at default size queues a page change; pen
 * and erase modes turn the stroke into quadratic Bézier segments drawn on a paint overlay. A page
 * change goes from addPageQueue to startView_handler, which decodes and lays out the next bitmap
 * and starts the animations; the end of the out-animation posts stopView_handler, which frees the
 * old bitmap, swaps the slot indices and drains the queue. Pan and zoom live in "tmp" fields
 * during a gesture and are committed to "current" fields on finger up, and each matrix change is
 * mirrored to the overlay and reported through TouchEvent.
 */
package velbetor.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelbevex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * MyImageViewFrameLayout 主要兩個 FrameLayout 切換
 *                        FrameLayout 內有一個 ImageView 和一個播放按鈕 ImageView
 *                        FrameLayout 切換時，用 AnimationSet 下去做動畫，設定 in/out FrameLayout
 *                        透過 OnTouch 的 VelocityTracker 判斷 左或右 換頁
 *                        切換頁面，透過 Handler
 *                        MyPaintView 則利用 addView 做新增或刪除
 *                        移動大圖片用 Matrix 來做處理
 *                        繪畫的時候透過 Handler 來重繪
 */
@SuppressLint("ClickableViewAccessibility")
public class MyImageViewFrameLayout extends FrameLayout {
	
	/**
	 * Shared bounds-only decode options: because the constructor sets inJustDecodeBounds,
	 * decodeFile with these only fills in the picture size used to pick a sample size.
	 */
	private BitmapFactory.Options options;
	
	/**
	 * Screen size from ui, read again in setScaleAndHeight; it is the base for the fit scales, the
	 * pan limits and the 0..1 stroke coordinates.
	 */
	private int realWidth;
	private int realHeight;

	/**
	 * Picture size at the current zoom, set in zoom_setScaleAndTrans; it also sizes a new paint
	 * overlay and divides the translation reported to TouchEvent.
	 */
	public int bitmapScaleWidth;      // normal scale
	public int bitmapScaleHeight;
	
	private int bitmapWidth;          // picture real size
	private int bitmapHeight;
	/**
	 * Fitted picture height at zoom 1; it is the target height when the sample size for the next
	 * decode is chosen.
	 */
	private int bitmapRealHeight;     // y = bitmapHeight * scaleY
	/**
	 * Zero for portrait pictures; for a 4000x3000 picture on a 1080x1920 screen scaleX is 0.27,
	 * the fitted height is 810 and the base is (1920-810)/2 = 555.
	 */
	private int transY_Base;          // y Base: (realHeight - bitmapHeight * scaleX) / 2
	/**
	 * transX and transY are the lowest allowed translations: minus the amount by which the scaled
	 * picture overflows the screen, so a pan is clamped to [transX, 0].
	 */
	private int transX;               // MIN
	private int transY;
	
	/**
	 * Centring offsets added to the pan so that zooming grows the picture around the screen centre
	 * instead of its top-left corner.
	 */
	private int transX_half;          // Center
	private int transY_half;
	private int _transY_half;
	/**
	 * Pan committed at the last finger up; drag deltas are added to it, while transX_tmp and
	 * transY_tmp hold the live value.
	 */
	private int transX_current;       // real work value
	private int transY_current;
	private int transX_tmp;
	private int transY_tmp;
	private int tmpX;                 // touch x,y record
	private int tmpY;
	/**
	 * transY_Base times the live zoom; it is added to Y only in the image matrix, never in the
	 * overlay translation.
	 */
	private int transY_ScaleBase;
	
	public enum ACTION {
		ACT_NOTHING,
		ACT_ZOOM,
		ACT_FINGER,
		ACT_PAINT_PEN,
		ACT_PAINT_ERASE
	}
	
	private Bitmap bm_default;
	
	private ImageView iv_play;
	/**
	 * Two-slot arrays indexed by imageViewCurrent and imageViewNext; the indices swap after each
	 * page change, so the slots take turns being shown and incoming.
	 */
	private FrameLayout [] frameLayout = new FrameLayout [2];
	private ImageView [] imageView = new ImageView [2];
	private ImageView [] imageView2 = new ImageView [2];
	private Bitmap [] bitmap = new Bitmap[2];
	private int imageViewCurrent = 0;
	private int imageViewNext = 1;
	public ACTION action = ACTION.ACT_ZOOM;
	
	private boolean zoomOrientation; // true 直向 false 橫向
	private Matrix matrix = new Matrix();  // imageView 的縮放/位移
	/**
	 * Fit factors for zoom 1; the matrix scales both axes by scaleX, so scaleY only affects
	 * bitmapScaleHeight and bitmapRealHeight.
	 */
	private float scaleX;             // scale X ratio
	private float scaleY;             // scale Y ratio
	private float scaleX_tmp;
	private float scaleY_tmp;
	
	private float imgScale = 1f;
	
	private Context context;
	private int paintColor = Color.GRAY;

	private Velbetor_UI ui;

	/**
	 * Lets the refresh thread have the paint overlay invalidated on the thread that created this
	 * handler, by sending message 0.
	 */
	private Handler handler_basic = new Handler() {
		// draw refresh
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (myPaintView != null) myPaintView.invalidate();
				break;
			}
		}
	};

	/**
	 * Zoom factors, where 1 means fitted: currentSize is committed at finger up and tmpSize is the
	 * live value during a gesture.
	 */
	private float defaultSize = 1;
	private float currentSize = defaultSize;
	
	private float tmpSize = currentSize;
	/**
	 * Finger spread taken when the second finger lands; it is -1 until then, and a pinch only
	 * takes effect once it is positive.
	 */
	private int tmpVal = -1;
	
	private MyTouchListener myTouchListener;
	private VelocityTracker mVelocityTracker = VelocityTracker.obtain();
	private GestureDetector mGestureDetector;
	
	/**
	 * Callbacks for each touch step and for every scale or translation change; translate reports
	 * the pan as fractions of the scaled picture size.
	 */
	public static interface TouchEvent {
		public abstract void down(ACTION action, int x, int y);  // call ACTION_DOWN
		public abstract void down2(ACTION action, int x, int y); // call ACTION_POINTER_DOWN
		public abstract void move(ACTION action, int x, int y);  // call ACTION_MOVE
		public abstract void up(ACTION action, int x, int y);    // call ACTION_UP
		public abstract void scale(float scale);
		public abstract void translate(float x, float y);
	}
	
	private TouchEvent touchEvent;
	
	/**
	 * Touch handling is only set up here, so until this is called the frame has no touch listener;
	 * the GestureDetector is built here because it needs the listener.
	 */
	public void setTouchEvent(TouchEvent touchEvent) {
		this.touchEvent = touchEvent;
		
		myTouchListener = new MyTouchListener();
		setOnTouchListener(myTouchListener);
		
		mGestureDetector  = new GestureDetector(context, new GestureListener(myTouchListener));
	}
	
	// OnTouch
	private class MyTouchListener implements OnTouchListener {
		// return : true, 觸控事件被被消化了，即不會再傳遞下去
	    // return : false, 觸控事件被傳遞給了內部的view
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With no callback, every touch is consumed and ignored.
			if (touchEvent == null) {
				return true;
			}
			
			int x = (int)event.getX();     // get touch event x,y
			int y = (int)event.getY();
			
			// velocity add 
			mVelocityTracker.addMovement(event);
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (action) {
				case ACT_NOTHING:
					break;

				case ACT_ZOOM:
					// Anchor for a one-finger drag; resetting tmpVal drops the baseline of any
					// earlier pinch.
					tmpX = x;
					tmpY = y;
					tmpVal = -1;
					break;
				case ACT_FINGER:
					break;
				case ACT_PAINT_PEN:
					lineStart(x, y, false);
					break;
				case ACT_PAINT_ERASE:
					lineStart(x, y, true);
					break;
				}

				touchEvent.down(action, x, y);
				break;

			case MotionEvent.ACTION_MOVE:
				switch (action) {
				case ACT_NOTHING:
					break;
				case ACT_ZOOM:
					if (tmpVal > 0 && event.getPointerCount() > 1) {
						// The spread is the Manhattan distance between the first two pointers.
						int val = Math.abs((int) (event.getX(0) - event.getX(1))) + Math.abs((int) (event.getY(0) - event.getY(1)));
						
						// Every 200 px change in spread adds or removes 1x: with currentSize 1,
						// tmpVal 300 and a spread of 500 the zoom is 1 + 200/200 = 2, then clamped
						// to 1..3.
						tmpSize = currentSize + (val - tmpVal) / 200f;
						if (tmpSize < 1f) tmpSize = 1f;
						else if (tmpSize > 3f) tmpSize = 3f;
						
						zoom_setScaleAndTrans(tmpSize, -1);
					} else {
						int myX = x - tmpX;
						int myY = y - tmpY;
						if (tmpSize != defaultSize) {
							zoom_setTransValue(myX,myY);
						} else {
							// At fitted size a drag only pans while its horizontal travel stays
							// under 70 px, which leaves wider horizontal swipes to the page fling.
							if(Math.abs(myX) < 70) {
								zoom_setTransValue(myX,myY);
							}
						}
					}
					break;
				case ACT_FINGER:
					break;
				case ACT_PAINT_PEN:
					lineMove(x, y, false);
					break;
				case ACT_PAINT_ERASE:
					lineMove(x, y, true);
					break;
				}

				touchEvent.move(action, x, y);
				break;
				
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				// Lifting one of several fingers clears the tracked movement and then falls
				// through to the up branch, so zoom and pan are committed without the fling check
				// having any recorded motion to act on.
				mVelocityTracker.clear(); // no break-> end page
			case MotionEvent.ACTION_UP:
				switch (action) {
				case ACT_NOTHING:
				case ACT_ZOOM:
					if (tmpSize == defaultSize) {
						// get touch event velocity			
						final VelocityTracker velocityTracker = mVelocityTracker;
						// Velocity is in pixels per second; at default zoom a swipe right faster
						// than 700 asks for the previous page and a swipe left faster than -700
						// asks for the next page.
						velocityTracker.computeCurrentVelocity(1000);
						int xvelocity = (int)velocityTracker.getXVelocity();
						
						// 左右changePage
						if (xvelocity > 700) {
							addPageQueue(-2); // previous page
						} else if (xvelocity < -700) {
							addPageQueue(-1); // next page
						}
					} else if (tmpSize < defaultSize) {
						tmpSize = defaultSize;
						zoom_setScaleAndTrans(tmpSize,-1);
					}
					// Commits this gesture's pan and zoom so the next drag or pinch starts from
					// them.
					transX_current = transX_tmp; // 儲存上次位移成果
					transY_current = transY_tmp;
					currentSize = tmpSize;          // 儲存上次放大成果
					break;
				case ACT_FINGER:
					break;
				case ACT_PAINT_PEN:
					lineStop(x, y, false);
					break;
				case ACT_PAINT_ERASE:
					lineStop(x, y, true);
					break;
				}

				touchEvent.up(action, x, y);
				break;
				
			case MotionEvent.ACTION_POINTER_2_DOWN:
				switch (action) {
				case ACT_ZOOM:
					// Baseline spread for the pinch that follows, measured in the same way as in
					// the move branch.
					tmpVal = Math.abs((int) (event.getX(0) - event.getX(1))) + Math.abs((int) (event.getY(0) - event.getY(1)));
					break;
				}
				
				touchEvent.down2(action, x, y);
				break;
			}
			
			// 交給 GestureDetector 處理 double tap
			return mGestureDetector.onTouchEvent(event);
	    }
		
		private float mDobleClickScale = 2f;
		
		/**
		 * Toggles between 2x and 1x. Zooming in divides transY_Base by 10, for example 555 to 55;
		 * zooming out of a landscape picture restores the fitted centring offset.
		 */
		public void onDoubleClick() {
			if (tmpSize < mDobleClickScale) {
				tmpSize = mDobleClickScale;
				transY_Base = transY_Base/10;
				
			} else if (tmpSize >= mDobleClickScale) {
				tmpSize = 1;
				if (!zoomOrientation) transY_Base = ((int)(realHeight - bitmapHeight * scaleX))/2; // 是橫向
				
			}
			zoom_setScaleAndTrans(tmpSize,-1);
		}
		
	} // end myOnTouch
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private MyTouchListener listener;
		
		public GestureListener(MyTouchListener listener) {
			this.listener = listener;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap only zooms when the current page's file name ends with "_small_.jpg".
			File file = changePage != null ? changePage.getData(nowPage) : null;
			if(file != null && file.getName().endsWith("_small_.jpg"))
				myTouchListener.onDoubleClick();
			return true;
		}
	}

	/**
	 * Stroke smoothing: each segment runs from start (the previous end) past control (the last raw
	 * touch) to end (the midpoint between control and the new touch).
	 */
	private float controlX;    // bessel control point
	private float controlY;
	private float startX;      // start x,y ACTION_DOWN
	private float startY;
	private float endX;        // end x,y
	private float endY;
	
	private MyPaintView myPaintView;
	private boolean createMyPaintView_f = false;
	/**
	 * Values are appended as x,y pairs scaled by the screen size; lineStop adds a 0,0 pair before
	 * the final point.
	 */
	public List<Float> point = new ArrayList<Float>(); // normalized x,y of the current line
	
	// 二次貝茲曲線上的點 t=0~1
    private float PointOnQuadraticBezier(float t, float start, float control, float end) {
    	 // Power form of (1-t)²s + 2t(1-t)c + t²e; for s=0, c=10, e=10 and t=0.5, a=-10 and b=20,
    	 // giving -2.5 + 10 + 0 = 7.5.
    	 float b = 2.0f * (control - start);
    	 float a = end - start - b;
    	 return a * (t * t) + b * t + start;
    }

	/**
	 * Minimum travel in pixels from the control point before a new segment is drawn.
	 */
	private float TOUCH_TOLERANCE = 4;
	
	/**
	 * Volatile because it is set on the touch thread and read and cleared by the refresh thread.
	 */
	private volatile boolean refreshPaintFlag = false;
	private Thread Thread_refreshPaint = null;
	
    private void ComputeBezier(boolean eraseFlag) {
    	// Five samples give t = 0, 0.25, 0.5, 0.75 and 1; t=0 repeats the previous segment's end,
    	// so the segments join.
    	int numberOfPoints = 5;
        float dt = 1.0f / (numberOfPoints - 1);

		float x;
		float y;
		for (int i = 0; i < numberOfPoints; ++i) {	
        	x = PointOnQuadraticBezier(i*dt, startX,    controlX, endX);
            y = PointOnQuadraticBezier(i*dt, startY, controlY, endY);
            
            myPaintView.lineMove(x, y, eraseFlag);
            point.add(x / realWidth);
            point.add(y / realHeight);
        }
		
		// Redrawing is left to the refresh thread, which polls every 150 ms, instead of
		// invalidating on every move.
		refreshPaintFlag = true;
    }
    
    public void lineMove(int x, int y, boolean eraseFlag) {
    	if (myPaintView == null) return;
    	
		float dx = Math.abs(x - controlX);
		float dy = Math.abs(y - controlY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// For example, with control at (100,100) and a touch at (110,100), dx is 10, which is
			// at least 4, so end becomes (105,100).
			endX = (x + controlX)/2;
			endY = (y + controlY)/2;
			
			ComputeBezier(eraseFlag);
			
			startX = endX;
			startY = endY;
			controlX = x;
			controlY = y;
		}
    }
    
    /**
     * Starts a stroke: the point list is cleared so it holds only this line, and the refresh
     * thread is started if none is running.
     */
    public void lineStart(int x, int y, boolean eraseFlag) {
    	if (myPaintView == null) return;
    	
    	myPaintView.lineStart(x, y, eraseFlag);
    	
    	startX = x;
		startY = y;
		controlX = x;
		controlY = y;
		
		point.clear();
		point.add((float) x / realWidth);
		point.add((float) y / realHeight);
		
    	createThreadRefreshPaint();
    }
    
    public void lineStop(int x, int y, boolean eraseFlag) {
    	// A null thread means no stroke has started since the last stop, so a stray up is ignored.
    	if (myPaintView == null || Thread_refreshPaint == null) return;
    	
    	myPaintView.lineStop(x, y, eraseFlag);
    	
    	// The final redraw is posted directly because the polling thread is stopped next.
    	handler_basic.sendEmptyMessage(0); // refresh view
    	
    	// Interrupting breaks the thread's sleep loop through InterruptedException.
    	Thread_refreshPaint.interrupt();
    	Thread_refreshPaint = null;
    	
    	point.add(0.0f);
    	point.add(0.0f);
    	point.add((float) x / realWidth);
		point.add((float) y / realHeight);
    }

	/**
	 * Fits a bitmap to the screen, resets zoom and pan, applies the matrix to the given slot and
	 * rebuilds the paint overlay at the new size; a null bitmap is treated as screen-sized.
	 */
	private void zoom_scaleToFullScreen(Bitmap bitmap, int number) {

        // 圖片本身大小
    	if (bitmap != null) {
    		bitmapWidth = bitmap.getWidth();
    		bitmapHeight = bitmap.getHeight();
    	} else {
    		bitmapWidth = realWidth;
    		bitmapHeight = realHeight;
    	}

 		// Portrait means narrower than tall, so a square picture takes the landscape branch.
 		zoomOrientation = bitmapWidth < bitmapHeight; // true: 直向 false: 橫向
 				
        // Portrait pictures fill the screen width from the top; with a page source and no touch
        // callback, the vertical factor comes from getServerScaleH.
        if (zoomOrientation) {
        	scaleX = (float)realWidth / bitmapWidth;
        	if (touchEvent == null && changePage != null) {
        		scaleY = (realHeight * changePage.getServerScaleH()) / bitmapHeight;
        	} else {
	        	scaleY = scaleX;
        	}
        	transY_Base = 0;
        } else {
        	scaleX = (float)realWidth / bitmapWidth;
        	scaleY = (float)realHeight / bitmapHeight;
        	transY_Base = (int) (realHeight - (bitmapHeight * scaleX)) / 2;
        }
     
		bitmapRealHeight = (int)(bitmapHeight * scaleY);
		
        // Every new layout starts at default zoom with zero pan.
        currentSize = tmpSize = defaultSize;
        transY_tmp = 0;
        transX_tmp = 0;
        transY_current = 0;
        transX_current = 0;
        
        zoom_setScaleAndTrans(currentSize, number);
        
        // The old overlay is always removed; a new one is only built in pen mode.
        createMyPaintView(true, (action == ACTION.ACT_PAINT_PEN));
    }
	
	/*setScale , setTrans ==> setMatrix*/
	public void zoom_setScaleAndTrans(float scale, int number) {
		// Applies zoom to a slot (-1 means the current one): removes the old centring offset,
		// recomputes the limits, adds the new offset and clamps. On a 1080-wide screen with the
		// width fitted, scale 2 gives a width of 2160, transX -1080 and a half of -540, so a pan
		// of 0 becomes -540, which shows the middle.
		float _scale = scale - defaultSize;
		tmpSize = scale;
		
		if (number == -1) number = imageViewCurrent;
		
		scaleX_tmp = scaleX * scale;
		scaleY_tmp = scaleY * scale;
		
		 bitmapScaleWidth = (int)((bitmapWidth * scaleX_tmp));
	     bitmapScaleHeight = (int)((bitmapHeight * scaleY_tmp));
	     
	     // Removing the previous offset first means it is replaced rather than added up on each
	     // call.
	     transX_tmp -= transX_half; // imageView anchor left top; FrameLayout anchor center
	     transY_tmp -= transY_half;
	     
	     transX = -(bitmapScaleWidth - realWidth);
	     transY = -(bitmapScaleHeight - realHeight);
			
		transX_half = transX/2;
		// The vertical offset is half of the screen height times the extra zoom, plus a share of
		// the current pan; realHeight 1920 at scale 2 gives -960.
		_transY_half = -(int) ((realHeight * _scale) / 2);
		transY_half = _transY_half + (int) (transY_tmp * _scale);
		
		transX_tmp += transX_half;
		transY_tmp += transY_half;
		
		transY_ScaleBase = (int)(transY_Base * tmpSize);
		
		zoom_checkTransTmpRange();
		
	    matrix.reset();
	    matrix.setScale(scaleX_tmp, scaleX_tmp);
	    // The overlay below gets the same pan without transY_ScaleBase.
	    matrix.postTranslate(transX_tmp, transY_tmp + transY_ScaleBase);
		
	    imageView[number].setImageMatrix(matrix);
	    	    
	    if (myPaintView != null) {
		    myPaintView.setScale(scale);
		    myPaintView.setTranslate(transX_tmp, transY_tmp);
	    }
	    
	    if (touchEvent != null) {
	    	touchEvent.scale(scale);
	    	touchEvent.translate((float)transX_tmp/bitmapScaleWidth, (float)transY_tmp/bitmapScaleHeight);
	    }
	}
	
	private void zoom_setTransValue(int x, int y) {
		// A drag adds the finger delta to the committed pan, then clamps it.
		transX_tmp = transX_current + x;
		transY_tmp = transY_current + y;
		
		zoom_checkTransTmpRange();
		
		zoom_setTrans(transX_tmp, transY_tmp);
		
		if (touchEvent != null) {
    		touchEvent.translate((float)transX_tmp/bitmapScaleWidth, (float)transY_tmp/bitmapScaleHeight);
	    }
	}
	
	// setTrans => setMatrix
	public void zoom_setTrans(int tmpX, int tmpY) {
		
		this.transX_tmp = tmpX;
		this.transY_tmp = tmpY;
		
		matrix.reset();
		matrix.setScale(scaleX_tmp, scaleX_tmp);
		matrix.postTranslate(tmpX, tmpY + transY_ScaleBase);	
		
		imageView[imageViewCurrent].setImageMatrix(matrix);
		
		if (myPaintView != null) myPaintView.setTranslate(tmpX, tmpY);
		
		// Derives the centring offset back from the new pan so the next zoom step starts from it:
		// tmpY -500, _transY_half -960 and tmpSize 2 give -500 - 460/2 = -730; at zoom 1 it equals
		// _transY_half.
		transY_half = ((int)(tmpY - (tmpY - _transY_half)/tmpSize));
        
	}
	
	// setTrans Range
	private void zoom_checkTransTmpRange() {
		// check rect bond 
		if (transX_tmp < transX) {
	    	transX_tmp = transX;
	    } else if (transX_tmp > 0) {
	    	transX_tmp = 0;
		}
		
		if (transY_tmp < transY) {
			transY_tmp = transY;
		} else if (transY_tmp > 0) {
			transY_tmp = 0;
		}
	}
	
	private Bitmap bm_videoBackground;
	private Bitmap bm_play_btn;
	
	/**
	 * Reads the screen size, builds the animations that depend on it, then creates two frames,
	 * each with a matrix ImageView and a hidden play button, and finally the paint overlay.
	 */
	public MyImageViewFrameLayout(Activity activity, Context context, Velbetor_UI ui) {
		super(context);

		this.context = context;
		this.ui = ui;
		options =new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    realWidth = ui.screenWidth;
	    realHeight = ui.screenHeight;
	    createAnimation();
	    
	    // frameLayout
		frameLayout[imageViewCurrent] = new FrameLayout(context);
		this.addView(frameLayout[imageViewCurrent]);
	    frameLayout[imageViewNext] = new FrameLayout(context);
		this.addView(frameLayout[imageViewNext]);
		
		// imageView
		imageView[imageViewCurrent] = new ImageView(context);
		imageView[imageViewCurrent].setScaleType(ImageView.ScaleType.MATRIX);
		frameLayout[imageViewCurrent].addView(imageView[imageViewCurrent]); // 新增ImageView到frameLayout 上面

        imageView[imageViewNext] = new ImageView(context);
        imageView[imageViewNext].setScaleType(ImageView.ScaleType.MATRIX);
        frameLayout[imageViewNext].addView(imageView[imageViewNext]);
		
		bm_videoBackground = ui.readBitmapForWR(R.drawable.video_black_bg);
		bm_play_btn = ui.readBitmapForWR(R.drawable.play_normal);
		bm_play_btn = Bitmap.createScaledBitmap(bm_play_btn, (int)(bm_play_btn.getWidth()*0.7f),(int)(bm_play_btn.getHeight()*0.7f), true); 
		playPath = "file://" + filePath;
		// One listener serves both play buttons; it reads playPath when clicked, so later
		// setPlayPath calls take effect, and opens it with a VIEW intent of video type.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.VIEW");
				MyLogger.log("click to playPath: " + playPath);
		        intent.setDataAndType(Uri.parse(playPath), "video/*");
		        activity.startActivity(intent);
			}
		};
	    
        imageView2[imageViewCurrent] = new ImageView(context);
        imageView2[imageViewCurrent].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView2[imageViewCurrent].setImageBitmap(bm_play_btn);
        imageView2[imageViewCurrent].setOnClickListener(clickListener);
        ui.ViewAddToFrameLayout(frameLayout[imageViewCurrent], imageView2[imageViewCurrent],
    			2, R.drawable.file_play_btn, 0, 0, Gravity.CENTER, 0, 0, 0, 0,
    			Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
        imageView2[imageViewCurrent].setVisibility(View.GONE);
        
        imageView2[imageViewNext] = new ImageView(context);
        imageView2[imageViewNext].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView2[imageViewNext].setImageBitmap(bm_play_btn);
        imageView2[imageViewNext].setOnClickListener(clickListener);
        ui.ViewAddToFrameLayout(frameLayout[imageViewNext], imageView2[imageViewNext],
    			2, R.drawable.file_play_btn, 0, 0, Gravity.CENTER, 0, 0, 0, 0,
    			Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
        imageView2[imageViewNext].setVisibility(View.GONE);
            
        // Before any page is shown the scaled size equals the screen, so the first overlay has a
        // non-zero size and the first sample size targets the screen height.
        bitmapScaleWidth = realWidth;
        bitmapScaleHeight = realHeight;
        bitmapRealHeight = realHeight; // the first page's sample size is taken from it
        
	    createMyPaintView();
	}
	
	private String filePath;
	private String playPath;
	
	public void setPlayPath(boolean isRemoteFile , String path) {
		MyLogger.log("path: " + path);
		if (isRemoteFile) {
			playPath = path;
		} else {
			playPath = "file://" + path;
		}
	};
	
	/**
	 * Reads the screen size again and lays out the current page again, which resets its zoom and
	 * pan.
	 */
	public void setScaleAndHeight(boolean landscape, int height) {
		realWidth = ui.screenWidth;
		realHeight = ui.screenHeight;
		zoom_scaleToFullScreen(this.bitmap[imageViewCurrent], imageViewCurrent);
	}
	
	public void setNowPageNullBg() {
		imageView[imageViewCurrent].setImageBitmap(null);
	}
	
	public Bitmap getVideoBg() {
		return bm_videoBackground;
	}
	
	/**
	 * Only builds an overlay when none exists; it never replaces one.
	 */
	public void createMyPaintView() {
		if (!this.createMyPaintView_f && myPaintView == null)
			createMyPaintView(false, true);
	}
	
	/**
	 * remove_f drops the existing overlay; create_f builds a new one sized to the scaled picture
	 * that keeps the zoom, pan and colour. It is added after the frames, so it sits above them,
	 * and it is skipped while either size is zero.
	 */
	private void createMyPaintView(boolean remove_f, boolean create_f) {
		if (remove_f && myPaintView != null) {
			this.removeView(myPaintView);
			myPaintView = null;
			this.createMyPaintView_f = false;
		}
		
		if (create_f) {
			if (myPaintView != null) {
				this.removeView(myPaintView);
				myPaintView = null;
			}
			
			if ( (bitmapScaleWidth > 0 && bitmapScaleHeight > 0) ) {
				myPaintView = new MyPaintView(this.context, bitmapScaleWidth, bitmapScaleHeight);
				myPaintView.setScale(tmpSize);
				myPaintView.setTranslate(transX_tmp, transY_tmp);
				myPaintView.lineColor(this.paintColor);
				
				this.addView(myPaintView);
				this.createMyPaintView_f = true;
			} else {
				this.createMyPaintView_f = false;
			}
		}
	}
	
	public void Paint_LineColor(int color) {
		// The colour is stored so that overlays built later use it too.
		paintColor = color;
		if (myPaintView != null) myPaintView.lineColor(color);
	}
	
	public void Paint_EraseAll() {
		if (myPaintView != null) myPaintView.eraseAll();
	}
	
	public Bitmap Paint_getBitmap() {
		if (myPaintView != null) {
			return myPaintView.getBitmap();
		}
		return null;
	}
	
	public void Paint_setBitmap(Bitmap bitmap) {
		if (myPaintView != null) myPaintView.drawBitmap(bitmap);
	}

	// 每 150 ms 檢查是否需要重繪
	private void createThreadRefreshPaint() {
		// One thread per stroke: it is created by lineStart and runs until lineStop interrupts it.
		if (Thread_refreshPaint == null) {
			Thread_refreshPaint = new Thread() {
				@Override
				public void run() {
					try {
				         while (true) {
				        	 if (refreshPaintFlag) {
				        		 refreshPaintFlag = false;
				        		 handler_basic.sendEmptyMessage(0);
				        	 }
				        	 MyLogger.log(MyLogger.mlgINFO, "sleep 150 ms");
				        	 sleep(150);
				         }
				    } catch (InterruptedException e) {}
				}
			};  
			Thread_refreshPaint.start();
		}
	}
	
	/**
	 * Must be set before any paging; it loads the page into the current slot and only restores the
	 * paint bitmap after that layout has rebuilt the overlay.
	 */
	public void setChangePage(ChangePage changePage, Bitmap paint, int page) {
		this.changePage = changePage;
		setPageImage(page);
		if (paint != null) {
			createMyPaintView();
			Paint_setBitmap(paint);
		}
	}

	/**
	 * Entries are -1 for next, -2 for previous and any value of 0 or more for a direct jump; the
	 * flag is true while a change is in progress, so only one chain of handler messages runs at a
	 * time.
	 */
	private List<Integer> changePageQueue = new ArrayList<Integer>();
	private boolean changePageQueue_f = false;
	public int nowPage = 0;

	private Handler startView_handler = new Handler() {
		// 取出換頁佇列，開始換頁動畫
		@Override
		public void handleMessage(Message msg) {
			// Handles one queued command per message: it works out the target page and the slide
			// direction, asks the source whether to go ahead, then loads the incoming slot and
			// starts both animations.
			int where_c = 0, tmp = 0;
			boolean changePage_f = false;
			boolean left_f = false, where_change = false, is_valid = false;
			AnimationSet in = null, out = null;
			
			if (changePage != null && changePageQueue.size() > 0) {
				// get queue data
				where_c = changePageQueue.remove(0);

				// Saved so that nowPage can be restored if the change does not happen.
				tmp = nowPage;

				if (where_c < 0) { // pre or next
					where_change = false;
					if (where_c == -1) {  // next page
						// next() and back() return the new index; a negative value means there is
						// no page, and nothing changes.
						if ((nowPage = changePage.next()) >= 0) {
							changePage_f = true;
						}
						in = animation_trans_right_in;
						out = animation_trans_right_out;
					} else if (where_c == -2) { // previous page
						if ((nowPage = changePage.back()) >= 0) {
							left_f = true;
							changePage_f = true;
						}
						in = animation_trans_left_in;
						out = animation_trans_left_out;
					}
				} else { // dir page
					where_change = true;
					// get orientation
					if (changePage.check(nowPage) >= 0) {
						if (nowPage > where_c) { // left animation
							changePage_f = true;
							left_f = true;
							in = animation_trans_left_in;
							out = animation_trans_left_out;
						} else if (nowPage <= where_c) { // right animation
							changePage_f = true;
							in = animation_trans_right_in;
							out = animation_trans_right_out;
						}
					}
					nowPage = where_c;
				}
				
				// check turn page is valid
				if (changePage_f) {
					// A true result from preSetPage cancels the change: the queue is emptied and
					// the previous page index is restored.
					is_valid = changePage.preSetPage(where_change, nowPage, left_f);
					if (is_valid) {
						changePageQueue.clear();
						changePageQueue_f = false;
						nowPage = tmp;
					} else {
						// start move animation
						File file = changePage.getData(nowPage);
						filePath = changePage.getString(nowPage);
						
						int SampleSize_f = 1;
						if (file != null) {
							BitmapFactory.decodeFile(file.getAbsolutePath(),options);
							SampleSize_f = Unity.calculateInSampleSize(options, realWidth, bitmapRealHeight);
						}
						
						if (changePage.isVideo(nowPage)) { // 目前影音
							bm_default = ui.readBitmapForWR(R.drawable.playto_nowplaying_default_video);
						} else {
							bm_default = ui.readBitmapForWR(R.drawable.playto_nowplaying_default_image);
						}
						
						// If the file is missing, the incoming slot shows the shared video
						// background bitmap.
						bitmap[imageViewNext] = (file != null && file.exists() ? Unity.getBitmapFromFile(file, SampleSize_f).get() : bm_videoBackground);
						zoom_scaleToFullScreen(bitmap[imageViewNext], imageViewNext);
						
						imageView[imageViewNext].setImageBitmap(bitmap[imageViewNext]);
						imageView[imageViewNext].setVisibility(View.VISIBLE);
						
						// A video page turns gestures off and shows the play button; an image page
						// goes back to zoom mode.
						if (changePage.isVideo(nowPage)) {
							imageView2[imageViewNext].setVisibility(View.VISIBLE);
							
							action = ACTION.ACT_NOTHING;
						} else {
							imageView2[imageViewNext].setVisibility(View.GONE);

							action = ACTION.ACT_ZOOM;
						}
						
						// Both frames slide together; the end of the out-animation posts
						// stopView_handler, which completes the swap.
						frameLayout[imageViewCurrent].startAnimation(out);
						frameLayout[imageViewNext].startAnimation(in);
						frameLayout[imageViewCurrent].invalidate();
						frameLayout[imageViewNext].invalidate();
						
						changePage.inSetPage();
					}
				} else {
					// When no change is made, the busy flag is cleared and any remaining entries
					// wait for the next addPageQueue.
					nowPage = tmp;
					changePageQueue_f = false;
				}

			} else {
				changePageQueue_f = false;
			}
		}
	};

	private Handler stopView_handler = new Handler() {
		// CurrentView setAfter
		@Override
		public void handleMessage(Message msg) {
			// Runs after a slide: it clears the outgoing slot, recycles its bitmap unless it is
			// the shared background, swaps the slot indices, then starts the next queued change or
			// goes idle.
			imageView[imageViewCurrent].setVisibility(View.GONE);
			imageView[imageViewCurrent].setImageBitmap(null);
			if (bitmap[imageViewCurrent] != null &&
					bitmap[imageViewCurrent] != bm_videoBackground &&
					!bitmap[imageViewCurrent].isRecycled()) {
				bitmap[imageViewCurrent].recycle();
			}
			bitmap[imageViewCurrent] = null;

			imageView2[imageViewCurrent].setVisibility(View.GONE);
			
			int tmp = imageViewCurrent;
			imageViewCurrent = imageViewNext;
			imageViewNext = tmp;
			
			if (changePageQueue.size() > 0) {
				startView_handler.sendEmptyMessage(0);
			} else {
				changePageQueue_f = false;
			}
			
			if (changePage !=null) {
				changePage.postSetPage();
			}
		}
	};

	/**
	 * Loads a page straight into the current slot without animation; changePage must be set, and a
	 * missing file shows the bm_default placeholder.
	 */
	public void setPageImage(int page) {
		nowPage = page;
		File file = changePage.getData(nowPage);
		
		int SampleSize_f = 1;
		if (file != null) {
			BitmapFactory.decodeFile(file.getAbsolutePath(),options);
			SampleSize_f = Unity.calculateInSampleSize(options, realWidth, bitmapRealHeight);
		}
		
		if (changePage.isVideo(nowPage)) { // 目前影音
			bm_default = ui.readBitmapForWR(R.drawable.playto_nowplaying_default_video);
		} else {
			bm_default = ui.readBitmapForWR(R.drawable.playto_nowplaying_default_image);
		}
		
		bitmap[imageViewCurrent] = (file != null && file.exists() ? Unity.getBitmapFromFile(file, SampleSize_f).get() : bm_default);
		imageView[imageViewCurrent].setImageBitmap(bitmap[imageViewCurrent]);
		
		imageView2[imageViewCurrent].setVisibility((changePage.isVideo(page) ? View.VISIBLE : View.GONE));
		zoom_scaleToFullScreen(bitmap[imageViewCurrent], imageViewCurrent);
	}
	
	public void addPageQueue(int cmd) {
		boolean result = false;
		// Direct jumps are always queued, but next and previous are dropped once three entries are
		// waiting, so rapid flings cannot pile up; only the first entry of an idle queue posts to
		// the handler.
		if (cmd >= 0) result = true;
		else if (changePageQueue.size() < 3) result = true;
		
		if (result) {
			changePageQueue.add(cmd);
			if (!changePageQueue_f) {
				changePageQueue_f = true;
				startView_handler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * Built once in createAnimation; "left" brings the new page in from the left, used for
	 * previous pages, and "right" brings it in from the right.
	 */
	private AnimationSet animation_trans_left_in   = new AnimationSet(true);
	private AnimationSet animation_trans_left_out  = new AnimationSet(true);
	private AnimationSet animation_trans_right_in  = new AnimationSet(true);
	private AnimationSet animation_trans_right_out = new AnimationSet(true);
	
	private TranslateAnimation createTranslateAnimation(int fromX,int toX,int fromY,int toY,int durationMillis, boolean fillAfter, boolean fillBefore) {
		TranslateAnimation translate = new TranslateAnimation(fromX,toX,fromY,toY);
		translate.setDuration(durationMillis);
		translate.setFillAfter(fillAfter);
		translate.setFillBefore(fillBefore);
		return translate;
	}
	
	/**
	 * The slide distance is realWidth as read at construction, and each move lasts 300 ms.
	 */
	private void createAnimation() {
		int ANIMATION_TIME = 300; // animation time
		
		// left animation
		TranslateAnimation translate_left_in = createTranslateAnimation(-realWidth, 0, 0, 0, ANIMATION_TIME, true, false);
		TranslateAnimation translate_left_out = createTranslateAnimation(0, realWidth, 0, 0, ANIMATION_TIME, true, false);
		animation_trans_left_in.addAnimation(translate_left_in);
		animation_trans_left_out.addAnimation(translate_left_out);
		
		// right animation
		TranslateAnimation translate_right_in = createTranslateAnimation(realWidth, 0, 0, 0, ANIMATION_TIME, true, false);
		TranslateAnimation translate_right_out = createTranslateAnimation(0, -realWidth, 0, 0, ANIMATION_TIME, true, false);
		animation_trans_right_in.addAnimation(translate_right_in);
		animation_trans_right_out.addAnimation(translate_right_out);
		
		// 新增動畫結束監聽
		Animation.AnimationListener animationListener_out = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				stopView_handler.sendEmptyMessage(0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		};
		
		// Only the out-animations have the listener, so stopView_handler runs once per page
		// change.
		animation_trans_left_out.setAnimationListener(animationListener_out);
		animation_trans_right_out.setAnimationListener(animationListener_out);
	}
	
	private ChangePage changePage;
	
	/**
	 * Page source: a true return from preSetPage vetoes a change, inSetPage is called when the
	 * slide starts and postSetPage after the slots are swapped.
	 */
	public static interface ChangePage {
		public abstract boolean preSetPage(boolean where_change, int number, boolean left_f);
		public abstract void inSetPage();
		public abstract void postSetPage();
		
		public abstract File getData(int number);
		public abstract String getString(int number);
		public abstract float getServerScaleH();
		
		public abstract int check(int number);
		
		public abstract int next();
		public abstract int back();
		
		public abstract boolean isVideo(int number);
	}
}
