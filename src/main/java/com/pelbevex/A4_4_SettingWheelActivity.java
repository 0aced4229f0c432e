/*
 * Shows a scrolling wheel of choices for one camera setting, named by the intent's setting tag,
 * and writes the chosen value back to the camera. On resume it either opens the socket or asks the
 * camera for that setting's options. The options callback fills optionArray, marks the entry equal
 * to the passed default, and posts a message so the handler rebuilds the wheel. The wheel listener
 * tracks nowPosition, and the back button either returns at once or sends the new value. The
 * setResult callback then stores that value in the camera settings and returns to the mode list.
 */
package com.pelbevex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbevex.tool.CameraSettings;
import com.pelbevex.tool.DeviceInfo;
import com.pelbevex.tool.MyClientCallback;
import com.pelbevex.tool.MyUnity;
import com.pelbevex.tools.wheel.OnWheelChangedListener;
import com.pelbevex.tools.wheel.WheelView;
import com.pelbevex.tools.wheel.adapters.ArrayWheelAdapter;

import java.util.List;

import velbetor.lib.Velbetor_UI;

@SuppressLint("ClickableViewAccessibility")
public class A4_4_SettingWheelActivity extends KeyEventActivity {

	/** debug */
	private static final String TAG = "A4_4";
	private static final boolean isDebug = false;

	private MyClientCallback myClientCallback;

	/** 标题栏高度 */
	public static int topLayoutHeight = 160;
	/**
	 * Unscaled row height; it is multiplied by ui.scaleH both for each row's text view and for the
	 * wheel's item height.
	 */
	public static int ITEM_HEIGHT = 200;

	/** 组件 */
	private FrameLayout mainLayout = null;
	private FrameLayout topLayout = null;
	private TextView tv_title = null;
	private LinearLayout middleLayout = null;
	private FrameLayout fl_back = null;
	/** 返回按钮 */
	private ImageView iv_back = null;
	private WheelView wv_value;

	/** 图片属性 */
	private BitmapFactory.Options opts_back;

	private String title;
	private int settingType;
	private String params;
	private String defaultValue;
	/**
	 * optionArray stays null until the camera sends options; nowPosition is the wheel's selected
	 * index and originItem the index of the default value, so the back button sends nothing while
	 * they match.
	 */
	private String[] optionArray = null;
	private int nowPosition = 0;
	private int originItem;

	private OptionArrayAdapter wheelAdapter;

	private static final int REFRESH_ADAPTER = 0;

