/*
 * Base activity for the app's screens. onCreate binds the shared application object, loads the
 * main layout, measures the font scale once, and works out the usable screen width and height for
 * the current orientation, storing them on that shared object. Once valid sizes exist,
 * resetUiParams runs the subclass's myCreateView once and then myChangeView. Each lifecycle
 * callback calls its abstract my* hook before super. Handler h can briefly disable every child of
 * the main layout. A single back press only shows a toast; a second press within two seconds ends
 * the process.
 */
package com.pelbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import velbetor.lib.MyLogger;
import velbetor.lib.Velbetor_UI;
import velbetor.lib.Unity;

public abstract class KeyEventActivity extends Activity{
	public MyData my = null;
	public Velbetor_UI ui = null;
	public Activity activity=null;
	public Context context = null;
	public FrameLayout main = null;
	/**
	 * 1 means the next back press only shows the toast; 0 means a back press exits.
	 */
	public int isFinish = 1;
	/**
	 * Milliseconds to keep the main layout's children disabled, read only in onCreate; 0 or less
	 * skips the delay.
	 */
	public int time = 0;
	/**
	 * Ensures myCreateView runs at most once per activity instance, however often resetUiParams is
	 * called.
	 */
	public boolean myCreateView_f = false;
	public boolean isLandscape_f = false;
	/**
	 * When true, myChangeView runs on every resetUiParams call, including the first, and not only
	 * after a rotation.
	 */
	public boolean myChangeDefault = true;
	public final static int UI_CLOSE = 0;
	public final static int UI_START = 1;
	
	/**
	 * Runs just before setContentView; empty by default so a subclass may override it.
	 */
	void mySetOrientationBeforeCreateView(){
		
	}
	
