package velbetor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelbevex.MyData;
import com.pelbevex.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds views in code. Every size given in reference pixels of a SOURCE_IMAGE_WIDTH x
 * SOURCE_IMAGE_HEIGHT canvas is scaled onto the real screen. Bitmaps decoded through this class
 * are tracked in bitmap_list so they can be recycled in bulk.
 */
public class Velbetor_UI{
	/**
	 * A negative attribute in a state set means that state must be absent; for example,
	 * -state.checked matches only when the view is not checked.
	 */
	private static class state{
		public static int checked = android.R.attr.state_checked;
		public static int enabled = android.R.attr.state_enabled;
		public static int focused = android.R.attr.state_focused;
		public static int pressed = android.R.attr.state_pressed;
		public static int window_focused = android.R.attr.state_window_focused;
	}

	private Activity activity;
	private Context context;

	public double density;
	/**
	 * Screen pixels per reference pixel. Positive sizes and margins are multiplied by these and
	 * truncated.
	 */
	public double scaleW,scaleH;
	/**
	 * Multiplier applied to every setTextSize value made through this class.
	 */
	public double scaleFont;
	public double screenSize;
	public int screenSizeWidth,screenSizeHeight;


	/**
	 * 螢幕可用寬度和高度
	 */
	public int screenWidth,screenHeight,screenWxH;

	/**
	 * Default reference canvas in portrait. It is swapped for landscape only when the caller
	 * passes 0 for both source sizes.
	 */
	public int SOURCE_IMAGE_WIDTH = 1280;
	public int SOURCE_IMAGE_HEIGHT = 1920;

	/**
	 *
	 * public 型式的TOP狀態列變數
	 */
	public ImageView top_left,top_right,top_left2,top_right2;
	private imageTouch top_leftTouch,top_rightTouch,top_leftTouch2,top_rightTouch2;
	/**
	 * Gap in real pixels beside each title image, equal to IMAGE_SPACING times scaleW.
	 */
	public int top_LeftRightS;
	public TextView top_name;
	/**
	 * Real pixel height of the title bar, set by titleCreate.
	 */
	public int top_height;
	public FrameLayout top_layout;

	/**
	 * Mirrors bitmap_list.size(), so a caller can save it as a mark for recycleBitmap(int).
	 */
	private int bitmapListCount = 0;
	/**
	 * Holds weak references, so an entry whose bitmap was collected stays in the list as a cleared
	 * reference until recycleBitmap trims it.
	 */
	private List<WeakReference<Bitmap>> bitmap_list = new ArrayList<WeakReference<Bitmap>>();

	public enum EFFECTS{
		ACTIVITY_EFFECTS_BACK,
		ACTIVITY_EFFECTS_NEXT,
		ACTIVITY_EFFECTS_ROTATE,
		ACTIVITY_EFFECTS_ZOOM,
		ACTIVITY_EFFECTS_ALPHA
	}

	/**
	 * In reference units; multiplied by scaleFont when applied.
	 */
	private int TITLE_SIZE = 36;			// TITLE 文字 的SIZE
	/**
	 * In reference pixels; multiplied by scaleW in titleCreate.
	 */
	private int IMAGE_SPACING = 20;  		// TITLE 影像 的左右間隔

	/**
	 * Bit flags for reSetUiPosition, combined with |. For example, Left | Top changes only those
	 * two margins. all is 0x7F.
	 */
	public static class SetWhat{
		public final static int Gravity = 1 << 0;
		public final static int Left = 1 << 1;
		public final static int Top = 1 << 2;
		public final static int Right = 1 << 3;
		public final static int Bottom = 1 << 4;
		public final static int Width = 1 << 5;
		public final static int Height = 1 << 6;
		public final static int all = Gravity | Left | Top | Right | Bottom | Width | Height;
	}

	/**
	 *
	 * @param activity 呼叫DEMO中 this 為程式主類別實體
	 * @param context 呼叫DEMO中 this 為程式主類別實體
	 * @param sourceWidth 原始影像的寬度 (若為豎屏顯示 請自行設定 e.g. : 480x800 請設寬度為 480 ,高度為 800)
	 * @param sourceHeight 原始影像的高度(若為豎屏顯示 請自行設定 e.g. : 480x800 請設寬度為 480 ,高度為 800)
	 */
	public Velbetor_UI(Activity activity, Context context, int sourceWidth, int sourceHeight) {
		this.activity = activity;
		this.context = context;
		// Without a context no scales are computed, so scaleW, scaleH and scaleFont stay 0 and
		// every scaled size comes out as 0.
		if(context!=null)param_app_need_when_calculate(null, sourceWidth, sourceHeight);
	}

	/**
	 *
	 * 程式所需要的初始化參數
	 * <br/>
	 * <b>此段需在呼叫所有OnCreate等生命週期的方法之前</b>
	 * @param object 需要使用的變數或類別實體, object = null表示不需要
	 * @param sourceWidth 原始影像的寬度 (若為豎屏顯示 請自行設定 e.g. : 480x800 請設寬度為 480 ,高度為 800)
	 * @param sourceHeight 原始影像的高度(若為豎屏顯示 請自行設定 e.g. : 480x800 請設寬度為 480 ,高度為 800)
	 *
	 */
	public void param_app_need_when_calculate(MyData object, int sourceWidth, int sourceHeight){
		// Computes all scale fields and must run before any view is built. Example: a 1080x1920
		// screen at density 3 against the 1280x1920 default gives scaleW 0.84375, scaleH 1.0 and
		// scaleFont 0.84375 / 3 = 0.28125.
		MyLogger.log(MyLogger.getCallBy() + ", sourceImageWidth: "+sourceWidth+", sourceHeight: "+sourceHeight);
		// Swaps the current fields rather than restoring the defaults, so calling this twice in
		// landscape with 0, 0 puts them back in portrait order.
		if (sourceWidth == 0 && sourceHeight == 0) {
			//依照設備系統設定來交換 寬 高 設定
			Configuration mConfiguration = context.getResources().getConfiguration(); //獲取設置的配置信息
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {//橫屏 (預設的寬高是豎屏的)
				int temp = SOURCE_IMAGE_WIDTH;
				SOURCE_IMAGE_WIDTH = SOURCE_IMAGE_HEIGHT;
				SOURCE_IMAGE_HEIGHT = temp;
			}
		}else{
			SOURCE_IMAGE_WIDTH = sourceWidth;
			SOURCE_IMAGE_HEIGHT= sourceHeight;
		}
		MyLogger.log("SOURCE_IMAGE_WIDTH: "+SOURCE_IMAGE_WIDTH+", SOURCE_IMAGE_HEIGHT: "+SOURCE_IMAGE_HEIGHT);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenWxH = screenWidth*screenHeight;
		MyLogger.log("scale: screenWidth: "+ screenWidth+", screenHeight: "+ screenHeight);
		MyLogger.log("scale: SOURCE_IMAGE_WIDTH: "+ SOURCE_IMAGE_WIDTH+", SOURCE_IMAGE_HEIGHT: "+ SOURCE_IMAGE_HEIGHT);
		scaleW = (double)screenWidth/(double)SOURCE_IMAGE_WIDTH;
		scaleH = (double)screenHeight/(double)SOURCE_IMAGE_HEIGHT;
		MyLogger.log("scale: scaleW: "+ scaleW+", scaleH: "+ scaleH);

		// Screen size in dp. screenSize is the diagonal in dp divided by 160; for example, 360 x
		// 640 dp gives sqrt(360² + 640²) / 160 ≈ 4.59.
		double dpW = ((double)screenWidth/density);
		double dpH = ((double)screenHeight/density);
		screenSizeWidth = (int)dpW;
		screenSizeHeight = (int)dpH;
		screenSize = Math.sqrt(dpW*dpW+dpH*dpH)/DisplayMetrics.DENSITY_DEFAULT;

		// The smaller scale is used so text fits both ways. setTextSize takes sp, which the
		// platform multiplies by density and the user's font scale. Dividing by density here
		// cancels the density part: size 36 becomes 36 * 0.28125 ≈ 10.1 sp, about 30.4 px at font
		// scale 1, the same as 36 * 0.84375.
		if(scaleW>=scaleH){
			scaleFont = scaleH/density;
		}else{
			scaleFont = scaleW/density;
		}
		// object supplies real screen sizes that replace the DisplayMetrics values. The landscape
		// or portrait pair is chosen from the arguments, not from the possibly swapped fields, so
		// 0, 0 always picks the _v pair. screenSize and the dp sizes keep the DisplayMetrics
		// values.
		if(object!=null){
			int realWidth, realheight;
			if(sourceWidth>sourceHeight){ //這裡表示 以圖片的寬度大於高度 來判斷是否為橫屏or豎屏(豎屏的話)
				realWidth = object.realWidth;
				realheight= object.realHeight;
			}else{					//這裡表示直屏的判斷方式
				realWidth = object.realWidth_v;
				realheight= object.realHeight_v;
			}
			MyLogger.log("realWidth: "+realWidth+", realheight: "+realheight);
			// Real sizes are applied only when the height is positive; otherwise the
			// DisplayMetrics values stay.
			if(realheight>0){
				screenWidth = realWidth;
				screenHeight = realheight;
				screenWxH = screenWidth*screenHeight;
				scaleW = (double)screenWidth/(double)SOURCE_IMAGE_WIDTH;
				scaleH = (double)screenHeight/(double)SOURCE_IMAGE_HEIGHT;
				MyLogger.log("scale: scaleW: "+ scaleW+", scaleH: "+ scaleH);
			}else System.err.println("[Velbetor_UI] realheight <= 0");

			// font_scale replaces density as the divisor, again with the smaller scale.
			if(object.font_scale>0){
				if(scaleH<scaleW){
					scaleFont = scaleH/(double)object.font_scale;
				}else{
					scaleFont = scaleW/(double)object.font_scale;
				}
			}
			MyLogger.log("scale: screenWidth = "+screenWidth+", screenHeight = "+screenHeight);
		}
	}

	public Context getContext(){
		return context;
	}

