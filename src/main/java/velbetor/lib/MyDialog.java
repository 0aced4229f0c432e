/*
 * Creates and shows a borderless, fullscreen-flagged Dialog whose content comes from the
 * subclass's getView. Size comes from the background image's dimensions when backgroundId is
 * positive. Otherwise it uses width and height when both are non-zero, or wraps the content.
 */
package velbetor.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class MyDialog
{
	public Dialog dlg;

	public MyDialog(Context context, Velbetor_UI ui , int backgroundId, int width, int height, int gravity, int animation)
	{
		dlg = new Dialog(context);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window is configured after show(), so layout and attribute changes are applied to an
		// already visible dialog.
		dlg.show();
		Window win = dlg.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A value of -1 sets every bit under the mask, turning on both fullscreen and
		// keep-screen-on.
		win.setFlags(-1, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(backgroundId> 0)
		{
			BitmapFactory.Options opts = ui.getImageWH(backgroundId, true);
			win.setLayout(opts.outWidth, opts.outHeight);
		}
		else
		{
			if(width != 0 && height !=0)
				win.setLayout(width,height);
			else
				win.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		WindowManager.LayoutParams wl = win.getAttributes();
		wl.gravity = gravity;
		if(animation>0)
			wl.windowAnimations = animation;
		win.setAttributes(wl);
		// Transparent window background, so only the content view is drawn.
		win.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// getView runs inside this constructor, before any subclass field initializers have run.
		win.setContentView(this.getView(ui));
	}
	public abstract View getView(Velbetor_UI ui);
}
