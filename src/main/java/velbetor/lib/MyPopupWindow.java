/*
 * Creates a focusable PopupWindow holding the subclass's view, sized by the given width and height
 * times the UI scale factors. The constructor shows it centred over the parent view, and getView
 * runs before any subclass field initializers.
 */
package velbetor.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public abstract class MyPopupWindow
{
	public PopupWindow win;
	public MyPopupWindow(Context context, Velbetor_UI ui, View parent , int width , int height)
	{

		win = new PopupWindow(context);
		win.setContentView(this.getView(ui));
		// 設置快顯大小
		win.setWidth((int) (width * ui.scaleW));
		win.setHeight((int) (height * ui.scaleH));
		win.setFocusable(true);
		// 顯示在指定的位置
		win.showAtLocation(parent, Gravity.CENTER, 0, 0);
	
	}
	public abstract View getView(Velbetor_UI ui);
}
