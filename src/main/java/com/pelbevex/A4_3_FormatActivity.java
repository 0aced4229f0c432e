/*
 * Lets the user erase the camera's memory card after confirming. myCreateView, run only when a
 * socket exists, builds a title bar with a back button to the settings menu, a description panel
 * and a red delete button. The button opens an OK/Cancel dialog, and OK sends formatSdcard over
 * the socket. It also installs a callback whose handlers are all empty, so no format result is
 * shown here. myChangeView rescales the views from the background image size, and myResume returns
 * to login if the socket is lost.
 */
package com.pelbevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevex.tool.CameraSettings;
import com.pelbevex.tool.DeviceInfo;
import com.pelbevex.tool.MyClientCallback;
import com.pelbevex.tool.MyUnity;

import java.util.List;

import velbetor.lib.Velbetor_UI;
import velbetor.lib.Unity;

@SuppressLint("ClickableViewAccessibility")
public class A4_3_FormatActivity extends KeyEventActivity {

	private static final boolean	isDebug	= false;
	private static final String		TAG	= "A4_3";

	private FrameLayout	mainLayout;
	private FrameLayout	topLayout;
	private LinearLayout	middleLayout;
	private FrameLayout		descLayout;

	public static int	topLayoutHeight		= 160;
	public static int	middleLayoutHeight	= 500;
	public static int	DESC_HEIGHT = 400;

	private BitmapFactory.Options	opts_nocam;
	private BitmapFactory.Options	opts_back;

	private TextView	tv_title;
	private ImageView	iv_back;

	private TextView	tv_desc;
	private TextView	tv_submit;

	private MyClientCallback	myClientCallback;

	private String	title;
	private int settingType;
	private FrameLayout		fl_back;

	private FrameLayout	fl_submit;

	@Override
	void myCreateView() {
		// If my or its socket is missing nothing is built and topLayout stays null.
		if (my == null || my.socket == null) {
			MyUnity.changeUi(activity, context, A1_LoginActivity.class, MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
		} else {
			title = getIntent().getStringExtra("title");
			settingType = getIntent().getIntExtra("setting_type", 0);

			mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout, R.drawable.amba_fw20_bg);
			mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));

			topLayout = ui.createFrameLayout(mainLayout, 0, ui.SOURCE_IMAGE_WIDTH, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0);
			Velbetor_UI.setViewBackground(topLayout, ui.readBitmapDrawableForWR(R.drawable.mask_top));

			middleLayout = ui.createLinearLayout(mainLayout, 0, true, -1, -1, Gravity.CENTER, 0, topLayoutHeight, 0, 0);
			middleLayout.setBackgroundColor(getResources().getColor(R.color.settings_bgcolor));
			tv_title = ui.createTextView(topLayout, 0, title, 36, -2, -2, Color.WHITE, 0, Gravity.CENTER,
					Gravity.CENTER, 0, 0, 0, 0);

			fl_back = ui.createFrameLayout(topLayout, 0, 0, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, 0, 0, 0);

