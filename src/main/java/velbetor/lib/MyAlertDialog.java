/*
 * Builds and shows a full-screen, keep-screen-on AlertDialog whose size, gravity, animation and
 * content come from constructor arguments and the subclass. Each constructor shows the dialog
 * first, then sizes and positions its window, and finally installs the View from getView as the
 * whole window content.
 */
package velbetor.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class MyAlertDialog {

	/**
	 * Public so callers can dismiss or reconfigure the dialog after construction.
	 */
	public AlertDialog dlg;
	
	public MyAlertDialog(Context activity, Velbetor_UI Ui,
			int backgroundId, int width, int height, 
			int Gravity, int animation) {
		
		dlg = new AlertDialog.Builder(activity).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 設置全螢幕與螢幕常亮
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// With -1 as flags every bit under the mask is set, so this sets FULLSCREEN and
			// KEEP_SCREEN_ON together.
			window.setFlags(-1,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | 
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);					
		// A positive backgroundId overrides width and height; the window takes the outWidth and
		// outHeight that Ui.getImageWH returns.
		if(backgroundId>0){
			// 自動依照背景圖大小放置
			BitmapFactory.Options opts = Ui.getImageWH(backgroundId, true);
			window.setLayout(opts.outWidth, opts.outHeight); 
		}else {
			// A zero in either dimension makes both wrap content; for example, 300 by 0 gives
			// WRAP_CONTENT by WRAP_CONTENT.
			if (width == 0 || height == 0) {
				window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				// 依照width height放置
				window.setLayout(width, height);
			}			
		}
		 
		// 設置顯示位置
		WindowManager.LayoutParams wl = window.getAttributes();  
		wl.gravity = Gravity;		
		// A value of 0 or below keeps the theme's default window animation.
		if (animation > 0)
			wl.windowAnimations = animation;
		window.setAttributes(wl);
		// getView is called inside the constructor, before subclass field initializers have run.
		window.setContentView(getView(Ui));	
	}// MyAlertDialog
//------------------------------------------------------------------------------------------------------------------
	
    @SuppressLint("NewApi")
	public MyAlertDialog(Context activity, Velbetor_UI Ui,
			int backgroundId, int width, int height, 
			int Gravity, int animation,int theme) {
    	
		// Passes the theme to the Builder, and this variant also makes the dialog non-cancelable
		// before showing it.
		dlg = new AlertDialog.Builder(activity,theme).create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		// 設置全螢幕與螢幕常亮
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setFlags(-1,
		WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);					
		if(backgroundId>0){
			// 自動依照背景圖大小放置
			BitmapFactory.Options opts = Ui.getImageWH(backgroundId, true);
			window.setLayout(opts.outWidth, opts.outHeight); 
		}else {
			if (width == 0 || height == 0) {
				window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				// 依照width height放置
				window.setLayout(width, height);
			}			
		}
		 
		// 設置顯示位置
		WindowManager.LayoutParams wl = window.getAttributes();  
		wl.gravity = Gravity;		
		if (animation > 0)
			wl.windowAnimations = animation;
		window.setAttributes(wl);
		window.setContentView(getView(Ui));	
	}// MyAlertDialog
	
	public abstract View getView(Velbetor_UI Ui);	
  	
}