	/**
	 * 主要是為了當該界面按鈕多或複雜時，暫時停用按鍵，防止按過快時，造成不預期的後果
	 */
	private Handler h = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// UI_CLOSE disables the views and any other value, such as UI_START, enables them;
			// only the children change, not the main layout itself.
			setViewDisabled(activity.findViewById(R.id.mainlayout),msg.what != UI_CLOSE);
		};
	};	
	
	/**
	 * 遞迴設定該View底下所有子View是否可按
	 */
	private void setViewDisabled(View v,boolean chickable) {
        // Walks the tree depth first; null views and leaf views stop the recursion.
        if(v != null && v instanceof ViewGroup) {
            for(int i=0; i < ((ViewGroup)v).getChildCount(); i++) {
                View child = ((ViewGroup)v).getChildAt(i);
                if(child != null) {
                	child.setEnabled(chickable);
                	setViewDisabled(child,chickable);
                }
            }
        }
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        MyLogger.log(MyLogger.getCallBy());
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // The application object must be a MyData, or this cast throws.
        my = (MyData)this.getApplicationContext();//取得全域變數
        ui = my.setVelbetorUI(activity,context);
        mySetOrientationBeforeCreateView();
        setContentView(R.layout.main);
        main = (FrameLayout)activity.findViewById(R.id.mainlayout);
        
        // font_scale lives on the shared object, so the probe runs once per process.
        // setTextSize(float) takes sp and getTextSize returns px, so 20 px gives a scale of 2.0.
        // The probe view stays in main.
        if(my.font_scale <= 0) {
        	TextView fontProbe = ui.createTextView(main, 0, "", 30, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, -1, Gravity.LEFT|Gravity.CENTER_VERTICAL, Gravity.TOP|Gravity.LEFT, 0, 105, 0, 0);
        	fontProbe.setTextSize(10.0f);
        	my.font_scale = fontProbe.getTextSize() / 10.0f;
        }
        
        // -1 makes the method read the current configuration; false means no rotation has happened
        // yet.
        getRealWH_FromOrientation(-1, false);
		// The views are disabled at once; a background thread sleeps for time ms and then posts
		// UI_START, and if it is interrupted it re-enables them early.
		if(time > 0) {//time > 0 時，先停用按鍵，等待time毫秒後再啟用
			h.sendEmptyMessage(UI_CLOSE);
			Thread t = new Thread(){
		         public void run() {
		        	 super.run();
		        	 try {MyLogger.log(Log.INFO, "sleep "+time+ " ms");
						sleep(time);
					} catch (InterruptedException e) {}
					h.sendEmptyMessage(UI_START);
		         };
		    };
		    t.start();
		}
	};
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLogger.log("onConfigurationChanged newConfig = "+newConfig.orientation);
		getRealWH_FromOrientation(newConfig.orientation,true);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 依方向取得實際可用的寬高，尚未取得有效值時，延後重新計算
	 * @param orientation -1時直接取值
	 * @param changeView_f 
	 */
	private void getRealWH_FromOrientation(int orientation,boolean changeView_f){		
    	MyLogger.log(MyLogger.getCallBy());
		// A negative orientation falls back to the current configuration.
		orientation = (orientation < 0)?getResources().getConfiguration().orientation:orientation;
		MyLogger.log("orientation: "+orientation+", realHeight: "+my.realHeight+", relaHeight_v: "+ my.realHeight_v);
		// Sizes are measured again when the value for this orientation is missing, or when both
		// stored heights are equal, which includes both still being zero.
		if((orientation == Configuration.ORIENTATION_LANDSCAPE && my.realHeight <= 0) || (orientation == Configuration.ORIENTATION_PORTRAIT && my.realHeight_v <= 0) || (my.realHeight == my.realHeight_v)){
			MyLogger.log("calculate width and height");
			// Posted to main so it runs after the view is laid out, when the visible frame has
			// real values.
			Runnable r = new Runnable(){
				public void run() {
					MyLogger.log(Log.INFO," =========== r run start ============");
						DisplayMetrics dm = getResources().getDisplayMetrics();
						Rect rect = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
						int orientation = getResources().getConfiguration().orientation;
						int width = rect.right - rect.left;
						// Height is the display height minus the top of the visible frame; for
						// example, 1920 − 72 = 1848.
						int height = dm.heightPixels - rect.top;
						MyLogger.log(Log.INFO,"heightPixels: "+dm.heightPixels+", rect left = "+rect.left+", top = "+rect.top +", right = "+rect.right+", bottom = "+rect.bottom+", w="+width+", h="+height);
						if(orientation == Configuration.ORIENTATION_LANDSCAPE){
							my.realWidth = width;
							my.realHeight = height;
						}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
							my.realWidth_v = width;
							my.realHeight_v = height;
						}
						MyLogger.log("my.realWidth_v = "+my.realWidth_v +", my.realHeight_v = "+my.realHeight_v);
						MyLogger.log("my.realWidth = "+my.realWidth +", my.realHeight = "+my.realHeight);
						// Retries every 20 ms through h while the size is still zero, and also
						// while the width or the height still equals the other orientation's
						// value.
						if((orientation == Configuration.ORIENTATION_LANDSCAPE && my.realHeight <= 0) || (orientation == Configuration.ORIENTATION_PORTRAIT && my.realHeight_v <= 0)){
							h.removeCallbacks(this);
							h.postDelayed(this, 20);
						}else if(my.realWidth != my.realWidth_v && my.realHeight != my.realHeight_v){
							MyLogger.log("resetUiParams orientation: "+orientation+", changeView_f: "+changeView_f);
							resetUiParams(orientation,changeView_f);
						}else{
							h.removeCallbacks(this);
							h.postDelayed(this, 20);
						}
					MyLogger.log(Log.INFO," =========== r run end ============");
				};
			};
			MyLogger.log("================== calculate width and height thread post =============");
			main.post(r);

			// The frame is also measured at once; before layout it may still be empty, so this
			// path may skip resetUiParams and leave the work to the posted runnable.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int w = rect.right - rect.left;
			int h = dm.heightPixels - rect.top;
			MyLogger.log(Log.INFO,"heightPixels: "+dm.heightPixels+", rect left = "+rect.left+", top = "+rect.top +", right = "+rect.right+", bottom = "+rect.bottom+", w="+w+", h="+h);
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				my.realWidth = w;
				my.realHeight = h;
			}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
				my.realWidth_v = w;
				my.realHeight_v = h;
			}
			MyLogger.log("my.realWidth_v = "+my.realWidth_v +", my.realHeight_v = "+my.realHeight_v);
			MyLogger.log("my.realWidth = "+my.realWidth +", my.realHeight = "+my.realHeight);
			// The empty branch means skip. resetUiParams runs here only if the size is positive
			// and both dimensions differ, so it and the runnable may both call it, although
			// myCreateView stays guarded.
			if(((orientation == Configuration.ORIENTATION_LANDSCAPE && my.realHeight <= 0) || (orientation == Configuration.ORIENTATION_PORTRAIT && my.realHeight_v <= 0)) || my.realWidth == my.realWidth_v || my.realHeight == my.realHeight_v){
			}else{
				MyLogger.log("resetUiParams orientation: "+orientation+", changeView_f: "+changeView_f);
				resetUiParams(orientation,changeView_f);
			}
		}else{
			MyLogger.log("resetUiParams");
			resetUiParams(orientation,changeView_f);
		}
	}
	
	/**
	 * 依方向重新計算UI尺寸參數，必要時建立或切換畫面
	 * @param orientation
	 * @param changeView_f 
	 */
	private void resetUiParams(int orientation,boolean changeView_f){
		MyLogger.log("resetUiParams orientation="+orientation +", "+MyLogger.getCallBy());
		// isLandscape_f is set here, before ui is recalculated, so subclasses read the current
		// orientation from it.
		isLandscape_f = orientation == Configuration.ORIENTATION_LANDSCAPE? true:false;
		if(isLandscape_f){
			// Landscape passes 1920 by 1280; portrait passes the two values swapped.
			ui.param_app_need_when_calculate(my,1920,1280);
		}else{
			ui.param_app_need_when_calculate(my,1280,1920);
		}
		if(!myCreateView_f){
			myCreateView_f = true;
			myCreateView();
		}
		if(isLandscape_f){
			// changeView_f is true only when called from onConfigurationChanged.
			if(changeView_f||myChangeDefault){	//當有旋轉時
				myChangeView(true);
			}
		}else{
			if(changeView_f||myChangeDefault){	//當有旋轉時
				myChangeView(false);	
			}
		}
	}
    abstract void myCreateView();
    abstract void myChangeView(boolean isLandscape_f);
    
    @Override
    protected void onStart() {
    	// Each lifecycle override calls the subclass hook first and then super.
    	myStart();
        super.onStart();
    }
    abstract void myStart();
    
    @Override
    protected void onRestart() {
    	myRestart();
        super.onRestart();
    }
    abstract void myRestart();
    
    @Override
    protected void onResume() {
    	MyLogger.log("onResume activity = "+this.toString()+", "+MyLogger.getCallBy());
    	myResume();
        super.onResume();
    }
    abstract void myResume();
    
    @Override
    protected void onPause() {
    	myPause();
        super.onPause();
        
    }
    abstract void myPause();
    
    @Override
    protected void onStop() {
    	myStop();
 
		super.onStop();

    }
    abstract void myStop();

    @Override
    protected void onDestroy() {
    	myDestroy();
       
        // Bitmaps are released after the subclass's myDestroy, and only if ui was created.
        if(ui != null) ui.recycleBitmap(0);
        super.onDestroy();

    }
    abstract void myDestroy();
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		
        	// For example, the first press sets isFinish to 0, shows the toast and consumes the
        	// key; a press within 2000 ms takes the else branch.
        	if(isFinish != 0){
        		
                isFinish = 0;
                Toast.makeText(this, activity.getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                Thread t = new Thread(){
                     public void run() {
                         try {
        	  				 // After two seconds the exit is disarmed again; an interrupt leaves
        	  				 // isFinish at 0.
        	  				 sleep(2000);
        	  				 isFinish = 1;
                         } catch (InterruptedException e) {
                              e.printStackTrace();
                         }
                     };
                };
                t.start();
                return true;
        	}else{
        		// Preferences are restored and the activity finishes before killProcess ends the
        		// whole process.
        		my.restorePref(this);
        		finish();
        		exit();
        	}

        }else if(keyCode == KeyEvent.KEYCODE_HOME){

    		// The same preference restore runs, but the process ends through System.exit(0).
    		my.restorePref(this);
			finish();
			System.exit(0);
        }
    	return super.onKeyDown(keyCode, msg);
    }
    
    public void exit()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
	public void showAlertDialog(String Msg){
		// Font size is 30 times ui.scaleFont, truncated; for example, a scale of 1.5 gives 45. The
		// holo light theme is used on Honeycomb and later, otherwise Menu.NONE, which is 0. Empty
		// names leave only the confirm button, and its listener dismisses the dialog.
		Unity.createAlertDialog(
				context, 	//Context context,
	  			getString(R.string.warning), 	//String title,
	  			Msg, 	//String message,
	  			(int)(30.0*ui.scaleFont), 	//int FontSize,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? AlertDialog.THEME_HOLO_LIGHT:Menu.NONE,	//int Style, 
				getString(R.string.confirm), 	//String PosBtnName,
				"", 	//String NaBtnName,
				"", 	//String NeuBtnName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, 	//OnClickListener PosBtn,
				null, 	//OnClickListener NaBtn,
				null 	//OnClickListener NeuBtn
	    );
	}
	public void showAlertDialog(String Msg, DialogInterface.OnClickListener listener){
		// Same dialog, but the caller's listener handles the confirm button.
		Unity.createAlertDialog(
				context, 	//Context context,
	  			getString(R.string.warning), 	//String title,
	  			Msg, 	//String message,
	  			(int)(30.0*ui.scaleFont), 	//int FontSize,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? AlertDialog.THEME_HOLO_LIGHT:Menu.NONE,	//int Style, 
				getString(R.string.confirm), 	//String PosBtnName,
				"", 	//String NaBtnName,
				"", 	//String NeuBtnName,
				listener, 	//OnClickListener PosBtn,
				null, 	//OnClickListener NaBtn,
				null 	//OnClickListener NeuBtn
	    );
	}
	public int getResColor(int Res){
		// Resolves through the stored context, which onCreate sets, so it must not be called
		// before onCreate.
		return context.getResources().getColor(Res);
	}
}