			// The frame consumes every touch and, on release, fires iv_back's click listener;
			// iv_back is assigned below, before any touch can arrive.
			fl_back.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						iv_back.performClick();
					}
					return true;
				}
			});

			iv_back = ui.createImageView(fl_back, 1, R.drawable.back_icon_normal, R.drawable.back_icon_push, 0,
					0, 1, Gravity.CENTER, 0, 0, 0, 0, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Back always returns to the settings mode screen, with no extras.
							Velbetor_UI.changeUi(activity, context, A4_SettingModeActivity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_BACK);
						}
					});

			// Height -2 instead of the fixed DESC_HEIGHT used on the change-setting screen, so the
			// panel follows the length of the text.
			descLayout = ui.createFrameLayout(middleLayout, 0, -1, -2, Gravity.CENTER, 0, 0, 0, 0);
			descLayout.setBackgroundResource(R.drawable.desc_bg);
			tv_desc = ui.createTextView(
					descLayout,
					0,
					getString( R.string.format_desc), 30, -2, -2, Color.BLACK, 0, Gravity.LEFT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0, 0);

				
			fl_submit = ui.createFrameLayout(middleLayout, 0, -1, 70, Gravity.CENTER, 0, 0, 0, 0);
			fl_submit.setBackgroundResource(R.drawable.apply_bg);
			tv_submit = ui.createTextView(fl_submit, 0, getString(R.string.delete_all), 36, -2, -2,
					Color.RED, 0, Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);

			fl_submit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {

						// Tapping the button only asks; the format is sent after OK. Holo light
						// theme from Honeycomb on, 0 (default theme) before, with dialog text
						// scaled by ui.scaleFont.
						Unity.createAlertDialog(context, getString(R.string.warning), getString(R.string.format_hint),(int) (30 * ui.scaleFont),
								Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?AlertDialog.THEME_HOLO_LIGHT:0,"",
								getString(R.string.ok),
								getString(R.string.cancel), null,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// formatResult below is empty, so this screen does not
										// report the outcome of this request.
										my.socket.formatSdcard();
									}
								}, 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
					}
					return true;
				}
			});

			// All handlers are empty here, yet installing the callback still replaces the socket's
			// previous listener.
			myClientCallback = new MyClientCallback(this, this, my);
			myClientCallback.SetSettingsFunc(new MyClientCallback.SetSettings() {
				@Override
				public void resetCameraSettings(CameraSettings cs) {

				}

				@Override
				public void resetWifi() {
				}

				@Override
				public void setCardFree(int size) {

				}

				@Override
				public void setSSID(String SSID) {
				}

				@Override
				public void setFWVersion(String version) {

				}

				@Override
				public void setOptions(List<String> list) {

				}

				@Override
				public void setResult() {

				}

				@Override
				public void setDeviceInfo(DeviceInfo info) {

				}

				@Override
				public void formatResult(int preSet) {

				}
			});
			my.socket.setCallback(myClientCallback.callback);

		}
	}

	@Override
	void myChangeView(boolean isLandscape) {
		// Scale is screen height over the background's width in landscape or its height in
		// portrait, times 1.1; e.g. height 1080 over width 1920 gives 0.61875.
		BitmapFactory.Options opts_bg =  ui.getImageWH(R.drawable.amba_fw20_bg, false);
		opts_nocam = ui.getImageWH(R.drawable.record_nocam, false);
		opts_back =  ui.getImageWH(R.drawable.back_icon_normal, false);

		if (isLandscape) {
			my.myScale = ui.screenHeight / (float) opts_bg.outWidth;
		} else {
			my.myScale = ui.screenHeight / (float) opts_bg.outHeight;
		}
		my.myScale *= 1.1f;

		// Skipped when myCreateView took the login branch and built no views.
		if (topLayout != null) {
			ui.setTextView(tv_title, null, 54, -1, 0);
			ui.set_object_width_height_gravity_position(topLayout, 0, -1, topLayoutHeight, Gravity.TOP, 0, 0,
					0, 0, null, 0, my.myScale);

			ui.set_object_width_height_gravity_position(middleLayout, 0, -1, -1, Gravity.TOP, 0,
					topLayoutHeight + (isLandscape ? 10 : 0), 0, 0, null, 0, my.myScale);
			
			ui.set_object_width_height_gravity_position(descLayout, 0, -1,
					-2, Gravity.CENTER, 0, 0, 0, 0, null, 1, my.myScale);
			ui.setTextView(tv_desc, null, 50, Color.BLACK, 0);
			ui.set_object_width_height_gravity_position(tv_desc, 0,  -2, -2,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL,10, 30, 10, 0, null, 0, my.myScale);
			
			// The delete button is resized to 100 units high, taller than the 70 it was created
			// with.
			ui.set_object_width_height_gravity_position(fl_submit, 0, -1, 100, Gravity.CENTER, 0,
				0, 0, 0, null, 1, my.myScale);
			ui.setTextView(tv_submit, null, 60, Color.RED, 0);
			

			ui.set_object_width_height_gravity_position(fl_back, 1, opts_back.outWidth, -1,
					Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0, null, 0, my.myScale);
			ui.set_object_width_height_gravity_position(iv_back, (isLandscape ? 0 : 3),
					(int) (opts_back.outWidth * 1f), (int) (opts_back.outHeight * 1f),
					Gravity.LEFT | Gravity.CENTER_VERTICAL, 5, 0, 0, 0, null, 0, my.myScale);
			
		}
	}

	@Override
	void myStart() {
	}

	@Override
	void myRestart() {
	}

	@Override
	void myResume() {
		// Losing the socket while away sends the user to login and clears the mode, the same steps
		// the change-setting screen takes when it starts without a socket.
		if ((my.socket == null)) {
			MyUnity.changeUi(activity, context, A1_LoginActivity.class, MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
			my.currentMode   = MyUnity.MODE_NOTHING;
		}
	}

	@Override
	void myPause() {
	}

	@Override
	void myStop() {
	}

	@Override
	void myDestroy() {
	}

}