	/**
	 *
	 * 設定全螢幕顯示
	 * @param activity 帶入主類別實體
	 * @param isPortrait true: 縱向 false: 橫向
	 */
	public static void setFullScreen(Activity activity, boolean isPortrait)
	{
		// Must run before setContentView, because requestWindowFeature fails once content is set.
		activity.setRequestedOrientation(isPortrait?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A value of -1 sets every bit in the mask, turning on both fullscreen and keep-screen-on.
		activity.getWindow().setFlags(-1, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 *
	 * 設定全螢幕顯示
	 * @param activity 帶入主類別實體
	 * @param requestedOrientation {@link ActivityInfo} 的螢幕方向值 (-1 ~ 10)，超出範圍時使用
	 * {@link ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED}
	 *
	 */
	public static void setFullScreen(Activity activity, int requestedOrientation)
	{
		// ActivityInfo orientations run from UNSPECIFIED (-1) to FULL_SENSOR (10); anything else
		// falls back to UNSPECIFIED.
		if(requestedOrientation>=ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && requestedOrientation<=ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR)
			activity.setRequestedOrientation(requestedOrientation);
		else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(-1, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 *
	 * 設定各個介面的 相對拉伸顯示
	 * @param compare 需要比照相對拉伸的view
	 * @param view 需要相對拉伸的view
	 * @param compare_left 需要比照的view 的 左間距( >0 )
	 * @param compare_top  需要比照的view 的 上間距( >0 )
	 * @param compare_right  需要比照的view 的 右間距( >0 )
	 * @param compare_bottom  需要比照的view 的 下間距( >0 )
	 * @throws NullPointerException
	 */
	public void relativeView(View compare, View view, int compare_left,int compare_top,int compare_right,int compare_bottom){
		int width,height;
		// Both views must use FrameLayout.LayoutParams with pixel sizes. MATCH_PARENT and
		// WRAP_CONTENT are negative and would corrupt the offsets. The new params copy compare's
		// gravity and margins, and the view is then moved beside compare.
		FrameLayout.LayoutParams p6 = (FrameLayout.LayoutParams)compare.getLayoutParams();
		FrameLayout.LayoutParams p7 = (FrameLayout.LayoutParams)view.getLayoutParams();
		FrameLayout.LayoutParams p8 = new FrameLayout.LayoutParams(p7.width, p7.height);
		// 需要更改的空間頭尺寸 = (1/2)*比較的空間尺寸 + (1/2)*更改的空間尺寸
		width = (p6.width/2) + (p7.width/2);
		height= (p6.height/2) + (p7.height/2);
		p8.gravity = p6.gravity;
		p8.leftMargin	= p6.leftMargin;
		p8.topMargin	= p6.topMargin;
		p8.rightMargin	= p6.rightMargin;
		p8.bottomMargin	= p6.bottomMargin;

		// LEFT (0x03) and RIGHT (0x05) both contain the CENTER_HORIZONTAL bit (0x01), so they must
		// be tested first; the same holds for TOP, BOTTOM and CENTER_VERTICAL. Only the first
		// nonzero of compare_left and compare_right is used here. Example: compare at leftMargin
		// 100 with width 200, compare_right 10 and scaleW 0.5 gives leftMargin 100 + 200 + 5 =
		// 305, just right of compare with a 5 px gap.
		if((p6.gravity&Gravity.LEFT)==Gravity.LEFT){
			if(compare_left!=0)
				p8.leftMargin -= (p7.width + (int)(compare_left*scaleW));
			else if(compare_right!=0)
				p8.leftMargin += (p6.width + (int)(compare_right*scaleW));
		}else if((p6.gravity&Gravity.RIGHT)==Gravity.RIGHT){
			if(compare_left!=0)
				p8.rightMargin += (p6.width + (int)(compare_left*scaleW));
			else if(compare_right!=0)
				p8.rightMargin -= (p7.width + (int)(compare_right*scaleW));
		}else if((p6.gravity&Gravity.CENTER_HORIZONTAL)==Gravity.CENTER_HORIZONTAL){
			// For centered views the offset is the gap plus half of each width, which is the
			// distance between the two centers.
			if(compare_left!=0) 	p8.leftMargin -= ((int)(compare_left*scaleW) + width);
			if(compare_right!=0) 	p8.rightMargin -=((int)(compare_right*scaleW) + width);
		}

		// Same rules vertically, using heights and scaleH.
		if((p6.gravity&Gravity.TOP)==Gravity.TOP){
			if(compare_top!=0)
				p8.topMargin -= (p7.height + (int)(compare_top*scaleH));
			else if(compare_bottom!=0)
				p8.topMargin += (p6.height + (int)(compare_bottom*scaleH));
		}else if((p6.gravity&Gravity.BOTTOM)==Gravity.BOTTOM){
			if(compare_top!=0)
				p8.bottomMargin += (p6.height + (int)(compare_top*scaleH));
			else if(compare_bottom!=0)
				p8.bottomMargin -= (p7.height + (int)(compare_bottom*scaleH));
		}else if((p6.gravity&Gravity.CENTER_VERTICAL)==Gravity.CENTER_VERTICAL){
			if(compare_top!=0) 		p8.topMargin -= ((int)(compare_top*scaleH) + height);
			if(compare_bottom!=0) 	p8.bottomMargin -=((int)(compare_bottom*scaleH) + height);
		}
		view.setLayoutParams(p8);
	}

	/**
	 * 設定各個介面的 View產生、顯示參數
	 * @param v  需要回傳設定的view
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 其餘:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 其餘:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param setWhat
	 * 	{@link SetWhat.Gravity} 設定 gravity 屬性
	 *  {@link SetWhat.Left} 設定 leftMargin 屬性
	 *  {@link SetWhat.Top} 設定 topMargin 屬性
	 *  {@link SetWhat.Right} 設定 rightMargin 屬性
	 *  {@link SetWhat.Bottom} 設定 bottomMargin 屬性
	 *  {@link SetWhat.Width} 設定 width 屬性
	 *  {@link SetWhat.Height} 設定 height 屬性
	 *  {@link SetWhat.all} 設定 上列所有屬性
	 * @param gravity 根據新 setWhat 參數 設定此值
	 * @param left	根據新 setWhat 參數 設定此值
	 * @param top	根據新 setWhat 參數 設定此值
	 * @param right	根據新 setWhat 參數 設定此值
	 * @param bottom	根據新 setWhat 參數 設定此值
	 * @return 新設定的 LayoutParams
	 *
	 */
	public FrameLayout.LayoutParams reSetUiPosition(View v, int width, int height,
			int setWhat, int gravity, int left, int top, int right, int bottom)
	{
		// v must already have FrameLayout.LayoutParams. Only fields whose SetWhat bit is set
		// change; the rest are copied from the current params. Positive width and height are
		// scaled; zero or negative ones are used as given. Margins are taken as real pixels;
		// reSetUiPosition_scale scales them first.
		FrameLayout.LayoutParams p7 = (FrameLayout.LayoutParams)v.getLayoutParams();
		int b_width = p7.width, b_height = p7.height;
		if((setWhat&SetWhat.Width)==SetWhat.Width){ b_width = width>0?(int)(width*scaleW):width;}
		if((setWhat&SetWhat.Height)==SetWhat.Height){ b_height = height>0?(int)(height*scaleH):height;}
		// The new params object keeps only size, gravity and margins from the old one.
		FrameLayout.LayoutParams p8 = new FrameLayout.LayoutParams(b_width, b_height);
		p8.gravity	= p7.gravity;
		p8.leftMargin	= p7.leftMargin;
		p8.rightMargin = p7.rightMargin;
		p8.topMargin = p7.topMargin;
		p8.bottomMargin= p7.bottomMargin;

		if((setWhat&SetWhat.Gravity)==SetWhat.Gravity)	p8.gravity = gravity;
		if((setWhat&SetWhat.Left)==SetWhat.Left)		p8.leftMargin = left;
		if((setWhat&SetWhat.Top)==SetWhat.Top)			p8.topMargin = top;
		if((setWhat&SetWhat.Right)==SetWhat.Right)		p8.rightMargin = right;
		if((setWhat&SetWhat.Bottom)==SetWhat.Bottom)	p8.bottomMargin = bottom;

		v.setLayoutParams(p8);
		return p8;
	}

	/**
	 * 設定各個介面的 View產生、顯示參數 ( 邊距直接依照螢幕比例 調整 )
	 * @param v  需要回傳設定的view
	 * @param width 寬  大於0:依照螢幕像素比例調整 、 其餘:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 其餘:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param setWhat
	 * 	{@link SetWhat.Gravity} 設定 gravity 屬性
	 *  {@link SetWhat.Left} 設定 leftMargin 屬性
	 *  {@link SetWhat.Top} 設定 topMargin 屬性
	 *  {@link SetWhat.Right} 設定 rightMargin 屬性
	 *  {@link SetWhat.Bottom} 設定 bottomMargin 屬性
	 *  {@link SetWhat.Width} 設定 width 屬性
	 *  {@link SetWhat.Height} 設定 height 屬性
	 *  {@link SetWhat.all} 設定 上列所有屬性
	 * @param gravity 根據新 setWhat 參數 設定此值
	 * @param left	根據新 setWhat 參數 設定此值
	 * @param top	根據新 setWhat 參數 設定此值
	 * @param right	根據新 setWhat 參數 設定此值
	 * @param bottom	根據新 setWhat 參數 設定此值
	 * @return 新設定的 LayoutParams
	 *
	 */
	public FrameLayout.LayoutParams reSetUiPosition_scale(View v, int width, int height, int setWhat,
			int gravity, int left, int top, int right, int bottom)
	{
		// Scales the margins, then delegates. Sizes are scaled once, inside reSetUiPosition.
		return reSetUiPosition(v,width,height,setWhat,gravity,(int)(left*scaleW),(int)(top*scaleH),(int)(right*scaleW),(int)(bottom*scaleH));
	}

	/**
	 * 設定各個介面的 View產生、顯示參數
	 * @param v  需要回傳設定的view
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 其餘:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 其餘:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param setWhat
	 * 	{@link SetWhat.Gravity} 設定 gravity 屬性
	 *  {@link SetWhat.Left} 設定 leftMargin 屬性
	 *  {@link SetWhat.Top} 設定 topMargin 屬性
	 *  {@link SetWhat.Right} 設定 rightMargin 屬性
	 *  {@link SetWhat.Bottom} 設定 bottomMargin 屬性
	 *  {@link SetWhat.Width} 設定 width 屬性
	 *  {@link SetWhat.Height} 設定 height 屬性
	 *  {@link SetWhat.all} 設定 上列所有屬性
	 * @param gravity 根據新 setWhat 參數 設定此值
	 * @param left	根據新 setWhat 參數 設定此值
	 * @param top	根據新 setWhat 參數 設定此值
	 * @param right	根據新 setWhat 參數 設定此值
	 * @param bottom	根據新 setWhat 參數 設定此值
	 * @return 新設定的 LayoutParams
	 *
	 */
	public LinearLayout.LayoutParams reSetUiPosition2(View v, int width, int height,
			int setWhat, int gravity, int left, int top, int right, int bottom)
	{
		// LinearLayout version of reSetUiPosition with the same rules. The old params' weight is
		// not carried into the new ones.
		LinearLayout.LayoutParams p7 = (LinearLayout.LayoutParams)v.getLayoutParams();
		int b_width = p7.width, b_height = p7.height;
		if((setWhat&SetWhat.Width)==SetWhat.Width){ b_width = width>0?(int)(width*scaleW):width;}
		if((setWhat&SetWhat.Height)==SetWhat.Height){ b_height = height>0?(int)(height*scaleH):height;}
		LinearLayout.LayoutParams p8 = new LinearLayout.LayoutParams(b_width, b_height);
		p8.gravity	= p7.gravity;
		p8.leftMargin	= p7.leftMargin;
		p8.rightMargin = p7.rightMargin;
		p8.topMargin = p7.topMargin;
		p8.bottomMargin= p7.bottomMargin;

		if((setWhat&SetWhat.Gravity)==SetWhat.Gravity)	p8.gravity = gravity;
		if((setWhat&SetWhat.Left)==SetWhat.Left)		p8.leftMargin = left;
		if((setWhat&SetWhat.Top)==SetWhat.Top)			p8.topMargin = top;
		if((setWhat&SetWhat.Right)==SetWhat.Right)		p8.rightMargin = right;
		if((setWhat&SetWhat.Bottom)==SetWhat.Bottom)	p8.bottomMargin = bottom;

		v.setLayoutParams(p8);
		return p8;
	}

	/**
	 * 設定各個介面的 View產生、顯示參數 ( 邊距直接依照螢幕比例 調整 )
	 * @param v  需要回傳設定的view
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 其餘:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 其餘:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param setWhat
	 * 	{@link SetWhat.Gravity} 設定 gravity 屬性
	 *  {@link SetWhat.Left} 設定 leftMargin 屬性
	 *  {@link SetWhat.Top} 設定 topMargin 屬性
	 *  {@link SetWhat.Right} 設定 rightMargin 屬性
	 *  {@link SetWhat.Bottom} 設定 bottomMargin 屬性
	 *  {@link SetWhat.Width} 設定 width 屬性
	 *  {@link SetWhat.Height} 設定 height 屬性
	 *  {@link SetWhat.all} 設定 上列所有屬性
	 * @param gravity 根據新 setWhat 參數 設定此值
	 * @param left	根據新 setWhat 參數 設定此值
	 * @param top	根據新 setWhat 參數 設定此值
	 * @param right	根據新 setWhat 參數 設定此值
	 * @param bottom	根據新 setWhat 參數 設定此值
	 * @return 新設定的 LayoutParams
	 *
	 */
	public LinearLayout.LayoutParams reSetUiPosition_scale2(View v, int width, int height, int setWhat,
			int gravity, int left, int top, int right, int bottom)
	{
		return reSetUiPosition2(v,width,height,setWhat,gravity,(int)(left*scaleW),(int)(top*scaleH),(int)(right*scaleW),(int)(bottom*scaleH));
	}

	/**
	 * 設定各個介面的 View產生、顯示參數
	 * @param drawType 圖檔縮放類別 0:寬依scaleW、高依scaleH 、 1:寬高皆依scaleW 、 2:寬高皆依scaleH
	 * @param resID 圖檔ID 寬或高為0 且 大於 0 時 將會以圖檔的大小設定產生的 View
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @param dWH	{@link defaultWH}
	 * @return 產生的 LayoutParams
	 *
	 */
	public FrameLayout.LayoutParams getFrameLayoutParams(int drawType,
			int resID, int width, int height,
			int gravity, int left, int top, int right, int bottom, defaultWH dWH)
	{
		FrameLayout.LayoutParams p;
		// A zero in either size makes both come from the image (when resID > 0) or from dWH; the
		// other given size is ignored. For example, width 0 and height 100 with an image give the
		// image's scaled size.
		if(width==0 || height==0){
			if(resID>0){
				// drawType picks the scale pair as in getImageWH(int, int).
				BitmapFactory.Options opts = getImageWH(resID, drawType);
				p = new FrameLayout.LayoutParams(opts.outWidth, opts.outHeight);
			}else {
				switch(dWH){
				case DEFAULT_FPW_FPH:	p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);break;
				case DEFAULT_WCW_WCH:	p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);break;
				case DEFAULT_FPW_WCH:	p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);break;
				case DEFAULT_WCW_FPH:	p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);break;
				default:				p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				}
			}
		}else{
			// Negative sizes such as MATCH_PARENT and WRAP_CONTENT pass through unscaled.
			int w = width>0?(int)(width*scaleW):width;
			int h = height>0?(int)(height*scaleH):height;
			p = new FrameLayout.LayoutParams(w, h);
		}
		p.gravity	= gravity;
		// Margins are always scaled, however the size was found.
		p.setMargins((int)(left*scaleW),(int)(top*scaleH),(int)(right*scaleW),(int)(bottom*scaleH));
		return p;
	}

	/**
	 * 設定各個介面的 View產生、顯示參數
	 * @param drawType 圖檔縮放類別 0:寬依scaleW、高依scaleH 、 1:寬高皆依scaleW 、 2:寬高皆依scaleH
	 * @param resID 圖檔ID 寬或高為0 且 大於 0 時 將會以圖檔的大小設定產生的 View
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @param dWH	{@link defaultWH}
	 * @return 產生的 LayoutParams
	 *
	 */
	public LinearLayout.LayoutParams getLinearLayoutParams(int drawType,
			int resID, int width, int height,
			int gravity, int left, int top, int right, int bottom, defaultWH dWH)
	{
		LinearLayout.LayoutParams p;
		// Same rules as getFrameLayoutParams, producing LinearLayout params.
		if(width==0 || height==0){
			if(resID>0){
				BitmapFactory.Options opts = getImageWH(resID, drawType);
				p = new LinearLayout.LayoutParams(opts.outWidth, opts.outHeight);
			}else {
				switch(dWH){
				case DEFAULT_FPW_FPH:	p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);break;
				case DEFAULT_WCW_WCH:	p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);break;
				case DEFAULT_FPW_WCH:	p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);break;
				case DEFAULT_WCW_FPH:	p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);break;
				default:				p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				}
			}
		}else{
			int w = width>0?(int)(width*scaleW):width;
			int h = height>0?(int)(height*scaleH):height;
			p = new LinearLayout.LayoutParams(w,h);
		}
		p.gravity	= gravity;
		p.setMargins((int)(left*scaleW),(int)(top*scaleH),(int)(right*scaleW),(int)(bottom*scaleH));
		return p;
	}

	/**
	 * 設定 View 背景 和 LayoutParames的參數設定
	 * @param v view 實體
	 * @param drawType 縮放類別 0:寬依scaleW、高依scaleH 、 1:寬高皆依scaleW 、 2:寬高皆依scaleH 、 3:寬依scaleH、高依scaleW
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式 (-1 表示不設定 LayoutParams, 僅 flag 0/1)
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @param background 背景圖檔實體
	 * @param flag ui型式  0:FrameLayout 、 1:LinearLayout 、 2:AbsListView 、 3:ViewGroup
	 * @param scale  未使用
	 *
	 */
	public void set_object_width_height_gravity_position(View v, int drawType, int width, int height,
			int gravity, int left, int top, int right, int bottom, Drawable background, int flag,float scale)
	{
		// Does nothing for a null view or a flag outside 0 to 3. drawType 1 scales both sizes by
		// scaleW, 2 scales both by scaleH, 3 scales width by scaleH and height by scaleW, and
		// anything else scales width by scaleW and height by scaleH.
		if(v!=null){
			FrameLayout.LayoutParams fl_params0;
			android.widget.LinearLayout.LayoutParams fl_params1;
			android.widget.AbsListView.LayoutParams fl_params2;
			android.view.ViewGroup.LayoutParams fl_params3;

			fl_params0 = new FrameLayout.LayoutParams(width, height);
			fl_params1 = new LinearLayout.LayoutParams(width, height);
			fl_params2 = new AbsListView.LayoutParams(width, height);
			// For flag 3 this is the view's own params object, changed in place.
			fl_params3 = v.getLayoutParams();

			int modifyWidth;
			switch(drawType){
			case 1:
				modifyWidth = width>0?(int)(width*scaleW):width;
				break;
			case 2:
				modifyWidth = width>0?(int)(width*scaleH):width;
				break;
			case 3:
				modifyWidth = width>0?(int)(width*scaleH):width;
				break;
			default:
				modifyWidth = width>0?(int)(width*scaleW):width;
				break;}

			int modifyHeight;
			switch(drawType){
			case 1:
				modifyHeight = height>0?(int)(height*scaleW):height;
				break;
			case 2:
				modifyHeight = height>0?(int)(height*scaleH):height;
				break;
			case 3:
				modifyHeight = height>0?(int)(height*scaleW):height;
				break;
			default:
				modifyHeight = height>0?(int)(height*scaleH):height;
				break;}

			if(flag==0){
				// A zero size keeps the view's current value; a negative one is used as given.
				if(width>0) fl_params0.width	= modifyWidth;
				if(height>0) fl_params0.height	= modifyHeight;
				if(width==0 || height==0){
					android.view.ViewGroup.LayoutParams fl_params0_tmp = v.getLayoutParams();
					if(width==0){
						fl_params0.width = fl_params0_tmp.width;
					}
					if(height==0){
						fl_params0.height = fl_params0_tmp.height;
					}
				}
				if(background!=null) setViewBackground(v, background);
				// With gravity -1 the params are never applied, so neither size nor margins
				// change; only the background is set.
				if(gravity!=-1){
					fl_params0.gravity	=gravity;
					fl_params0.leftMargin = (int)(left*scaleW);
					fl_params0.topMargin = (int)(top*scaleH);
					fl_params0.rightMargin = (int)(right*scaleW);
					fl_params0.bottomMargin = (int)(bottom*scaleH);
					v.setLayoutParams(fl_params0);
				}
			}else if(flag==1){
				if(width>0) fl_params1.width	= modifyWidth;
				if(height>0) fl_params1.height	= modifyHeight;
				if(width==0 || height==0){
					android.view.ViewGroup.LayoutParams fl_params0_tmp = v.getLayoutParams();
					if(width==0){
						fl_params1.width = fl_params0_tmp.width;
					}
					if(height==0){
						fl_params1.height = fl_params0_tmp.height;
					}
				}
				if(background!=null) setViewBackground(v, background);
				if(gravity!=-1){
					fl_params1.gravity	=gravity;
					fl_params1.leftMargin = (int)(left*scaleW);
					fl_params1.topMargin = (int)(top*scaleH);
					fl_params1.rightMargin = (int)(right*scaleW);
					fl_params1.bottomMargin = (int)(bottom*scaleH);
					v.setLayoutParams(fl_params1);
				}
			}else if(flag==2){
				if(width>0) fl_params2.width	= modifyWidth;
				if(height>0) fl_params2.height	= modifyHeight;
				if(width==0 || height==0){
					android.view.ViewGroup.LayoutParams fl_params0_tmp = v.getLayoutParams();
					if(width==0){
						fl_params2.width = fl_params0_tmp.width;
					}
					if(height==0){
						fl_params2.height = fl_params0_tmp.height;
					}
				}
				if(background!=null) setViewBackground(v, background);
				// For flags 2 and 3 gravity and margins are not applied.
				v.setLayoutParams(fl_params2);
			}else if(flag==3){
				if(width>0) fl_params3.width	= modifyWidth;
				if(height>0) fl_params3.height	= modifyHeight;
				if(width==0 || height==0){
					android.view.ViewGroup.LayoutParams fl_params0_tmp = v.getLayoutParams();
					if(width==0){
						fl_params3.width = fl_params0_tmp.width;
					}
					if(height==0){
						fl_params3.height = fl_params0_tmp.height;
					}
				}
				if(background!=null) setViewBackground(v, background);
				v.setLayoutParams(fl_params3);
			}
		}
	}

	/**
	 * 設定 view 的 LinearLayout 顯示參數，並加入 layout
	 * @param layout  需要增加view的layout
	 * @param v 需要設定的view
	 * @param drawType 圖檔縮放類別 0:寬依scaleW、高依scaleH 、 1:寬高皆依scaleW 、 2:寬高皆依scaleH
	 * @param backgroundID 圖檔ID 寬或高為0 且 大於 0 時 以圖檔大小設定 View
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @param dWH	{@link defaultWH}
	 *
	 */
	public void ViewAddToLinearLayout(
				LinearLayout layout, View v, int drawType,
				int backgroundID, int width, int height,
				int gravity,int left,int top,int right,int bottom, defaultWH dWH
			){
		// The params are set even when layout is null; the view is added only when layout is
		// non-null.
		v.setLayoutParams(getLinearLayoutParams(drawType,
				backgroundID, width, height,
				gravity,left,top,right,bottom, dWH));
		if(layout!=null)layout.addView(v);
	}

	/**
	 * 設定 view 的 FrameLayout 顯示參數，並加入 layout
	 * @param layout  需要增加view的layout
	 * @param v 需要設定的view
	 * @param drawType 圖檔縮放類別 0:寬依scaleW、高依scaleH 、 1:寬高皆依scaleW 、 2:寬高皆依scaleH
	 * @param backgroundID 圖檔ID 寬或高為0 且 大於 0 時 以圖檔大小設定 View
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @param dWH	{@link defaultWH}
	 *
	 */
	public void ViewAddToFrameLayout(
			FrameLayout layout, View v, int drawType,
			int backgroundID, int width, int height,
			int gravity,int left,int top,int right,int bottom, defaultWH dWH
		){
		v.setLayoutParams(getFrameLayoutParams(drawType,
				backgroundID, width, height, gravity, left, top, right, bottom, dWH));
		if(layout!=null)layout.addView(v);
	}

	/**
	 * 取得 xml 中的 FrameLayout，並可設定背景
	 * @param id  xml id
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @return FrameLayout
	 *
	 */
	public FrameLayout getFrameLayoutFromID(int id, int backgroundID)
	{
		FrameLayout main = activity.findViewById(id);
		// The background is downsampled to the screen's pixel count and tracked for recycling.
		if(backgroundID>0) setViewBackground(main, readBitmapDrawableForWR(backgroundID,true));
		return main;
	}

	/**
	 * 建立LinearLayout
	 * @param v  需要增加view的layout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param orientation 方向設定 true 垂直 , false 水平
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return LinearLayout
	 *
	 */
	public LinearLayout createLinearLayout(FrameLayout v, int backgroundID, boolean orientation,
			int width, int height, int gravity, int left, int top, int right, int bottom){
		LinearLayout layout = createLinearLayout(backgroundID,orientation);
		// backgroundID is also the size source when width or height is 0. dWH applies only when
		// the image id is 0 too.
		ViewAddToFrameLayout(v, layout,0,backgroundID,
				width, height,gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_FPW_FPH
				);
		return layout;
	}

	/**
	 * 建立LinearLayout
	 * @param v  需要增加view的layout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param orientation 方向設定 true 垂直 , false 水平
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return LinearLayout
	 *
	 */
	public LinearLayout createLinearLayout(LinearLayout v, int backgroundID, boolean orientation,
			int width, int height, int gravity, int left, int top, int right, int bottom){
		LinearLayout layout = createLinearLayout(backgroundID,orientation);
		ViewAddToLinearLayout(v, layout,0,backgroundID,
				width, height,gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_FPW_FPH
				);
		return layout;
	}

	/**
	 * 動態產生一個LinearLayout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param orientation 方向設定 true 垂直 , false 水平
	 * @return LinearLayout
	 *
	 */
	public LinearLayout createLinearLayout(int backgroundID, boolean orientation){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(orientation?LinearLayout.VERTICAL:LinearLayout.HORIZONTAL);
		if(backgroundID>0) setViewBackground(layout, readBitmapDrawableForWR(backgroundID,true));
		return layout;
	}

	/**
	 * 建立FrameLayout
	 * @param v  需要增加view的layout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return FrameLayout
	 *
	 */
	public FrameLayout createFrameLayout(FrameLayout v,int backgroundID,
			int width, int height, int gravity, int left, int top, int right, int bottom){
		FrameLayout layout = createFrameLayout(backgroundID);
		ViewAddToFrameLayout(v, layout,0,backgroundID,
				width, height,gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_FPW_FPH
				);
		return layout;
	}

	/**
	 * 建立FrameLayout
	 * @param v  需要增加view的layout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return FrameLayout
	 *
	 */
	public FrameLayout createFrameLayout(LinearLayout v,int backgroundID,
			int width, int height, int gravity, int left, int top, int right, int bottom){
		FrameLayout layout = createFrameLayout(backgroundID);
		ViewAddToLinearLayout(v, layout,0,backgroundID,
				width, height,gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_FPW_FPH
				);
		return layout;
	}

	/**
	 * 動態產生一個 FrameLayout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @return FrameLayout
	 *
	 */
	public FrameLayout createFrameLayout(int backgroundID){
		FrameLayout layout = new FrameLayout(context);
		if(backgroundID>0) setViewBackground(layout, readBitmapDrawableForWR(backgroundID,true));
		return layout;
	}

	/**
	 * 動態產生一個 textView<br/>
	 * @param v  需要增加view的layout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param text 文字
	 * @param textSize 字體大小
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param color 顏色
	 * @param textStyle 字體樣式 (Typeface.NORMAL , Typeface.BOLD , Typeface.ITALIC , Typeface.BOLD_ITALIC)
	 * @param textGravity 文字對齊方向 (0 表示不設定)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return TextView
	 */
	public TextView createTextView(FrameLayout v, int backgroundID, String text,int textSize,
			int width, int height, int color, int textStyle, int textGravity,
			int gravity, int left, int top, int right, int bottom ){
		// The style is set after createTextView because setTextView always applies DEFAULT_BOLD,
		// which would otherwise replace it.
		TextView tv = createTextView(backgroundID, text, textSize, width, height, color, textGravity);
		tv.setTypeface(Typeface.defaultFromStyle(textStyle));
		ViewAddToFrameLayout(v, tv, 0, backgroundID, width, height,
				gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH
			);
		return tv;
	}

	/**
	 * 動態產生一個 textView
	 * @param v  需要增加view的layout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param text 文字
	 * @param textSize 字體大小
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param color 顏色
	 * @param typeface 字型
	 * @param textGravity 文字對齊方向 (0 表示不設定)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return TextView
	 */
	public TextView createTextView(FrameLayout v, int backgroundID, String text,int textSize,
			int width, int height, int color, Typeface typeface, int textGravity,
			int gravity, int left, int top, int right, int bottom ){
		TextView tv = createTextView(backgroundID, text, textSize, width, height,
				color, textGravity);
		// Set after creation for the same reason: setTextView forces bold.
		tv.setTypeface(typeface);
		ViewAddToFrameLayout(v, tv, 0, backgroundID, width, height,
				gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH
			);
		return tv;
	}

	/**
	 * 動態產生一個 textView
	 * @param v  需要增加view的layout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param text 文字
	 * @param textSize 字體大小
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param color 顏色
	 * @param textGravity 文字對齊方向 (0 表示不設定)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return TextView
	 */
	public TextView createTextView(FrameLayout v, int backgroundID, String text,int textSize,
			int width, int height, int color, int textGravity,
			int gravity, int left, int top, int right, int bottom ){
		TextView tv = createTextView(backgroundID, text, textSize, width, height,
				color, textGravity);
		ViewAddToFrameLayout(v, tv, 0, backgroundID, width, height,
				gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH
			);
		return tv;
	}

	/**
	 * 動態產生一個 textView
	 * @param v  需要增加view的layout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param text 文字
	 * @param textSize 字體大小
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param color 顏色
	 * @param textGravity 文字對齊方向 (0 表示不設定)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return TextView
	 */
	public TextView createTextView(LinearLayout v, int backgroundID, String text,int textSize,
			int width, int height, int color, int textGravity,
			int gravity, int left, int top, int right, int bottom ){
		TextView tv = createTextView(backgroundID, text, textSize, width, height,
				color, textGravity);
		ViewAddToLinearLayout(v, tv, 0, backgroundID, width, height,
				gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH
			);
		return tv;
	}

	/**
	 * 動態產生一個 textView
	 * @param v  需要增加view的layout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param text 文字
	 * @param textSize 字體大小
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param color 顏色
	 * @param textStyle 字體樣式 (Typeface.NORMAL , Typeface.BOLD , Typeface.ITALIC , Typeface.BOLD_ITALIC)
	 * @param textGravity 文字對齊方向 (0 表示不設定)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return TextView
	 */
	public TextView createTextView(LinearLayout v, int backgroundID, String text,int textSize,
			int width, int height, int color, int textStyle, int textGravity,
			int gravity, int left, int top, int right, int bottom ){
		TextView tv = createTextView(backgroundID, text, textSize, width, height,
				color, textGravity);
		tv.setTypeface(Typeface.defaultFromStyle(textStyle));
		ViewAddToLinearLayout(v, tv, 0, backgroundID, width, height,
				gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH
			);
		return tv;
	}

	/**
	 * 動態產生一個 textView<br/>
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param text 文字
	 * @param textSize 字體大小
	 * @param width 未使用
	 * @param height 未使用
	 * @param color 顏色
	 * @param textGravity 文字對齊方向 (0 表示不設定)
	 * @return TextView
	 *
	 */
	public TextView createTextView(int backgroundID, String text,int textSize,
			int width, int height, int color,int textGravity){
		// width and height are applied later by the caller's ViewAdd* call, not here.
		TextView tv = new TextView(context);
		setTextView(tv, text, textSize, color);
		if(textGravity!=0) tv.setGravity(textGravity);
		if(backgroundID>0) setViewBackground(tv, readBitmapDrawableForWR(backgroundID,true));
		return tv;
	}

	/**
	 * 動態產生一個 AutoCompleteTextView
	 * @param v 需要增加view的layout
	 * @param adapter {@link MyAutoCompleteAdapter}
	 * @param threshold 多少文字進行搜 ex: 1 代表"我你他ㄧ"就會下拉出提示
	 * @param backgroundID 圖檔ID 寬或高為0 且 大於 0 時 以圖檔大小設定 View
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return AutoCompleteTextView
	 *
	 */
	public AutoCompleteTextView createAutoCompleteTextView(FrameLayout v, MyAutoCompleteAdapter adapter, int threshold,
			int backgroundID, int width, int height, int gravity, int left, int top, int right, int bottom){
		AutoCompleteTextView atv = createAutoCompleteTextView(adapter, threshold);
		ViewAddToFrameLayout(v, atv, 0, backgroundID, width, height,
				gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH
			);
		return atv;
	}

	/**
	 * 動態產生一個 AutoCompleteTextView
	 * @param v 需要增加view的layout
	 * @param adapter {@link MyAutoCompleteAdapter}
	 * @param threshold 多少文字進行搜 ex: 1 代表"我你他ㄧ"就會下拉出提示
	 * @param backgroundID 圖檔ID 寬或高為0 且 大於 0 時 以圖檔大小設定 View
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return AutoCompleteTextView
	 *
	 */
	public AutoCompleteTextView createAutoCompleteTextView(LinearLayout v, MyAutoCompleteAdapter adapter, int threshold,
			int backgroundID,int width, int height, int gravity, int left, int top, int right, int bottom){
		AutoCompleteTextView atv = createAutoCompleteTextView(adapter, threshold);
		ViewAddToLinearLayout(v, atv, 0, backgroundID, width, height,
				gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH
			);
		return atv;
	}

	/**
	 * 動態產生一個 AutoCompleteTextView
	 * @param adapter {@link MyAutoCompleteAdapter}
	 * @param threshold 多少文字進行搜 ex: 1 代表"我你他ㄧ"就會下拉出提示
	 * @return AutoCompleteTextView
	 *
	 */
	public AutoCompleteTextView createAutoCompleteTextView(MyAutoCompleteAdapter adapter, int threshold){
		AutoCompleteTextView atv = new AutoCompleteTextView(context);
		// AutoCompleteTextView treats values below 1 as 1.
		atv.setThreshold(threshold);
		if(adapter!=null)atv.setAdapter(adapter);
		return atv;
	}

	/**
	 * 動態產生一個 EditText
	 * @param v  需要增加view的layout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param text 輸入文字
	 * @param hintStringID Hint屬性字串ID
	 * @param hintString Hint屬性字串
	 * @param textSize 字體大小
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @param padding_left	依照螢幕像素比例調整
	 * @param padding_right	依照螢幕像素比例調整
	 * @param isPasswd 輸入是否為密碼狀態
	 * @param editorInfo IME 選項 (大於 0 時設定)
	 * @param onEditorActionListener 監控輸入事件
	 * @return EditText
	 *
	 */
	public EditText createEditText(FrameLayout v, int backgroundID, String text, int hintStringID, String hintString,int textSize,
			int width, int height, int gravity, int left, int top, int right, int bottom,
			int padding_left, int padding_right, boolean isPasswd, int editorInfo
			, TextView.OnEditorActionListener onEditorActionListener){
		EditText et = createEditText(backgroundID, text, hintStringID, hintString, textSize, padding_left, padding_right, isPasswd, editorInfo, onEditorActionListener);
		ViewAddToFrameLayout(v, et, 0, backgroundID, width, height,
				gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH
			);
		return et;
	}

	/**
	 * 動態產生一個 EditText
	 * @param v  需要增加view的layout
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param text 輸入文字
	 * @param hintStringID Hint屬性字串ID
	 * @param hintString Hint屬性字串
	 * @param textSize 字體大小
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @param padding_left	依照螢幕像素比例調整
	 * @param padding_right	依照螢幕像素比例調整
	 * @param isPasswd 輸入是否為密碼狀態
	 * @param editorInfo IME 選項 (大於 0 時設定)
	 * @param onEditorActionListener 監控輸入事件
	 * @return EditText
	 *
	 */
	public EditText createEditText(LinearLayout v, int backgroundID, String text, int hintStringID, String hintString,int textSize,
			int width, int height, int gravity, int left, int top, int right, int bottom,
			int padding_left, int padding_right, boolean isPasswd, int editorInfo
			, TextView.OnEditorActionListener onEditorActionListener){
		EditText et = createEditText(backgroundID, text, hintStringID, hintString, textSize, padding_left, padding_right, isPasswd, editorInfo, onEditorActionListener);
		ViewAddToLinearLayout(v, et, 0, backgroundID, width, height,
				gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH
			);
		return et;
	}

	/**
	 * 動態產生一個 EditText
	 * @param backgroundID 圖檔ID 大於 0 時 直接設定 View 的背景
	 * @param text 輸入文字
	 * @param hintStringID Hint屬性字串ID
	 * @param hintString Hint屬性字串
	 * @param textSize 字體大小
	 * @param padding_left	依照螢幕像素比例調整
	 * @param padding_right	依照螢幕像素比例調整
	 * @param isPasswd 輸入是否為密碼狀態
	 * @param editorInfo IME 選項 (大於 0 時設定)
	 * @param onEditorActionListener 監控輸入事件
	 * @return EditText
	 *
	 */
	public EditText createEditText(int backgroundID, String text, int hintStringID, String hintString, int textSize,
			int padding_left, int padding_right, boolean isPasswd, int editorInfo
			, TextView.OnEditorActionListener onEditorActionListener){
		EditText et = new EditText(context);
		et.setText(text);
		// The size is multiplied by scaleFont and truncated to int before being used as sp.
		et.setTextSize((int) (textSize * scaleFont));
		et.setSingleLine(true); // 設定單行
		if(hintStringID>0) et.setHint(hintStringID);
		// hintString must not be null. It is set after hintStringID, so a non-empty string wins
		// over the resource.
		if(!hintString.equals("")) et.setHint(hintString);
		if(isPasswd) et.setTransformationMethod(PasswordTransformationMethod.getInstance());
		if (backgroundID > 0) setViewBackground(et, readBitmapDrawableForWR(backgroundID,true));
		// Only horizontal padding is set, scaled by scaleW; top and bottom padding become 0.
		if (padding_left > 0 || padding_right > 0) et.setPadding((int) (padding_left * scaleW), 0, (int) (padding_right * scaleW), 0);
		if (editorInfo > 0) et.setImeOptions(editorInfo); // IMEOption
		if (onEditorActionListener != null) et.setOnEditorActionListener(onEditorActionListener); // 監控ImeOptions
		return et;
	}

	/**
	 * 動態產生一個 imageview，大小依圖檔決定
	 * @param v  需要增加view的layout
	 * @param drawType 圖檔縮放類別 0:寬依scaleW、高依scaleH 、 1:寬高皆依scaleW 、 2:寬高皆依scaleH
	 * @param background_drawable_id 圖檔ID ( 0表示不使用 )
	 * @param click_selector_drawable_id 按下時的圖檔ID ( 0表示不使用 )
	 * @param src_drawable_id touchType = 2 的第二種狀態 一般圖檔
	 * @param dst_drawable_id touchType = 2 的第二種狀態 按下圖檔
	 * @param touchType 觸控方式 0:無事件 1:4方向(tab) 2:switch
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @param click 監控按鍵事件
	 * @return imageview
	 *
	 */
	public ImageView createImageView(FrameLayout v, int drawType,
			int background_drawable_id,int click_selector_drawable_id,
			int src_drawable_id, int dst_drawable_id,
			int touchType, int gravity, int left, int top, int right, int bottom, View.OnClickListener click){
		// Passes 0 for both sizes, so the size always comes from the background image scaled by
		// drawType. With no image it is MATCH_PARENT both ways.
		ImageView iv = createImageView(background_drawable_id, click_selector_drawable_id, src_drawable_id, dst_drawable_id, touchType, click);
		ViewAddToFrameLayout(v, iv, drawType, background_drawable_id,
				0, 0,
				gravity,left,top,right,bottom,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		return iv;
	}

	/**
	 * 動態產生一個 imageview，大小依圖檔決定
	 * @param v  需要增加view的layout
	 * @param drawType 圖檔縮放類別 0:寬依scaleW、高依scaleH 、 1:寬高皆依scaleW 、 2:寬高皆依scaleH
	 * @param background_drawable_id 圖檔ID ( 0表示不使用 )
	 * @param click_selector_drawable_id 按下時的圖檔ID ( 0表示不使用 )
	 * @param src_drawable_id touchType = 2 的第二種狀態 一般圖檔
	 * @param dst_drawable_id touchType = 2 的第二種狀態 按下圖檔
	 * @param touchType 觸控方式 0:無事件 1:4方向(tab) 2:switch
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @param click 監控按鍵事件
	 * @return imageview
	 *
	 */
	public ImageView createImageView(LinearLayout v, int drawType,
			int background_drawable_id,int click_selector_drawable_id,
			int src_drawable_id, int dst_drawable_id,
			int touchType, int gravity, int left, int top, int right, int bottom, View.OnClickListener click){
		ImageView iv = createImageView(background_drawable_id, click_selector_drawable_id, src_drawable_id, dst_drawable_id, touchType, click);
		ViewAddToLinearLayout(v, iv, drawType, background_drawable_id,
				0, 0,
				gravity,left,top,right,bottom,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		return iv;
	}

	/**
	 * 動態產生一個 imageview
	 * @param background_drawable_id 圖檔ID ( 0表示不使用 )
	 * @param click_selector_drawable_id 按下時的圖檔ID ( 0表示不使用 )
	 * @param src_drawable_id touchType = 2 的第二種狀態 一般圖檔
	 * @param dst_drawable_id touchType = 2 的第二種狀態 按下圖檔
	 * @param touchType 觸控方式 0:無事件 1:4方向(tab) 2:switch
	 * @param click 監控按鍵事件
	 * @return imageview
	 *
	 */
	public ImageView createImageView(int background_drawable_id,int click_selector_drawable_id,
			int src_drawable_id, int dst_drawable_id,
			int touchType, View.OnClickListener click){
		ImageView iv = new ImageView(context);
		if(background_drawable_id>0)setViewBackground(iv,
				readBitmapDrawableForWR(background_drawable_id,true));
		// A click listener and a touch listener can both be installed because imageTouch.onTouch
		// returns false, which lets the click through.
		if(click!=null)iv.setOnClickListener(click);
		// Press handling exists only when a pressed image is given. src and dst ids matter only
		// for touchType 2.
		if(click_selector_drawable_id>0){
			imageTouch pListener = new imageTouch(iv);
			pListener.setSelectorID(background_drawable_id, click_selector_drawable_id);
			if(touchType>=1){
				pListener.setTouchType(touchType);
				if(touchType==2){
					pListener.setNewSrcID(src_drawable_id, dst_drawable_id);
				}
			}
			iv.setOnTouchListener(pListener);

		}
		return iv;
	}

	/**
	 *
	 * @param selectorRseID	依 position 套用的背景ID 0:最上、1:中間、2:最下、3:只有一筆
	 */
	public ListView createListView(FrameLayout v, ScrollView sv, View footer, int mode, BaseAdapter adapter, int width, int height,int solidColor,
			int[] selectorRseID,int selectorType,int realCount,
			int gravity, int left, int top, int right, int bottom, AdapterView.OnItemClickListener itemClick, AbsListView.OnScrollListener onscroll){
		ListView lv = createListView(sv, footer, mode, adapter, solidColor, selectorRseID, null, selectorType, realCount, itemClick, onscroll);
		// The image id passed is 0, so width or height 0 falls back to MATCH_PARENT for both.
		ViewAddToFrameLayout(v, lv, 0, 0,
				width, height, gravity,left,top,right,bottom,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		return lv;
	}

	/**
	 *
	 * @param selectorRseID	依 position 套用的背景ID 0:最上、1:中間、2:最下、3:只有一筆
	 */
	public ListView createListView(LinearLayout v,ScrollView sv, View footer, int mode, BaseAdapter adapter, int width, int height,int solidColor,
			int[] selectorRseID,int selectorType,int realCount,
			int gravity, int left, int top, int right, int bottom, AdapterView.OnItemClickListener itemClick, AbsListView.OnScrollListener onscroll){
		ListView lv = createListView(sv, footer, mode, adapter, solidColor, selectorRseID, null, selectorType, realCount, itemClick, onscroll);
		ViewAddToLinearLayout(v, lv, 0, 0,
				width, height, gravity,left,top,right,bottom,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		return lv;
	}

	/**
	 *
	 * @param selectorRseID	依 position 套用的背景ID 0:最上、1:中間、2:最下、3:只有一筆
	 * @param selectorDrawable 依 position 套用的背景 0:最上、1:中間、2:最下、3:只有一筆
	 */
	public ListView createListView(LinearLayout v,ScrollView sv, View footer, int mode, BaseAdapter adapter, int width, int height,int solidColor,
			int[] selectorRseID, Drawable[] selectorDrawable,int selectorType,int realCount,
			int gravity, int left, int top, int right, int bottom, AdapterView.OnItemClickListener itemClick, AbsListView.OnScrollListener onscroll){
		ListView lv = createListView(sv, footer, mode, adapter, solidColor, selectorRseID, selectorDrawable, selectorType, realCount, itemClick, onscroll);
		ViewAddToLinearLayout(v, lv, 0, 0,
				width, height, gravity,left,top,right,bottom,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		return lv;
	}

	/**
	 *
	 * @param selectorRseID	依 position 套用的背景ID 0:最上、1:中間、2:最下、3:只有一筆
	 * @param selectorDrawable 依 position 套用的背景 0:最上、1:中間、2:最下、3:只有一筆
	 * @param selectorType 位元旗標 0x01:selector 畫在前景，0x02:依 position 自訂背景
	 */
	public ListView createListView(ScrollView sv,View footer, int mode, BaseAdapter adapter, int solidColor,
			int[] selectorRseID, Drawable[] selectorDrawable,int selectorType,int realCount,
			AdapterView.OnItemClickListener itemClick, AbsListView.OnScrollListener onscroll){
		// selectorType bit 0x01 draws the selector above the rows. Bit 0x02 replaces the selector
		// with per-row backgrounds from selectorRseID, which then needs at least four entries,
		// indexed by getPositionBackground.
		CustomListView lv = new CustomListView(context);
		lv.setBackgroundColor(Color.TRANSPARENT);
		lv.setCacheColorHint(Color.TRANSPARENT); // 設定colorCache透明
		lv.setDivider(null);// 移除底下的橫線
		lv.setChoiceMode(mode);
		lv.setDrawSelectorOnTop((selectorType&0x01)!=0);
		// Rows at or after realCount get no press background; -1 covers every row.
		lv.setRealCount(realCount);
		// On older platforms a footer must be added before setAdapter, or addFooterView throws.
		if (footer != null)
			lv.addFooterView(footer);
		lv.setAdapter(adapter);// 設定Adapter
		if(selectorRseID!=null){
			if((selectorType&0x02)==0){
				// Without bit 0x02 only selectorRseID[0] is used, as the normal list selector.
				lv.setSelector(selectorRseID[0]);
			}else{
				lv.setSelector(android.R.color.transparent); //需要將背景透明，因為不設定透明色彩會擋住自訂的列表Selector
				lv.setSelectorID(selectorRseID);
			}
		}else if(selectorDrawable!=null){
			// The drawables take effect only when no resource ids were given.
			lv.setSelectorDrawable(selectorDrawable);
		}else{
			lv.setSelector(android.R.color.transparent);
		}
		// Lets the list stop an enclosing ScrollView from taking its drags.
		if(sv!=null) lv.setScrollView(sv);
		if(solidColor!=0) lv.setSolidColor(solidColor);
		if (itemClick != null)
			lv.setOnItemClickListener(itemClick); // 設定點選後
		if (onscroll != null)
			lv.setOnScrollListener(onscroll); // 滾輪被ListView滾動
		return lv;
	}

	/**
	 * Classifies a row for its background: 0 for first, 1 for middle, 2 for last, 3 for the only
	 * row. count 1 gives 3 for position 0; count 3 gives 0, 1, 2.
	 */
	public static int getPositionBackground(int position,int count){
		int id;
		int total_count = (count-1);
		if(position==0){
			id = ((position==total_count)?3:0); //0:上 ，1:中 ，2:下 ，3:只有一個
		}else{
			id = ((position==total_count)?2:1); //0:上 ，1:中 ，2:下 ，3:只有一個
		}
		return id;
	}


	/**
	 * 動態產生一個 scrollView
	 * @param v  需要增加view的layout
	 * @param background_drawable_id 圖檔ID ( 0表示不使用 )
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return scrollview
	 */
	public ScrollView createScrollView(LinearLayout v, int background_drawable_id,
			int width, int height, int gravity, int left, int top, int right, int bottom){
		ScrollView sv = createScrollView();
		ViewAddToLinearLayout(v, sv,0,background_drawable_id,
				width, height, gravity,left,top,right,bottom,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		return sv;
	}

	/**
	 * 動態產生一個 scrollView
	 * @param v  需要增加view的layout
	 * @param background_drawable_id 圖檔ID ( 0表示不使用 )
	 * @param width 寬 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param height 高 大於0:依照螢幕像素比例調整 、 小於0:更改為該值 (e.g. -1:FILL_PARENT , -2:WRAP_CONTENT)
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 * @return scrollview
	 */
	public ScrollView createScrollView(FrameLayout v, int background_drawable_id,
			int width, int height, int gravity, int left, int top, int right, int bottom){
		ScrollView sv = createScrollView();
		ViewAddToFrameLayout(v, sv,0,background_drawable_id,
				width, height, gravity,left,top,right,bottom,Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		return sv;
	}

	/**
	 * scrollView
	 * @return ScrollView
	 */
	public ScrollView createScrollView(){
		ScrollView sv = new ScrollView(context);
		// Stretches the content to at least the viewport height.
		sv.setFillViewport(true);
		sv.setFocusable(true);
		return sv;
	}

	/**
	 * linearLayout for scrollView
	 * @param v 要加入的 ScrollView
	 * @param orientation LinearLayout 方向
	 * @return LinearLayout
	 */
	public LinearLayout createLinearLayoutForSV(ScrollView v, int orientation){
		LinearLayout layout = new LinearLayout(context);
		// ScrollView is a FrameLayout, so its child needs FrameLayout params.
		FrameLayout.LayoutParams ll_params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(ll_params);
		layout.setOrientation(orientation);
		if(v!=null) v.addView(layout);
		return layout;
	}

	/**
	 * linearLayout for scrollView (垂直)
	 * @param v 要加入的 ScrollView
	 * @return LinearLayout
	 */
	public LinearLayout createLinearLayoutForSV(ScrollView v){
		return createLinearLayoutForSV(v, LinearLayout.VERTICAL);
	}

	public FrameLayout createFrameLayoutForSVLL(LinearLayout v, int resID,
			int width, int height, int gravity, int left, int top, int right, int bottom, View.OnTouchListener onTouch, View.OnClickListener onClick){
		FrameLayout flayout = new FrameLayout(context);
		flayout.setLayoutParams(Velbetor_UI.this.getLinearLayoutParams(0, resID,
				width, height, gravity, left, top, right, bottom, defaultWH.DEFAULT_FPW_FPH));
		// Decoded at full resolution, unlike the other backgrounds built here. resID also sizes
		// the layout when width or height is 0.
		if(resID>0) setViewBackground(flayout, readBitmapDrawableForWR(resID,false));
		if(v!=null)v.addView(flayout);
		if(onTouch!=null)flayout.setOnTouchListener(onTouch);
		if(onClick!=null)flayout.setOnClickListener(onClick);
		return flayout;
	}


	/**
	 * Checkbox
	 * @param resID_on 未勾選時的背景ID
	 * @param resID_off 勾選時的背景ID
	 * @param isCheck  選中狀態
	 * @param isClickable 可否點選
	 * @param isFocusable 可否focus
	 * @param width 寬
	 * @param height 高
	 */
	public CheckBox createCheckBox(FrameLayout v, int resID_on, int resID_off, boolean isCheck, boolean isClickable, boolean isFocusable,
			int width, int height, int gravity, int left, int top, int right, int bottom, View.OnClickListener onclick)
	{
		CheckBox cb = createCheckBox(resID_on, resID_off, isCheck, isClickable, isFocusable, onclick);
		// The size comes from resID_on when width or height is 0.
		ViewAddToFrameLayout(v, cb, 0, resID_on, width, height,
				gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH
			);
		return cb;
	}

	/**
	 * Checkbox
	 * @param resID_on 未勾選時的背景ID
	 * @param resID_off 勾選時的背景ID
	 * @param isCheck  選中狀態
	 * @param isClickable 可否點選
	 * @param isFocusable 可否focus
	 * @param width 寬
	 * @param height 高
	 */
	public CheckBox createCheckBox(LinearLayout v, int resID_on, int resID_off, boolean isCheck, boolean isClickable, boolean isFocusable,
			int width, int height, int gravity, int left, int top, int right, int bottom, View.OnClickListener onclick)
	{
		CheckBox cb = createCheckBox(resID_on, resID_off, isCheck, isClickable, isFocusable, onclick);
		ViewAddToLinearLayout(v, cb, 0, resID_on, width, height,
				gravity,left,top,right,bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH
			);
		return cb;
	}


	/**
	 * Checkbox
	 * @param resID_on 未勾選時的背景ID
	 * @param resID_off 勾選時的背景ID
	 * @param isCheck  選中狀態
	 * @param isClickable 可否點選
	 * @param isFocusable 可否focus
	 */
	public CheckBox createCheckBox(int resID_on, int resID_off, boolean isCheck, boolean isClickable, boolean isFocusable, View.OnClickListener onclick)
	{
		CheckBox cb = new CheckBox(context);
		cb.setChecked(isCheck);
		cb.setClickable(isClickable);
		cb.setFocusable(isFocusable);
		// The box graphic is hidden and the state images are drawn as the background instead.
		cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));//隱藏checkbox本身，將layout_background再加一層用
		// resID_on is shown while unchecked and resID_off while checked, as the javadoc says. -1
		// means no image for that state.
		setViewBackground(cb, Velbetor_UI.this.setCheckboxDrawable(resID_on,resID_off));  // 設定狀態和對應的圖檔
		if(onclick!=null)cb.setOnClickListener(onclick);
		return cb;
	}

	public SeekBar createSeekBar(FrameLayout v, int progressBar_initValue, int progressBar_maxValue, int progressDrawableID, int thumbDrawableID,int width, int height,
			int gravity, int left, int top, int right, int bottom,
			SeekBar.OnSeekBarChangeListener OnSeekBarChangeListener
			){
		SeekBar sb = createSeekBar(progressBar_initValue, progressBar_maxValue, progressDrawableID, thumbDrawableID, OnSeekBarChangeListener);
		ViewAddToFrameLayout(v, sb, 0, 0, width, height,
			gravity,left,top,right,bottom,
			Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
		return sb;
	}

	public SeekBar createSeekBar(LinearLayout v, int progressBar_initValue, int progressBar_maxValue, int progressDrawableID, int thumbDrawableID,int width, int height,
			int gravity, int left, int top, int right, int bottom,
			SeekBar.OnSeekBarChangeListener OnSeekBarChangeListener
			){
		SeekBar sb = createSeekBar(progressBar_initValue, progressBar_maxValue, progressDrawableID, thumbDrawableID, OnSeekBarChangeListener);
		ViewAddToLinearLayout(v, sb, 0, 0, width, height,
			gravity,left,top,right,bottom,
			Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
		return sb;
	}

	public SeekBar createSeekBar(int progressBar_initValue, int progressBar_maxValue, int progressDrawableID, int thumbDrawableID,
			SeekBar.OnSeekBarChangeListener OnSeekBarChangeListener
			){
		SeekBar sb = new SeekBar(context);
		// Negative values keep the SeekBar defaults. Max is set before progress because progress
		// is clamped to the current max, 100 by default.
		if(progressBar_maxValue>=0)sb.setMax(progressBar_maxValue);
		if(progressBar_initValue>=0)sb.setProgress(progressBar_initValue);
		if(progressDrawableID>0) sb.setProgressDrawable(context.getResources().getDrawable(progressDrawableID));
		if(thumbDrawableID>0) sb.setThumb(context.getResources().getDrawable(thumbDrawableID));
		if(OnSeekBarChangeListener!=null)sb.setOnSeekBarChangeListener(OnSeekBarChangeListener);
		return sb;
	}

	public GridView createGridView(FrameLayout v, int numColumns, int width, int height,
			int gravity, int left, int top, int right, int bottom,
			AdapterView.OnItemClickListener itemClick)
	{
		GridView gv = createGridView(numColumns, itemClick);
        ViewAddToFrameLayout(v, gv, 0, 0, width, height,
			gravity,left,top,right,bottom,
			Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		return gv;
	}

	public GridView createGridView(LinearLayout v, int numColumns, int width, int height,
			int gravity, int left, int top, int right, int bottom,
			AdapterView.OnItemClickListener itemClick)
	{
		GridView gv = createGridView(numColumns, itemClick);
		ViewAddToLinearLayout(v, gv, 0, 0, width, height,
			gravity,left,top,right,bottom,
			Velbetor_UI.defaultWH.DEFAULT_FPW_FPH);
		return gv;
	}

	/**
	 * itemClick may be null, which leaves the items without a click listener.
	 */
	public GridView createGridView(int numColumns, AdapterView.OnItemClickListener itemClick)
	{
		GridView gv = new GridView(context);
		gv.setNumColumns(numColumns);
		gv.setOnItemClickListener(itemClick);
		gv.setCacheColorHint(Color.TRANSPARENT); //關掉原始default背景顏色
		gv.setSelector(android.R.color.transparent);
		return gv;
	}

	/**
	 *
	 * @param position 預設選取項目
	 * @param data String[]
	 * @param itemID spinner_item id
	 * @param gravity 顯示位置
	 */
	public Spinner createSpinner(FrameLayout v, int width, int height,
			int position,
			String[] data, int itemID,int gravity,int left,int top,int right,int bottom,
			AdapterView.OnItemSelectedListener itemSelected
			)
	{
		Spinner spinner = createSpinner(position, data, itemID, itemSelected);
        ViewAddToFrameLayout(v, spinner, 0, 0,
                width, height, gravity, left, top, right, bottom,
                Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
		return spinner;
	}

	/**
	 *
	 * @param position 預設選取項目
	 * @param data String[]
	 * @param itemID spinner_item id
	 * @param gravity 顯示位置
	 */
	public Spinner createSpinner(LinearLayout v, int width, int height,
			int position,
			String[] data, int itemID,int gravity,int left,int top,int right,int bottom,
			AdapterView.OnItemSelectedListener itemSelected
			)
	{
		Spinner spinner = createSpinner(position, data, itemID, itemSelected);
        ViewAddToLinearLayout(v, spinner, 0, 0,
                width, height, gravity, left, top, right, bottom,
                Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
		return spinner;
	}

	/**
	 *
	 * @param position 預設選取項目
	 * @param data String[]
	 * @param itemID spinner_item id
	 * @return Spinner
	 */
	public Spinner createSpinner(int position, String[] data, int itemID,
			AdapterView.OnItemSelectedListener itemSelected
			)
	{
		Spinner spinner = new Spinner(context);
		// An itemID of 0 or below uses the platform spinner item layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				itemID<=0?android.R.layout.simple_spinner_item:itemID, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(itemSelected);
		// position must be a valid index into data.
		spinner.setSelection(position);
        return spinner;
	}

	/**
	 * 動態加入 Button Layout
	 * @param drawType 圖檔縮放類別 0:寬依scaleW、高依scaleH 、 1:寬高皆依scaleW 、 2:寬高皆依scaleH
	 * @param width 底板顯示寬
	 * @param height 底板顯示高
	 * @param string 顯示文字
	 * @param size 顯示文字SIZE
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 */
	public Button createButton(FrameLayout v, int drawType, int background_drawable_id,int selector_drawable_id,
			int width, int height,
			String string, float size, int gravity, int left, int top, int right, int bottom,
			View.OnClickListener onclick
		)
	{
		Button bt = createButton(background_drawable_id, selector_drawable_id, string, size, onclick);
		ViewAddToFrameLayout(v, bt, drawType, background_drawable_id,
				width, height, gravity, left, top, right, bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
		return bt;
	}

	/**
	 * 動態加入 Button Layout
	 * @param drawType 圖檔縮放類別 0:寬依scaleW、高依scaleH 、 1:寬高皆依scaleW 、 2:寬高皆依scaleH
	 * @param width 底板顯示寬
	 * @param height 底板顯示高
	 * @param string 顯示文字
	 * @param size 顯示文字SIZE
	 * @param gravity 對齊方式
	 * @param left	左邊距 (依照螢幕比例調整)
	 * @param top	上邊距 (依照螢幕比例調整)
	 * @param right	右邊距 (依照螢幕比例調整)
	 * @param bottom	下邊距 (依照螢幕比例調整)
	 */
	public Button createButton(LinearLayout v, int drawType, int background_drawable_id,int selector_drawable_id,
			int width, int height,
			String string, float size, int gravity, int left, int top, int right, int bottom,
			View.OnClickListener onclick
		)
	{
		Button bt = createButton(background_drawable_id, selector_drawable_id, string, size, onclick);
		ViewAddToLinearLayout(v, bt, drawType, background_drawable_id,
				width, height, gravity, left, top, right, bottom,
				Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
		return bt;
	}

	/**
	 * 動態加入 Button
	 * @param string 顯示文字
	 * @param size 顯示文字SIZE
	 */
	public Button createButton(String string, float size, View.OnClickListener onclick){
		Button bt;
		bt = new Button(context);
		bt.setText(string);
		bt.setOnClickListener(onclick);
		if(size>0)bt.setTextSize((float)(size*scaleFont));
		bt.setTypeface(Typeface.DEFAULT_BOLD);
		return bt;
	}

	/**
	 * 動態加入 Button
	 * @param background_drawable_id 一般狀態圖檔ID
	 * @param selector_drawable_id 另一狀態圖檔ID
	 * @param string 顯示文字
	 * @param size 顯示文字SIZE
	 */
	public Button createButton(int background_drawable_id,int selector_drawable_id,
			String string, float size, View.OnClickListener onclick){
		Button bt;
		bt = new Button(context);

		bt.setText(string);
		bt.setOnClickListener(onclick);
		if(size>0)bt.setTextSize((float)(size*scaleFont));
		bt.setTypeface(Typeface.DEFAULT_BOLD);

		// The state background is set only when both ids are positive; otherwise the platform
		// button background stays.
		if(background_drawable_id>0 && selector_drawable_id>0){
			setViewBackground(bt,setButtonDrawable(background_drawable_id,selector_drawable_id));
		}

		return bt;
	}

	/**
	 * 動態加入 PopupWindow
	 * @param main_layout 主類別佈局物件
	 * @param width 寬 依照螢幕比例 scale
	 * @param height 高 依照螢幕比例 scale
	 * @param view PopwindowLayout
	 * @return PopupWindow
	 */
	public PopupWindow createPopupWindow(View main_layout, int width, int height, View view)
	{
		// width and height are in reference pixels. The window is shown centered at once and takes
		// focus.
		PopupWindow win = new PopupWindow(context);
		win.setContentView(view);
		win.setWidth((int)(width*scaleW));
		win.setHeight((int)(height*scaleH));
		win.setFocusable(true);
		win.showAtLocation(main_layout,Gravity.CENTER, 0, 0);
		return win;
	}

	/**
	 * 動態加入 AlertDialog Window
	 * @param backgroundId 背景圖片ID , 大於 0 時以圖片大小為視窗大小
	 * @param width 寬 (與高皆不為0時使用)
	 * @param height 高 (與寬皆不為0時使用)
	 * @param gravity 位置
	 * @param windowAnimations 視窗特效
	 * @param wantDisplay 欲顯示的View layout
	 *
	 */
	public AlertDialog createAlertDialog(int backgroundId, int width, int height, int gravity, int windowAnimations, View wantDisplay)
	{
		AlertDialog dlg = new AlertDialog.Builder(context).create();
		// Shown first, so the size and content view set afterwards replace what AlertDialog
		// installs when it is shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// -1 sets every bit of the mask, which leaves fullscreen and keep-screen-on enabled.
		window.setFlags(
                -1,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );
		if(backgroundId>0){ //以圖片為主
			// With a background image the window takes the image's scaled size, and width and
			// height are ignored.
			BitmapFactory.Options opts = getImageWH(backgroundId, true);
			window.setLayout(opts.outWidth, opts.outHeight);
			window.setBackgroundDrawable(readBitmapDrawableForWR(backgroundId));
		}else if(width==0 || height==0){ //以視窗為主,當視窗的寬高為0時，則自動調整為內建的寬高設定
			window.setLayout( ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}else{
			// Here width and height are real pixels, not scaled.
			window.setLayout( width, height);
		}

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = gravity;
		if(windowAnimations>0) wl.windowAnimations = windowAnimations;
		window.setAttributes(wl);
		window.setContentView(wantDisplay);
		return dlg;
	}

	/**
	 * 動態加入 Dialog Window
	 * @param wantDisplay 欲顯示的View layout
	 * @param title_str Dialog Title名稱
	 * @param needTitle 是否需要TITLE
	 * @param lock_goBackKey 是否鎖定手機的返回與搜尋按鍵事件
	 * @param backgroundId 背景圖片ID , 大於 0 時以圖片大小為視窗大小
	 * @param width 寬 (與高皆不為0時使用)
	 * @param height 高 (與寬皆不為0時使用)
	 * @param gravity 位置
	 * @param windowAnimations 視窗特效
	 *
	 */
	public Dialog createDialog(View wantDisplay, String title_str, boolean needTitle, boolean lock_goBackKey,
			int backgroundId, int width, int height, int gravity, int windowAnimations)
	{
		Dialog dlg = new Dialog(context);
		if(!needTitle){
			// requestWindowFeature must come before show(), because the window decor is built
			// then.
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}else dlg.setTitle(title_str);
		dlg.show();
		if(lock_goBackKey){
			// Back and search keys are consumed, so they cannot close the dialog; other keys pass
			// through.
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						return ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
								? true
								: false);
					}
				});
		}

		WindowManager.LayoutParams d_params;
		Window d_window = dlg.getWindow();
		d_window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		d_window.setFlags(
                -1,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );
		if(backgroundId>0){
			// backgroundId only sizes the window. Its image is not drawn, because the window
			// background is made transparent below.
			BitmapFactory.Options opts = getImageWH(backgroundId, true);
			d_window.setLayout(opts.outWidth, opts.outHeight);
		}else if(width==0 || height==0){//當視窗的寬高為0時，則自動調整為內建的寬高設定
			d_window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}else{
			d_window.setLayout(width,height);
		}
		d_params = d_window.getAttributes();
		d_params.gravity = gravity;
		if(windowAnimations>0) d_params.windowAnimations = windowAnimations;
		d_window.setAttributes(d_params);
		d_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		d_window.setContentView(wantDisplay);
		return dlg;
	}

	/**
	 * programmer 需要新增 setContentView(R.layout.*);
	 * @param main_layout 主類別佈局物件
	 * @param top_images 背景圖片
	 * @param top_textSize title字體SIZE
	 * @param image_spacing 左右圖片間隔
	 */
	public void titleCreate(FrameLayout main_layout, int top_images, int top_textSize, int image_spacing)
	{
		// Must run before any other title* method, since they all use the views created here.
		// Values of 0 or less keep the current TITLE_SIZE and IMAGE_SPACING.
		if (top_textSize > 0)
			TITLE_SIZE = top_textSize;
		if (image_spacing > 0)
			IMAGE_SPACING = image_spacing;
		BitmapFactory.Options opts = getImageWH(top_images,true);
		// The bar spans the full screen width and keeps the image's aspect ratio: a 720x100 image
		// on a 1080 px wide screen gives 150 px. scaleH plays no part.
		top_height = (int)(((float)screenWidth/(float)opts.outWidth)*(float)opts.outHeight); // 依圖片比例，以螢幕寬度換算高度

		top_LeftRightS = (int)(IMAGE_SPACING*scaleW); //圖層左右間隔距離
		FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(screenWidth, top_height);
		fl_params.gravity	= Gravity.TOP;
		top_layout = new FrameLayout(context);
		top_layout.setLayoutParams(fl_params);
		setViewBackground(top_layout, readBitmapDrawableForWR(top_images));
		// 最上面的名字圖層
		FrameLayout.LayoutParams fl_params1 = new FrameLayout.LayoutParams((int)(screenWidth*0.3),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		fl_params1.gravity	= Gravity.CENTER;
		top_name = new TextView(context);
		top_name.setLayoutParams(fl_params1);
		top_name.setEllipsize(TextUtils.TruncateAt.END); // 超出長度時以省略號截去末尾的字符
		top_name.setSingleLine(true);
		top_name.setGravity(Gravity.CENTER);

		top_left = new ImageView(context);
		top_leftTouch = new imageTouch(top_left);
		top_left2 = new ImageView(context);
		top_leftTouch2 = new imageTouch(top_left2);
		top_right = new ImageView(context);
		top_rightTouch = new imageTouch(top_right);
		top_right2= new ImageView(context);
		top_rightTouch2 = new imageTouch(top_right2);

		// Add order is draw order, so the title text lies above the left images and below the
		// right ones.
		top_layout.addView(top_left);
		top_layout.addView(top_left2);
		top_layout.addView(top_name);
		top_layout.addView(top_right2);
		top_layout.addView(top_right);
		main_layout.addView(top_layout);
	}

	/**
	 *
	 * @param strID : top 中間字串 ID (resource)
	 * @param textColor : top 中間字串 字體顏色
	 */
	public void titleSetText(int strID,int textColor)
	{
		// TITLE_SIZE goes through setTextView, which multiplies it by scaleFont.
		setTextView(top_name, context.getResources().getString(strID), TITLE_SIZE, textColor);
	}

	/**
	 *
	 * @param strID : top 中間字串 ID (resource)
	 * @param textColor : top 中間字串 字體顏色
	 * @param textSize : top 中間字串 字體大小
	 */
	public void titleSetText(int strID,int textColor,int textSize)
	{
		setTextView(top_name, context.getResources().getString(strID), textSize, textColor);
	}

	/**
	 *
	 * @param string : top 中間字串
	 * @param textColor : top 中間字串 字體顏色
	 */
	public void titleSetText(String string, int textColor)
	{
		setTextView(top_name, string, TITLE_SIZE, textColor);
	}

	/**
	 *
	 * @param string : top 中間字串
	 * @param textColor : top 中間字串 字體顏色
	 * @param textSize : top 中間字串 字體大小
	 */
	public void titleSetText(String string, int textColor,int textSize)
	{
		setTextView(top_name, string, textSize, textColor);
	}

	/**
	 * 設定Title物件，當此物件被點選後的動作
	 * @param f1 左1 圖片點選的動作
	 * @param f2 左2 圖片點選的動作
	 * @param g1 右1 圖片點選的動作
	 * @param g2 右2 圖片點選的動作
	 */
	public void titleSetOnClick(View.OnClickListener f1,View.OnClickListener f2,View.OnClickListener g1,View.OnClickListener g2)
	{
		// A null listener clears any previous one.
		if(f1!=null) top_left.setOnClickListener(f1);
		else top_left.setOnClickListener(null);

		if(f2!=null) top_left2.setOnClickListener(f2);
		else top_left2.setOnClickListener(null);

		if(g1!=null) top_right.setOnClickListener(g1);
		else top_right.setOnClickListener(null);

		if(g2!=null) top_right2.setOnClickListener(g2);
		else top_right2.setOnClickListener(null);
	}

	/**
	 * The order is left 1, left 2, right 1, right 2, matching titleSetImage.
	 */
	public void titleSetTouchType(int touchType1,int touchType2,int touchType3,int touchType4){
		top_leftTouch.setTouchType(touchType1);
		top_leftTouch2.setTouchType(touchType2);
		top_rightTouch.setTouchType(touchType3);
		top_rightTouch2.setTouchType(touchType4);
	}

	public void titleSetNewTouchID(int src1,int dst1,int src2,int dst2,int src3,int dst3,int src4,int dst4){
		// A pair is applied only when both ids are nonzero; otherwise the previous pair stays.
		if(src1!=0 && dst1!=0) top_leftTouch.setNewSrcID(src1, dst1);
		if(src2!=0 && dst2!=0) top_leftTouch2.setNewSrcID(src2, dst2);
		if(src3!=0 && dst3!=0) top_rightTouch.setNewSrcID(src3, dst3);
		if(src4!=0 && dst4!=0) top_rightTouch2.setNewSrcID(src4, dst4);
	}

	public void titleSetImageDetection(boolean notDetection){
		top_leftTouch.setDetectionFlag(notDetection);
		top_leftTouch2.setDetectionFlag(notDetection);
		top_rightTouch.setDetectionFlag(notDetection);
		top_rightTouch2.setDetectionFlag(notDetection);
	}

	/**
	 * While a list is being dragged, touching a title image no longer swaps in its pressed image;
	 * idle turns this back on. The fling state leaves the flag as it is.
	 */
	public AbsListView.OnScrollListener titleGetDetectionScrollListener(){
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://停止捲動，恢復觸控偵測
					titleSetImageDetection(false);break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://拖拽中，暫停觸控偵測
					titleSetImageDetection(true);break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 設定Title物件更改成不同的圖層ID (ID 為0則隱藏該圖)
	 * @param r1 左1 圖片
	 * @param r2 左1 按下圖片
	 * @param r3 左2 圖片
	 * @param r4 左2 按下圖片
	 * @param r5 右1 圖片
	 * @param r6 右1 按下圖片
	 * @param r7 右2 圖片
	 * @param r8 右2 按下圖片
	 */
	public void titleSetImage(int r1, int r2, int r3, int r4, int r5, int r6, int r7, int r8)
	{
		// The second image on each side sits beyond the first, with margin = gap + first width +
		// gap. With a gap of 10 and a 60 px first image, the second starts at 80, 10 px after the
		// first. A hidden first image has width 0, so the second starts two gaps in.
		int spacing;

		// ==============1. 左邊 P1 圖====================
		spacing = TitleSetImageAndSize(top_left, top_leftTouch, r1, r2, Gravity.LEFT, 0);

		// ==============2. 左邊 P2 圖====================
		TitleSetImageAndSize(top_left2, top_leftTouch2, r3, r4, Gravity.LEFT, spacing + top_LeftRightS);
		// ==============中間的 變數TOP_NAME (不變 因其自行變數)====================

		// ==============3. 右邊 P1圖====================
		spacing = TitleSetImageAndSize(top_right, top_rightTouch, r5, r6, Gravity.RIGHT, 0);

		// ==============4. 右邊 P2圖====================
		TitleSetImageAndSize(top_right2, top_rightTouch2, r7, r8, Gravity.RIGHT, spacing + top_LeftRightS);
	}

	/**
	 * 設定 左右圖片大小 依照圖檔大小調整
	 * @param v 圖片 view
	 * @param iT 觸控監聽
	 * @param r1 圖片ID (0 表示隱藏)
	 * @param r2 按下圖片ID
	 * @param position 位置
	 * @param spacing 額外間隔
	 * @return 圖片寬度
	 */
	private int TitleSetImageAndSize(View v, imageTouch iT, int r1, int r2,
			int position, int spacing)
	{
		BitmapFactory.Options opts;
		FrameLayout.LayoutParams fl_params;
		int value = 0;
		// Both margins are set, but only the one on the gravity side takes effect. The return
		// value is the scaled image width, or 0 when the image is hidden.
		if (r1 > 0)
		{
			opts = getImageWH(r1,true);
			fl_params = new FrameLayout.LayoutParams(opts.outWidth, opts.outHeight);
			fl_params.gravity = position | Gravity.CENTER_VERTICAL;
			fl_params.leftMargin = top_LeftRightS + spacing;
			fl_params.rightMargin = top_LeftRightS + spacing;
			v.setLayoutParams(fl_params);
			setViewBackground(v, readBitmapDrawableForWR(r1));
			value = opts.outWidth;

			// 設定圖片的觸控listener
			if (r2 > 0)
			{
				iT.setSelectorID(r1, r2);
				v.setOnTouchListener(iT);
			}
			else
			{
				// Without a pressed image, any earlier touch listener is removed.
				v.setOnTouchListener(null);
			}
			v.setVisibility(View.VISIBLE);
		}
		else
		{
			v.setVisibility(View.GONE);
		}
		return value;
	}

	public void setTitleVisibility(int visibility)
	{
		// Requires titleCreate to have run.
		top_layout.setVisibility(visibility);
	}

	/**
	 * 建立一個弱引用位圖
	 *
	 * @param resId 資源ID(e.g.R.drawable.xxx)
	 * @return 弱引用所指的位圖
	 */
	public Bitmap readBitmapForWR(int resId, boolean SampleSize_f){
		return readWRBitmap(resId, SampleSize_f).get();
	}

	/**
	 * The drawable holds the bitmap strongly, so the bitmap stays alive as long as the drawable
	 * does.
	 */
	public BitmapDrawable readBitmapDrawableForWR(int resId, boolean scale_f){
		return new BitmapDrawable(readWRBitmap(resId, scale_f).get());
	}

	/**
	 * Downsampled to the screen's pixel count.
	 */
	public Bitmap readBitmapForWR(int resId){
		return readBitmapForWR(resId, true);
	}

	public BitmapDrawable readBitmapDrawableForWR(int resId){
		return readBitmapDrawableForWR(resId, true);
	}

	/**
	 * Every decode is appended to bitmap_list, so recycleBitmap(mark) can free everything decoded
	 * after a saved count.
	 */
	private WeakReference<Bitmap> readWRBitmap(int resId, boolean scale_f){
		WeakReference<Bitmap> WeakRef;
		Bitmap bmp = readImage(context, resId, screenWxH, scale_f);
		WeakRef = new WeakReference<Bitmap>(bmp);
		bitmap_list.add(WeakRef);
		bitmapListCount = bitmap_list.size();
		return WeakRef;
	}

	private Bitmap readImage(Context context, int resId, int screenH_W, boolean scale_f)
	{
		BitmapFactory.Options opts;
		// Makes two passes over one stream: bounds first, then pixels at the chosen sample size.
		InputStream is = context.getResources().openRawResource(resId);
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opts);
		// With scale_f the sample keeps the image near the screen's pixel count; without it the
		// image is decoded at full size.
		opts.inSampleSize = scale_f?(computeSampleSize(opts, -1, screenH_W)):1;
		opts.inJustDecodeBounds = false;
		// inPurgeable has an effect only on older platforms.
		opts.inPurgeable = true; // enable GC

		try
		{
			// Same optional reflection as in Unity.getBitmapFromFile; any failure is ignored.
			Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
			field.setBoolean(opts, true);
		}
		catch (IllegalArgumentException ex) {}
		catch (SecurityException ex) {}
		catch (IllegalAccessException ex) {}
		catch (NoSuchFieldException ex) {}

		try{
			try
			{
				// Rewinds to the start for the second decode. If the stream cannot rewind, null is
				// returned.
				is.reset();
			}
			catch (IOException e1)
			{
				System.err.println("Inputstream reset failed");
				e1.printStackTrace();
				return null;
			}
			return BitmapFactory.decodeStream(is, null, opts);
		}catch(OutOfMemoryError e){
			// Running out of memory yields null rather than an error.
			System.out.println("OutOfMemoryError id="+resId);
		}

		return null;
	}

	/**
	 * The lower bound keeps the pixel count within maxNumOfPixels; the upper bound keeps the
	 * shorter side at least minSideLength; -1 disables either. Example: 4000x6000 against
	 * 1080x1920 gives sqrt(24,000,000 / 2,073,600) ≈ 3.4, so 4.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels)
	{
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		// 128 is the cap when no side limit is given; a larger lower bound still wins.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound)
		{
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1))
		{
			return 1;
		}
		else if (minSideLength == -1)
		{
			return lowerBound;
		}
		else
		{
			return upperBound;
		}
	}

	/**
	 * Rounds up to a power of two up to 8, and beyond that to a multiple of 8: 3 gives 4, 9 gives
	 * 16, 17 gives 24.
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels)
	{
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8)
		{
			roundedSize = 1;
			while (roundedSize < initialSize)
			{
				roundedSize <<= 1;
			}
		}
		else
		{
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * 取得 bitmapArray 大小
	 *
	 * @return bitmapListSize 物件數目
	 */
	public int recycleGetBitmapListCount()
	{
		return bitmapListCount;
	}

	/**
	 * 釋放 index 之後的所有 Bitmap
	 *
	 * @param index
	 */
	public void recycleBitmap(int index)
	{
		WeakReference<Bitmap> b;
		// Frees and removes every tracked bitmap from index to the end; removing at the same index
		// each time shifts the rest down. An index at or past the end does nothing. A view still
		// drawing one of these bitmaps fails on its next draw, so detach it first.
		int k = bitmap_list.size();
		for (int i = index; i < k; i++)
		{
			b = bitmap_list.remove(index);
			freeBitmap(b.get());

		}
		bitmapListCount = bitmap_list.size();
	}

	/**
	 * 釋放 View 物件的背景
	 *
	 * @param layout
	 */
	public void recycleBackground(View layout)
	{

		// The background must be a BitmapDrawable. It is detached before the bitmap is recycled,
		// so the view never draws a recycled bitmap.
		BitmapDrawable image = (BitmapDrawable) layout.getBackground();
		if (image != null)
		{
			setViewBackground(layout,null);
			freeBitmap(image.getBitmap());
		}
	}

	/**
	 * 釋放圖檔物件
	 *
	 * @param bm
	 */
	private void freeBitmap(Bitmap bm)
	{
		// Runtime errors from recycle() are ignored.
		try
		{
			if ((bm != null) && !bm.isRecycled())
			{
				bm.recycle();
			}
		}
		catch (RuntimeException ex){}
	}

	/**
	 * 取得圖檔的狀態資訊，並回傳
	 *
	 * @param image_id
	 *            圖檔的ID
	 * @return img_options 圖檔資訊包含長、寬、RGB MODE
	 */

	public BitmapFactory.Options getImageWH(int image_id, boolean scale_flag)
	{
		BitmapFactory.Options opts;
		// Reads only the header, no pixels. The sizes are the file's own pixels, without the
		// density scaling applied to drawables loaded through Resources. outWidth and outHeight
		// are then overwritten with the scaled values.
		InputStream is = context.getResources().openRawResource(image_id);
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opts);
		try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		if(scale_flag){
			opts.outWidth = (int) (opts.outWidth * scaleW);
			opts.outHeight = (int) (opts.outHeight * scaleH);
		}
		return opts;
	}

	/**
	 * 取得圖檔的狀態資訊，並回傳
	 *
	 * @param image_id
	 *            圖檔的ID
	 * @return img_options 圖檔資訊包含長、寬、RGB MODE
	 * @param scale_type 0:寬依scaleW、高依scaleH 、 1:寬高皆依scaleW 、 2:寬高皆依scaleH 、 其他:同 0
	 */
	public BitmapFactory.Options getImageWH(int image_id, int scale_type)
	{
		BitmapFactory.Options opts;
		InputStream is = context.getResources().openRawResource(image_id);
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opts);
		try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		// Type 1 scales both sides by scaleW, type 2 both by scaleH, and anything else scales each
		// side by its own axis.
		switch(scale_type){
		case 1:
			opts.outWidth = (int) (opts.outWidth * scaleW);
			opts.outHeight = (int) (opts.outHeight * scaleW);
			break;
		case 2:
			opts.outWidth = (int) (opts.outWidth * scaleH);
			opts.outHeight = (int) (opts.outHeight * scaleH);
			break;
		default: //case 0:
			opts.outWidth = (int) (opts.outWidth * scaleW);
			opts.outHeight = (int) (opts.outHeight * scaleH);
			break;}
		return opts;
	}

	/**
	 * 取得圖檔的狀態資訊，並回傳
	 *
	 * @param file
	 *            圖檔
	 * @return img_options 圖檔資訊包含長、寬、RGB MODE
	 */

	public BitmapFactory.Options getImageWH(File file, boolean scale_flag)
	{
		BitmapFactory.Options opts;
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

		if(scale_flag){
			opts.outWidth = (int) (opts.outWidth * scaleW);
			opts.outHeight = (int) (opts.outHeight * scaleH);
		}
		return opts;
	}

	/**
	 * 取得圖檔的狀態資訊，並回傳
	 *
	 * @param file
	 *            圖檔
	 * @return img_options 圖檔資訊包含長、寬、RGB MODE
	 * @param scale_type 0:寬依scaleW、高依scaleH 、 1:寬高皆依scaleW 、 2:寬高皆依scaleH 、 其他:同 0
	 */
	public BitmapFactory.Options getImageWH(File file, int scale_type)
	{
		BitmapFactory.Options opts;
		opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

		switch(scale_type){
		case 1:
			opts.outWidth = (int) (opts.outWidth * scaleW);
			opts.outHeight = (int) (opts.outHeight * scaleW);
			break;
		case 2:
			opts.outWidth = (int) (opts.outWidth * scaleH);
			opts.outHeight = (int) (opts.outHeight * scaleH);
			break;
		default: //case 0:
			opts.outWidth = (int) (opts.outWidth * scaleW);
			opts.outHeight = (int) (opts.outHeight * scaleH);
			break;}

		return opts;
	}

	/**
	 * 取得圖檔的狀態資訊 (依螢幕比例縮放)，並回傳
	 *
	 * @param image_id 圖檔的ID
	 * @return img_options 圖檔資訊包含長、寬、RGB MODE
	 */
	public BitmapFactory.Options getImageWH(int image_id)
	{
		return getImageWH(image_id, true);
	}


	/**
	 * StateListDrawable uses the first matching state set in insertion order, so the more specific
	 * sets come first and the last two catch every remaining case.
	 */
	private StateListDrawable setCheckboxDrawable(int img_id_on,int img_id_off){
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = (img_id_on==-1)?null:readBitmapDrawableForWR(img_id_on);
		Drawable selected = (img_id_off==-1)?null:readBitmapDrawableForWR(img_id_off);
		bg.addState(new int[]{state.checked, -state.window_focused, state.enabled}, selected);
		bg.addState(new int[]{-state.checked, -state.window_focused, state.enabled}, normal);
		bg.addState(new int[]{state.checked,	state.pressed,	state.enabled}, selected);
		bg.addState(new int[]{-state.checked,	state.pressed,	state.enabled}, normal);
		bg.addState(new int[]{state.checked,	state.focused,	state.enabled}, selected);
		bg.addState(new int[]{-state.checked,	state.focused,	state.enabled}, normal);
		bg.addState(new int[]{-state.checked,	state.enabled}, normal);
		bg.addState(new int[]{state.checked,	state.enabled}, selected);
		bg.addState(new int[]{state.checked, -state.window_focused}, selected);
		bg.addState(new int[]{-state.checked, -state.window_focused}, normal);
		bg.addState(new int[]{state.checked,	state.focused}, selected);
		bg.addState(new int[]{-state.checked,	state.focused}, normal);
		bg.addState(new int[]{-state.checked}, normal);
		bg.addState(new int[]{state.checked}, selected);
		return bg;
	}

	/**
	 * -1 means no image for that state.
	 */
	private StateListDrawable setButtonDrawable(int normal_id,int pressed_id){
		Drawable normal = normal_id==-1?null:readBitmapDrawableForWR(normal_id);
		Drawable pressed = pressed_id==-1?null:readBitmapDrawableForWR(pressed_id);
		return setButtonDrawable(normal, pressed);
	}

	public StateListDrawable setButtonDrawable(Drawable normal,
			Drawable pressed) {
		StateListDrawable bg = new StateListDrawable();
	    // Disabled is listed first, so a disabled button shows the normal image even when pressed.
	    // Pressed or focused shows the pressed image; otherwise the normal image is shown.
	    bg.addState(new int[]{-state.enabled}, normal);
	    bg.addState(new int[]{state.pressed,	state.enabled}, pressed);
	    bg.addState(new int[]{state.focused,	state.enabled}, pressed);
	    bg.addState(new int[]{	state.enabled}, normal);
	    return bg;
	}

	public GradientDrawable createGradientDrawable(GradientDrawable.Orientation orientation, int startColor, int centerColor, int endColor,
			int shape, int gradientType, float gradientCenterX, float gradientCenterY, float radius,
			int strokeWidth, int solidColor, float dashWidth, float dashGap){
		// Three-color gradient. gradientType 0 is linear, 1 radial and 2 sweep. The center is a
		// fraction from 0 to 1 of each side. A dashWidth of 0 draws a solid stroke.
		GradientDrawable gd = new GradientDrawable(orientation,new int[] {startColor,centerColor,endColor});
		gd.setShape(shape); //GradientDrawable.RECTANGLE
		//type; 預設線性 0:線性 1:放射 2:掃描
		gd.setGradientType(gradientType); //GradientDrawable.RADIAL_GRADIENT
		//GradientCenter; 遞變中心 x y 0~1
		gd.setGradientCenter(gradientCenterX, gradientCenterY);
		//SetCornerRadius; 設定四個角落的弧度
		gd.setCornerRadius(radius);
		//SetStroke; 設定外框顏色
		gd.setStroke(strokeWidth, solidColor, dashWidth, dashGap);
		return gd;
	}

	/**
	 * TextView 參數設定
	 */
	public void setTextView(TextView tv,String string,int textSize,int textColor){
		// Always bold. A null string keeps the current text, a size of 0 keeps the current size,
		// and other sizes are multiplied by scaleFont.
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextColor(textColor);
		if(string!=null) tv.setText(string);
		if(textSize!=0) tv.setTextSize((float)(textSize*scaleFont));
	}

	/**
	 * TextView 參數設定
	 */
	public void setTextView(TextView tv,String string, int textSize, int textColor, int typeface_style){
		tv.setTextColor(textColor);
		tv.setTypeface(Typeface.defaultFromStyle(typeface_style));
		if(string!=null) tv.setText(string);
		if(textSize!=0) tv.setTextSize((float)(textSize*scaleFont));
	}

	/**
	 * 切換畫面，並指定要開啟的Activity，然後結束這個Activity本身
	 * @param getClazz 要開啟的 Activity
	 * @param whichWant 切換特效
	 * */
	public void changeUi(Class<?> getClazz, EFFECTS whichWant)
	{
		changeUi(activity,context,getClazz,whichWant);
	}

	/**
	 * 原理
	 * 切換畫面，並指定要開啟的Activity，然後結束這個Activity本身
	 *
	 * */
	public static void changeUi(Activity activity,Context context,Class<?> getClazz,EFFECTS whichWant)
	{
		Intent intent = new Intent();
		intent.setClass(context, getClazz);
		activity.startActivity(intent);
		activity.finish();
		// overridePendingTransition must follow startActivity or finish immediately to take
		// effect.
		setChangeEffects(activity,whichWant);
	}

	/**
	 * 原理
	 * 切換畫面，並指定要開啟的Activity，然後結束這個Activity本身
	 *
	 * */
	public static void changeUi(Activity activity,Context context,Class<?> getClazz,EFFECTS whichWant, Bundle bundle)
	{
		Intent intent = new Intent();
		intent.setClass(context, getClazz);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		activity.finish();
		setChangeEffects(activity,whichWant);
	}

	/**
	 * ACTIVITY_EFFECTS_ALPHA, null or any other value gets the alpha pair.
	 */
	public static void setChangeEffects(Activity activity,EFFECTS whichWant){
		if(whichWant==EFFECTS.ACTIVITY_EFFECTS_BACK)
		{
			activity.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
		}
		else if(whichWant==EFFECTS.ACTIVITY_EFFECTS_NEXT)
		{
			activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
		}
		else if(whichWant==EFFECTS.ACTIVITY_EFFECTS_ROTATE)
		{
			activity.overridePendingTransition(R.anim.rotate_in,R.anim.rotate_out);
		}
		else if(whichWant==EFFECTS.ACTIVITY_EFFECTS_ZOOM)
		{
			activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}else
		{
			activity.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
		}
	}

	public static void setViewBackground(View v, Drawable d){
		// setBackground exists only from Jelly Bean on. A null drawable clears the background.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			v.setBackgroundDrawable(d);
		}else{
			v.setBackground(d);
		}
	}


	/**
	 * Swaps an ImageView's background between a normal image and a pressed image. touchType 2 is a
	 * switch that alternates between two pairs on each tap.
	 */
	private class imageTouch implements View.OnTouchListener{
		private double x,y;
		private Drawable src_Drawable=null,dst_Drawalbe=null,
				src_Drawable2=null,dst_Drawalbe2=null;
		private int touchType=0;
		private boolean notDetection=false,sw_on=false;
		private ImageView iv;

		imageTouch(ImageView iv){
			this.iv = iv;
		}

		public void setSelectorID(int src_drawableID, int dst_drawableID){
			src_Drawable = Velbetor_UI.this.readBitmapDrawableForWR(src_drawableID);
            dst_Drawalbe = Velbetor_UI.this.readBitmapDrawableForWR(dst_drawableID);
		}

		public void setTouchType(int touchType){
			this.touchType = touchType;
		}

		public void setDetectionFlag(boolean flag){
			this.notDetection = flag;
		}

		public void setNewSrcID(int src_drawableID, int dst_drawableID){
			src_Drawable2 = Velbetor_UI.this.readBitmapDrawableForWR(src_drawableID);
            dst_Drawalbe2 = Velbetor_UI.this.readBitmapDrawableForWR(dst_drawableID);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch ( event.getAction() ){

			case MotionEvent.ACTION_DOWN:
				// With detection off, a press neither records its position nor swaps the image.
				if(!notDetection){
					x = event.getX();
					y = event.getY();
					if(this.touchType==2){
						if(!sw_on){ //TOUCH SW 型式，如果處於連續開/關的狀態時，若螢幕有捲軸語卷著了，則will loss correctly
							setViewBackground(iv, dst_Drawalbe);
						}else{
							setViewBackground(iv, dst_Drawalbe2);
						}
						// sw_on flips on every press, and a drag flips it back on release.
						sw_on = !sw_on;
					}else {
						setViewBackground(iv, dst_Drawalbe);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Movement is measured as |dx| + |dy| in pixels, and anything above 20 counts as a
				// drag. A press at (0, 0) released at (15, 10) gives 25, so it is a drag.
				double diff = Math.abs(event.getX()-x) + Math.abs(event.getY()-y);
				if(diff>20){
					if(touchType==2) sw_on = !sw_on;
					if(!sw_on){
						if(src_Drawable!=null)setViewBackground(iv, src_Drawable);
					}else{
						if(src_Drawable2!=null)setViewBackground(iv, src_Drawable2);
					}
				}else{
					if(touchType==2){
						if(!sw_on){
							if(src_Drawable!=null)setViewBackground(iv, src_Drawable);
						}else{
							if(src_Drawable2!=null)setViewBackground(iv, src_Drawable2);
						}
					}else if(touchType==1){
						if(src_Drawable!=null)setViewBackground(iv, src_Drawable);
					}
				}
				break;
			}
			//不能為true不然onclick事件會被中斷
			return false;
		}

	}

	/**
	 * ListView that highlights the pressed row by replacing the background of the row's first
	 * ViewHolder view (v[0]) and restoring it on release. Row views must carry a
	 * MyBaseAdapter.ViewHolder tag.
	 */
	public class CustomListView extends ListView{

		private Drawable d;
		private int postition,solidColor=0;
		private MyBaseAdapter.ViewHolder holder;
		private Drawable[] selectorDrawable=null;
		private ScrollView sv = null;
		private int realCount=-1;

		public CustomListView(Context context) {
			super(context);
		}

		public void setRealCount(int realCount){
			this.realCount = realCount;
		}

		public void setScrollView(ScrollView sv){
			this.sv = sv;
		}

		public void setSelectorID(int[] selectorRseID){
			// The selector is kept under the rows so it does not hide the per-row image.
			super.setDrawSelectorOnTop(false);  //close
			selectorDrawable = new Drawable[selectorRseID.length];
			for(int i=0;i<selectorRseID.length;i++){
				selectorDrawable[i] = Velbetor_UI.this.readBitmapDrawableForWR(selectorRseID[i]);
			}
		}

		public void setSelectorDrawable(Drawable[] selectorDrawable){
			super.setDrawSelectorOnTop(false);  //close
			this.selectorDrawable = selectorDrawable;
		}

		public void setSolidColor(int d){
			solidColor=d;
		}

		@Override
		public int getSolidColor(){
			// 0 means the platform value is used. The list uses this color when drawing its fading
			// edges.
			return solidColor==0?super.getSolidColor():solidColor;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if(sv!=null){
				// Stops the enclosing ScrollView from taking this list's drags.
				sv.requestDisallowInterceptTouchEvent(true);
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(selectorDrawable!=null){
					// A row still highlighted from an earlier press is restored first.
					if(holder!=null){
						setViewBackground(holder.v[0], d);
						holder = null;
					}
					// pointToPosition gives -1 outside any row.
					postition = pointToPosition((int)ev.getX(), (int)ev.getY());
					if(postition<0 || (realCount>=0 && postition>=realCount)){
						holder = null;
					}else
					{
						// Children are indexed from the first visible row, so the adapter position
						// is shifted.
						holder = (MyBaseAdapter.ViewHolder)getChildAt(postition-getFirstVisiblePosition()).getTag();
						if(holder!=null){
							d = holder.v[0].getBackground();
							setViewBackground(holder.v[0], selectorDrawable[getListViewPosBg(postition)]);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if(holder!=null){
					setViewBackground(holder.v[0], d);
					holder = null;
				}
				break;
			}

			return super.onTouchEvent(ev);
		}

		public int getListViewPosBg(int position){
			// getCount includes footer rows, so with a footer present the footer counts as the
			// last row.
			return Velbetor_UI.getPositionBackground(position, getCount());
		}
	}

	/**
	 * Fallback sizes used by get*LayoutParams when no size or image is given. DEFAULT_FPW_FPH is
	 * MATCH_PARENT both ways, DEFAULT_WCW_WCH is WRAP_CONTENT both ways, DEFAULT_FPW_WCH is
	 * MATCH_PARENT width with WRAP_CONTENT height, and DEFAULT_WCW_FPH is the reverse.
	 */
	public enum defaultWH{
		DEFAULT_FPW_FPH,
		DEFAULT_WCW_WCH,
		DEFAULT_FPW_WCH,
		DEFAULT_WCW_FPH
	}
}
