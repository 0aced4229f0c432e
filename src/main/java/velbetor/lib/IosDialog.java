/*
 * Builds custom AlertDialogs from views made through a Velbetor_UI helper: a background image,
 * optional white title and message text, and either one button (alert) or a pair of buttons
 * (confirm). Each button gets a two-state gradient background built from the static colours at the
 * moment the dialog is made, so setBtColor changes the look of every dialog built afterwards
 * across the process. The dialog is created around the content layout before the buttons are added
 * to that same layout.
 */
package velbetor.lib;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IosDialog {
	/**
	 * Normal-state gradient colours (start, centre, end) for every button background; they are
	 * static and writable, so they are global to the process rather than per dialog.
	 */
	private static int BT_NORMAL_START_COLOR=Color.rgb(0x7B,0x79,0x7B);
	private static int BT_NORMAL_CENTER_COLOR=Color.rgb(0xA5,0xA6,0xA5);
	private static int BT_NORMAL_END_COLOR=Color.rgb(0xA5,0xA2,0xA5);
	
	/**
	 * Pressed-state gradient colours, darker than the normal ones by default and ending in black.
	 */
	private static int BT_PRESSED_START_COLOR=Color.rgb(0x63,0x65,0x63);
	private static int BT_PRESSED_CENTER_COLOR=Color.rgb(0x21,0x24,0x21);
	private static int BT_PRESSED_END_COLOR=Color.BLACK;
	
	/**
     * 设置按钮颜色
     * 原始，即iOS默认颜色（仿 iOS6）为用户设置
     *   普通状态（normal status）
     *     渐变起始颜色       0x7B,0x79,0x7B
     *     渐变中央颜色       0xA5,0xA6,0xA5
     *     渐变结束颜色       0xA5,0xA2,0xA5
     *   按下状态（pressed status）
     *     渐变起始颜色       0x63,0x65,0x63
     *     渐变中央颜色       0x21,0x24,0x21
     *     渐变结束颜色       0x00,0x00,0x00
	 * @param normalSColor
          普通状态渐变起始颜色
	 * @param normalCColor 
          普通状态渐变中央颜色
	 * @param normalEColor
          普通状态渐变结束颜色
	 * @param pressedSColor
          按下状态渐变起始颜色
	 * @param pressedCColor
          按下状态渐变中央颜色
	 * @param pressedEColor
          按下状态渐变结束颜色
	 */
	public static void setBtColor(int normalSColor, int normalCColor, int normalEColor, int pressedSColor, int pressedCColor, int pressedEColor){
		// Only dialogs built after this call pick up the new values, because each button's
		// drawables receive the colour ints when they are created.
		BT_NORMAL_START_COLOR=normalSColor;
		BT_NORMAL_CENTER_COLOR=normalCColor;
		BT_NORMAL_END_COLOR=normalEColor;
		
		BT_PRESSED_START_COLOR=pressedSColor;
		BT_PRESSED_CENTER_COLOR=pressedCColor;
		BT_PRESSED_END_COLOR=pressedEColor;
	}
	
	public static void upload(Velbetor_UI nu_ui){
		
	}
	
	/**
	 * Set a content for Alert, with two Buttons
	 * @param nu_ui			调用此方法的Nusoft_UI对象
     * @param sTitle		标题内容
	 * @param titleTextSize 标题字体大小
	 * @param sMessage		提示信息
	 * @param messageTextSize 提示信息字体大小
	 * @param res_id 		定义AlertDialog的背景图片
	 * @param width 		定义AlertDialog的宽度
	 * @param height		定义AlertDialog的长度
	 * @param gravity		定义AlertDialog的位置
	 * @param animId		定义AlertDialog的动画
	 * @param sBtLeft		左侧 按钮文字
	 * @param btLeftTextSize 左侧 按钮字体大小
	 * @param sBtRight		右侧 按钮文字
	 * @param btRightTextSize 右侧 按钮字体大小
	 * @param onclick_left	左侧 OnClickListener
	 * @param onclick_right	右侧 OnClickListener
	 * @return				生成AlertDialog对象，caller后续会对其show
	 */
	@SuppressWarnings("deprecation")
	public static AlertDialog confirm(Velbetor_UI nu_ui, String sTitle, int titleTextSize, String sMessage, int messageTextSize, int res_id, int width, int height, int gravity, int animId, String sBtLeft, int btLeftTextSize, String sBtRight, int btRightTextSize, OnClickListener onclick_left, OnClickListener onclick_right){
		// Content root: it takes the background image and then, in this order, the title, the
		// message and the button row.
		LinearLayout l= nu_ui.createLinearLayout(0,true);
		Velbetor_UI.setViewBackground(l, nu_ui.readBitmapDrawableForWR(res_id));
		if(!isEmpty(sTitle)){
			// The title uses 10 in the second of its four trailing spacing values; the message
			// below takes that 10 only when there is no title, so whichever text comes first gets
			// the same spacing.
			TextView title = nu_ui.createTextView(l, 0, sTitle, titleTextSize, 0, 0, Color.WHITE, Gravity.CENTER, Gravity.CENTER, 50, 10, 50, 10);
			// The -1 values equal the Android LayoutParams MATCH_PARENT constant, applied to width
			// and height as the SetWhat flags select.
			nu_ui.reSetUiPosition2(title, 
					-1, 
					-1, 
					Velbetor_UI.SetWhat.Width | Velbetor_UI.SetWhat.Height, 
					0, 0, 0, 0, 0);
		}
		
		if(!isEmpty(sMessage)){
			TextView msg = nu_ui.createTextView(l, 0, sMessage, messageTextSize, 0, 0, Color.WHITE, Gravity.CENTER, Gravity.CENTER, 50, isEmpty(sTitle)?10:0, 50, 10);
			nu_ui.reSetUiPosition2(msg, 
					-1, 
					-1, 
					Velbetor_UI.SetWhat.Width | Velbetor_UI.SetWhat.Height, 
					0, 0, 0, 0, 0);
		}
		
		
		// The dialog wraps l now; the button row added below goes into the same l, so it becomes
		// part of this dialog's content.
		AlertDialog dlg=nu_ui.createAlertDialog(0, width, height, gravity, animId,l);
		
		// Buttons are added only when both labels are non-empty; if either is missing the dialog
		// has no buttons and both listeners are ignored.
		if(!isEmpty(sBtLeft)&&!isEmpty(sBtRight)){
			if(isEmpty(sTitle)&&isEmpty(sMessage)){
				
			}
			// The -1 and -2 values equal MATCH_PARENT and WRAP_CONTENT; the last spacing value is
			// 40 when text sits above the row and 0 when there is neither title nor message.
			LinearLayout ll = nu_ui.createLinearLayout(l, 0, false, 
					-1, 
					-2, 
					Gravity.CENTER, 
					70, 10, 70, 
					(isEmpty(sTitle)&&isEmpty(sMessage))?0:40
			);
			ll.setGravity(Gravity.CENTER); 
			
			// UNSPECIFIED specs let each button report its natural size, unconstrained by the row.
			int www = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);   
			int hhh = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			
			// The two buttons take 5 in mirrored spacing positions, the left one in the third slot
			// and the right one in the first.
			Button btLeft = nu_ui.createButton(ll, 0, 0, 0, 0, 0, sBtLeft, btLeftTextSize, Gravity.CENTER, 0, 0, 5, 0, onclick_left);
			// Each button gets its own normal and pressed drawables; a Drawable instance holds one
			// set of bounds and state, so two views should not share one.
			GradientDrawable normal=nu_ui.createGradientDrawable(Orientation.TOP_BOTTOM, BT_NORMAL_START_COLOR, BT_NORMAL_CENTER_COLOR, BT_NORMAL_END_COLOR, 0, 0, 0,0,10, 0, 0, 0,0);
			GradientDrawable pressed=nu_ui.createGradientDrawable(Orientation.TOP_BOTTOM, BT_PRESSED_START_COLOR, BT_PRESSED_CENTER_COLOR, BT_PRESSED_END_COLOR, 0, 0, 0,0,10, 0, 0, 0,0);
			StateListDrawable bg = nu_ui.setButtonDrawable(normal, pressed);
			Velbetor_UI.setViewBackground(btLeft, bg);
			btLeft.setTextColor(Color.WHITE);
			Button btRight = nu_ui.createButton(ll, 0, 0, 0, 0, 0, sBtRight, btRightTextSize, Gravity.CENTER, 5, 0,0,0, onclick_right);
			GradientDrawable normal2=nu_ui.createGradientDrawable(Orientation.TOP_BOTTOM, BT_NORMAL_START_COLOR, BT_NORMAL_CENTER_COLOR, BT_NORMAL_END_COLOR, 0, 0, 0,0,10, 0, 0, 0,0);
			GradientDrawable pressed2=nu_ui.createGradientDrawable(Orientation.TOP_BOTTOM, BT_PRESSED_START_COLOR, BT_PRESSED_CENTER_COLOR, BT_PRESSED_END_COLOR, 0, 0, 0,0,10, 0, 0, 0,0);
			StateListDrawable bg2 = nu_ui.setButtonDrawable(normal2, pressed2);
			Velbetor_UI.setViewBackground(btRight, bg2);
			btRight.setTextColor(Color.WHITE);
			 
			// Measuring comes after text and background are set, since both affect the measured
			// width.
			btLeft.measure(www, hhh); 
			btRight.measure(www, hhh);
			int leftWidth = btLeft.getMeasuredWidth();   
			int rightWidth =btRight.getMeasuredWidth();  
			// Both buttons are then given this combined width: natural widths of 120 and 180 set
			// each button to 300 wide, with WRAP_CONTENT height.
			int w=leftWidth+rightWidth;
			
			nu_ui.reSetUiPosition2(btLeft, 
					w, 
					-2, 
					Velbetor_UI.SetWhat.Width | Velbetor_UI.SetWhat.Height, 
					0, 0, 0, 0, 0);
			nu_ui.reSetUiPosition2(btRight, 
					w,
					-2, 
					Velbetor_UI.SetWhat.Width | Velbetor_UI.SetWhat.Height, 
					0, 0, 0, 0, 0);
		}
		
		
		return dlg;
	}
	
	/**
	 * Set an Alert for notice with only one neutral button.
	 * @param nu_ui			调用此方法的Nusoft_UI对象
     * @param sTitle		标题内容
	 * @param titleTextSize 标题字体大小
	 * @param sMessage		提示信息
	 * @param messageTextSize 提示信息字体大小
	 * @param res_id 		定义AlertDialog的背景图片
	 * @param width 		定义AlertDialog的宽度
	 * @param height		定义AlertDialog的长度
	 * @param gravity		定义AlertDialog的位置
	 * @param animId		定义AlertDialog的动画
	 * @param sBtNeutral	按钮文字
	 * @param btTextSize 	按钮字体大小
	 * @param onclick		OnClickListener
	 * @return				生成AlertDialog对象，caller后续会对其show
	 */
	@SuppressWarnings("deprecation")
	public static AlertDialog alert(Velbetor_UI nu_ui, String sTitle, int titleTextSize, String sMessage, int messageTextSize, int res_id, int width, int height, int gravity, int animId, String sBtNeutral, int btTextSize, OnClickListener onclick){
		// Unlike confirm, this variant centres the children it places inside l.
		LinearLayout l= nu_ui.createLinearLayout(0,true);
		l.setGravity(Gravity.CENTER);
		Velbetor_UI.setViewBackground(l, nu_ui.readBitmapDrawableForWR(res_id));
		if(!isEmpty(sTitle)){
			TextView title = nu_ui.createTextView(l, 0, sTitle, titleTextSize, 0, 0, Color.WHITE, Gravity.CENTER, Gravity.CENTER, 50, 10, 50, 10);
			nu_ui.reSetUiPosition2(title, 
					-1, 
					-1, 
					Velbetor_UI.SetWhat.Width | Velbetor_UI.SetWhat.Height, 
					0, 0, 0, 0, 0);
		}
		
		if(!isEmpty(sMessage)){
			TextView msg = nu_ui.createTextView(l, 0, sMessage, messageTextSize, 0, 0, Color.WHITE, Gravity.CENTER, Gravity.CENTER, 50, isEmpty(sTitle)?10:0, 50, 10);
			nu_ui.reSetUiPosition2(msg, 
					-1, 
					-1, 
					Velbetor_UI.SetWhat.Width | Velbetor_UI.SetWhat.Height, 
					0, 0, 0, 0, 0);
		}
		AlertDialog dlg=nu_ui.createAlertDialog(0, width, height, gravity, animId,l);
		if(!isEmpty(sBtNeutral)){
			// The button gets 30 on both sides; its top spacing is 10 only when there is no text
			// above it, and its bottom spacing is 40 when there is text, otherwise 0.
			Button bt = nu_ui.createButton(l, 0, 0, 0, 0, 0, sBtNeutral, btTextSize, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 30, isEmpty(sTitle)&&isEmpty(sMessage)?10:0, 30, (isEmpty(sTitle)&&isEmpty(sMessage))?0:40, onclick);
			nu_ui.reSetUiPosition2(bt, 
					-1, 
					-1, 
					Velbetor_UI.SetWhat.Width | Velbetor_UI.SetWhat.Height, 
					0, 0, 0, 0, 0);
			
			GradientDrawable normal=nu_ui.createGradientDrawable(Orientation.TOP_BOTTOM, BT_NORMAL_START_COLOR, BT_NORMAL_CENTER_COLOR, BT_NORMAL_END_COLOR, 0, 0, 0,0,10, 0, 0, 0,0);
			GradientDrawable pressed=nu_ui.createGradientDrawable(Orientation.TOP_BOTTOM, BT_PRESSED_START_COLOR, BT_PRESSED_CENTER_COLOR, BT_PRESSED_END_COLOR, 0, 0, 0,0,10, 0, 0, 0,0);
			StateListDrawable bg = nu_ui.setButtonDrawable(normal, pressed);
			Velbetor_UI.setViewBackground(bt, bg);
			bt.setTextColor(Color.WHITE);
		}
		
		return dlg;
	}
	 
	/**
	 * Null and the zero-length string count as empty; a string of spaces counts as content.
	 */
	private static boolean isEmpty(String str){
		if(str==null||str.equals("")) return true;
		else return false;
	}
}