	/**
	 * Rebuilds the wheel adapter from the latest options and selects nowPosition. The no-argument
	 * Handler runs this on the thread that created the activity, so setOptions only posts
	 * REFRESH_ADAPTER instead of touching views itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ADAPTER:
				if (wv_value != null) {
					// The adapter is given nowPosition as it is at this moment, so the highlight
					// stays on the camera's current value while the user scrolls.
					wheelAdapter = new OptionArrayAdapter(
							context,
							optionArray,
							nowPosition);
					wv_value.setViewAdapter(wheelAdapter);
					wv_value.setCurrentItem(nowPosition);
				}
				break;
			}
		}
	};

	@Override
	void myCreateView() {

		// Without a session or socket there is nothing to configure, so the page returns to login
		// before building any views.
		if (my == null || my.socket == null) {
			MyUnity.changeUi(activity, context, A1_LoginActivity.class,
					MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
			return;
		}

		// 得到上一页传递的参数
		title = getIntent().getStringExtra("title");
		params = getIntent().getStringExtra("setting_tag");
		defaultValue = getIntent().getStringExtra("default_value");
		settingType = getIntent().getIntExtra("setting_type", 1);


		/** 主布局 */
		mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout,
				R.drawable.amba_fw20_bg);
		mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));

		/** 上面的布局 */
		topLayout = ui.createFrameLayout(mainLayout, 0,
				ui.SOURCE_IMAGE_WIDTH, topLayoutHeight, Gravity.TOP, 0, 0, 0,
				0);
		Velbetor_UI.setViewBackground(topLayout,
				ui.readBitmapDrawableForWR(R.drawable.mask_top));

		/** 中间布局 */
		middleLayout = ui.createLinearLayout(mainLayout, 0, true,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER, 0,
				topLayoutHeight, 0, 0);
		middleLayout.setBackgroundColor(getResources().getColor(
				R.color.settings_bgcolor));

		/** 标题 栏 */
		tv_title = ui.createTextView(topLayout, 0, title, 36,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, -1, 0,
				Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);

		/** set返回图标 */
		fl_back = ui
				.createFrameLayout(topLayout, 0, 0, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, 0, 0,
						0);

		// Every touch on the back area is consumed, and lifting the finger fires the back image's
		// click, so the whole frame acts as the button.
		fl_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) iv_back.performClick();
				return true;
			}
		});

		iv_back = ui.createImageView(fl_back, 1,
				R.drawable.back_icon_normal, R.drawable.back_icon_push, 0, 0,
				1, Gravity.CENTER, 0, 0, 0, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Nothing changed, no options loaded, or the index is out of range: leave
						// without sending. Otherwise the page stays open until the setResult
						// callback confirms the write and navigates.
						if (originItem == nowPosition || optionArray == null
								|| nowPosition >= optionArray.length) {
							Velbetor_UI.changeUi(activity, context,
									A4_SettingModeActivity.class,
									Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_BACK);
						} else {
							my.socket.setSetting(true, params,optionArray[nowPosition]);
						}
					}
				});

		/** 创建滚轮布局属性 */

		ViewGroup.LayoutParams params_value = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		/** 创建滚轮控件 */
		wv_value = new WheelView(context);
		middleLayout.addView(wv_value, params_value);

		/** 滚轮选中监听 */
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Records the selection that the back button and setResult will send.
				nowPosition = newValue;
				wv_value.setCurrentItem(newValue);

			}
		};
		wv_value.addChangingListener(listener);


		myClientCallback = new MyClientCallback(this, this, my);
		myClientCallback.SetSettingsFunc(new MyClientCallback.SetSettings() {
			@Override
			public void setSSID(String value) {

			}

			@Override
			public void setFWVersion(String fwVersion) {

			}

			@Override
			public void setDeviceInfo(DeviceInfo deviceInfo) {

			}

			@Override
			public void resetWifi() {

			}

			@Override
			public void resetCameraSettings(CameraSettings cameraSettings) {
				// A settings reset from the camera reloads this setting's options, which arrive
				// again through setOptions.
				if(params!=null){
					my.socket.getSettingOptions(params);
				}
			}

			@Override
			public void setOptions(List<String> options) {
				optionArray = new String[options.size()];
				optionArray = options.toArray(optionArray);

				// Takes the first option equal to defaultValue; if none matches, nowPosition and
				// originItem keep their earlier values, 0 at first. For options ["Off", "On"] and
				// default "On", both become 1.
				for (int i = 0; i < optionArray.length; i++) {
					if (optionArray[i].equals(defaultValue)) {
						nowPosition = i;
						originItem = i;
						break;
					}
				}


				// The wheel is rebuilt through the handler, then the wait dialog is closed.
				handler.sendEmptyMessage(REFRESH_ADAPTER);
				myClientCallback.callback.SendDialog(false);
			}

			@Override
			public void setResult() {
				// A result is ignored when there is no valid selection to store.
				if(optionArray==null || nowPosition >= optionArray.length){
					return;
				}



				// Keeps the local settings copy in step with the value just written before going
				// back.
				my.cameraSettings.setValue(params,optionArray[nowPosition]);
				myClientCallback.callback.SendDialog(false);
				Velbetor_UI.changeUi(activity, context,
						A4_SettingModeActivity.class,
						Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_BACK);
			}

			@Override
			public void setCardFree(int cardFree) {

			}

			@Override
			public void formatResult(int res) {

			}

		});


        // Routes socket replies to this page's callback.
        my.socket.setCallback(myClientCallback.callback);
	}

	@Override
	void myChangeView(boolean isLandscape) {

		/** 得到背景图片的大小，根据比例适配屏幕 */
		BitmapFactory.Options opts_bg = ui.getImageWH(R.drawable.amba_fw20_bg,
				false);
		opts_back = ui.getImageWH(R.drawable.back_icon_normal, false);

		if (isLandscape) {
			// The scale fits whichever background edge lies along the screen height, its width in
			// landscape and its height in portrait, then enlarges it by 10 percent. For example, a
			// screen height of 1920 over an image height of 1600 gives 1.2, then 1.32.
			my.myScale = (float) ui.screenHeight
					/ (float) (opts_bg.outWidth);
		} else {
			my.myScale = (float) ui.screenHeight
					/ (float) (opts_bg.outHeight);
		}
		my.myScale = my.myScale * 1.1f;

        if (topLayout != null) {
            /** 写标题 */
            ui.setTextView(tv_title, null, 54, -1, 0);

            /** 顶部背景大小 */
            ui.set_object_width_height_gravity_position(topLayout, 0,
                    ViewGroup.LayoutParams.MATCH_PARENT, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0,
                    null, 0, my.myScale);

            // In landscape the middle area starts 10 units lower than the top bar height.
            ui.set_object_width_height_gravity_position(middleLayout, 0,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP,
                    0, topLayoutHeight + (isLandscape ? 10 : 0), 0,
                    0, null, 0, 0);
            /** 返回按钮大小位置 */
            ui.set_object_width_height_gravity_position(fl_back, 1,
                    opts_back.outWidth, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0, null, 0,
                    my.myScale);

            ui.set_object_width_height_gravity_position(iv_back, isLandscape ? 0 : 3,
                    (int) (opts_back.outWidth * 1.0f),
                    (int) (opts_back.outHeight * 1.0f),
                    Gravity.LEFT | Gravity.CENTER_VERTICAL, 5, 0, 0, 0, null, 0, my.myScale);

			// The row height is applied to the wheel only once an options adapter exists.
			if(wheelAdapter!=null){
				wv_value.setItemHeight((int) (ITEM_HEIGHT * ui.scaleH));
			}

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
		if (my == null || my.socket == null) {
			MyUnity.changeUi(activity, context, A1_LoginActivity.class,
					MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
			return;
		}

		// A negative token means no camera session yet, so the socket is opened instead of
		// requesting options. Otherwise the options are requested at once, and the wait dialog is
		// closed again when no setting tag was passed.
		if (my.currentToken < 0) {
			myClientCallback.callback.SendDialog(true);
			my.socket.open(context);
		}else{
			myClientCallback.callback.SendDialog(true);
			if(params!=null){
				my.socket.getSettingOptions(params);
			}else{
				myClientCallback.callback.SendDialog(false);
			}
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
		if (my != null) {
			my.restorePref(context);
		}

		// Guarded because myCreateView may have returned before creating the callback; the
		// reference is cleared after release.
		if(myClientCallback!=null && myClientCallback.callback!=null) {
			myClientCallback.callback.onDestroy();
			myClientCallback = null;
		}
	}

	/**
	 * 滚轮选项适配器，当前值高亮显示
	 */
	private class OptionArrayAdapter extends ArrayWheelAdapter<String> {

		/**
		 * current is the index drawn in the highlight colour, and the text size follows
		 * ui.scaleFont.
		 */
		public OptionArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize((int) (100.0 * ui.scaleFont));
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Compares the row index saved by the last getItem call with the highlighted index to
			// pick the colour.
			if (currentItem == currentValue) {
				view.setTextColor(context.getResources().getColor(
						R.color.spinner_item));
			} else {
				view.setTextColor(context.getResources().getColor(
						R.color.text_color));
			}

			view.setTypeface(Typeface.SANS_SERIF);

			view.setGravity(Gravity.CENTER);
			view.setHeight((int) (ITEM_HEIGHT * ui.scaleH));
			view.getPaint().setFakeBoldText(true);
		}

		int currentItem;
		int currentValue;

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The index is saved before the super call so that a configureTextView run during that
			// call colours the right row.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

}
