/*
 * Shows the options of one camera setting and sends the chosen option to the camera over the
 * socket held in `my`; in the setting mode it instead shows a fixed list of device-info or Wi-Fi
 * rows. myCreateView reads the intent extras, builds the title bar, back button and list, and
 * installs a MyClientCallback. Its handlers fill valueList, store the accepted value in
 * my.cameraSettings, or keep new device info, then hide the waiting dialog. myResume shows that
 * dialog and sends the request that matches the setting type, and replies refresh the adapter
 * through the handler or runOnUiThread. The activity and its inner adapter share valueList,
 * nowPosition, defaultValue, settingType, deviceInfo and the Wi-Fi scan result.
 */
package com.pelbevex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevex.tool.CameraSettings;
import com.pelbevex.tool.DeviceInfo;
import com.pelbevex.tool.DeviceInfoType;
import com.pelbevex.tool.MyClientCallback;
import com.pelbevex.tool.MyMessage;
import com.pelbevex.tool.MyUnity;
import com.pelbevex.tool.SettingType;

import java.util.ArrayList;
import java.util.List;

import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;

public class A4_1_SettingOptionsActivity extends KeyEventActivity {
	private static final String TAG = "A4_1";
	private static final boolean isDebug = false;
	private FrameLayout mainLayout, topLayout;
	private LinearLayout middleLayout;
	private TextView tv_title;
	private ImageView iv_back;
	private FrameLayout fl_back;
	private BitmapFactory.Options opts_nocam;
	private BitmapFactory.Options opts_back;
	private ListView lv_settings;
	
	private String title;
	private String params;
	private String defaultValue;
	/**
	 * Option strings of the current setting, replaced as a whole by setOptions; the adapter keeps
	 * its own reference, which setValueList brings back in step.
	 */
	private List<String> valueList = new ArrayList<String>();
	private DeviceInfo deviceInfo = new DeviceInfo();
	private SettingsAdapter settingsAdapter;
	/**
	 * Fixed row titles, loaded only in the setting mode for the device-info and Wi-Fi types;
	 * otherwise they stay null and the adapter counts valueList instead.
	 */
	private String titleArray[] = null;
	private WifiManager wifiManager;
	private ScanResult wifiScanResult;
	/**
	 * Index of the selected option, which gets the tick icon; setValueList sets it from
	 * defaultValue, taps set it, and setResult reads it to store the value.
	 */
	private int nowPosition = 0;
	private int settingType;
	private static final int REFRESH_ADAPTER = 0;
	
	private MyClientCallback myClientCallback;
	
	/**
	 * Design sizes in source pixels; the ui helpers scale them by the scale passed with each call.
	 */
	public static int topLayoutHeight = 160;
	public static int ITEM_HEIGHT = 140;
	
	@Override
	void myCreateView() {
		// Without a socket the screen does nothing here and goes back to the login activity.
		if(my != null && my.socket != null) {
			title = getIntent().getStringExtra("title");
			params = getIntent().getStringExtra("setting_tag");
			defaultValue = getIntent().getStringExtra("default_value");
			// A missing setting_type is read as 1.
			settingType = getIntent().getIntExtra("setting_type", 1);
			
			// Any other setting type leaves titleArray null, so the list works as a plain option
			// list.
			if(my.currentMode == MyUnity.MODE_SETTING) {
				if(settingType == SettingType.DEVICE_INFO)
					titleArray = getResources().getStringArray(R.array.device_info);
				else if(settingType == SettingType.WIFI_SETTINGS)
					titleArray = getResources().getStringArray(R.array.wifi_settings);
			}
			mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout, R.drawable.amba_fw20_bg);
			mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));
			
			topLayout = ui.createFrameLayout(mainLayout, 0, ui.SOURCE_IMAGE_WIDTH, 
					topLayoutHeight, Gravity.TOP, 0, 0, 0, 0);
			Velbetor_UI.setViewBackground(topLayout, ui.readBitmapDrawableForWR(R.drawable.mask_top));
			
			middleLayout = ui.createLinearLayout(mainLayout, 0, true, -1, 
					-1, Gravity.CENTER, 0, topLayoutHeight, 0, 0);
			middleLayout.setBackgroundColor(getResources().getColor(R.color.settings_bgcolor));
			
			tv_title = ui.createTextView(topLayout, 0, title, 36, 
					-2, -2, Color.WHITE, 0, 
					Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);
			
			fl_back = ui.createFrameLayout(topLayout, 0, 0, 0, 
					Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, 0, 0, 0);
			// Returning true takes every touch on the frame, and only ACTION_UP forwards a click
			// to iv_back, so the whole left area acts as the back button.
			fl_back.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					if(e.getAction() == MotionEvent.ACTION_UP)
						iv_back.performClick();
					return true;
				}
			});
			iv_back = ui.createImageView(fl_back, 1, R.drawable.back_icon_normal, 
									R.drawable.back_icon_push, 0, 0, 1, 
									Gravity.CENTER, 0, 0, 0, 0, 
									new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Velbetor_UI.changeUi(
												activity,
												context,
												A4_SettingModeActivity.class,
												Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_BACK);
										}
									});
			
			// The adapter gets the current valueList reference; lists that arrive later reach it
			// through setValueList.
			settingsAdapter = new SettingsAdapter(context, my, ui, titleArray, valueList);

			// Four copies of the same nearly opaque light-blue colour (alpha 240) for the list's
			// background drawables.
			Drawable bgColor[] = new Drawable[4];
			for(int i = 0; i < bgColor.length; i++)
				bgColor[i] = new ColorDrawable(Color.argb(240, 222, 236, 255));
			lv_settings = ui.createListView(middleLayout, null, null, ListView.CHOICE_MODE_SINGLE, settingsAdapter, -1, -1, 
					0, null, bgColor, 2, 
					-1, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
								int pos, long arg3) {
							// Ignores positions past the adapter's count.
							if(pos < settingsAdapter.getCount()) {
								if(my.currentMode == MyUnity.MODE_SETTING) {
									// Device-info rows are read-only, so taps on them do nothing.
									if(settingType != SettingType.DEVICE_INFO) {
										if(settingType == SettingType.WIFI_SETTINGS) {
											// Only rows 0 (SSID) and 1 (password) open the edit
											// screen; the row index goes as setting_type and the
											// tag picks the key, while rows 2 to 5 ignore taps.
											switch(pos) {
											case 0:
											case 1:
												Bundle bundle = new Bundle();
												bundle.putString("title", settingsAdapter.getTitle(pos));
												bundle.putInt("setting_type", pos);
												bundle.putString("setting_tag", 
														pos == 0 ? "wifi_ssid" : "wifi_password");
												Velbetor_UI.changeUi(
														activity, 
														context, 
														A4_2_ChangeSettingActivity.class, 
														Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_NEXT, 
														bundle);
												break;
											}
										}
										else {
											// Marks and redraws the row before the camera replies;
											// my.cameraSettings changes only when setResult
											// arrives.
											nowPosition = pos;
											settingsAdapter.notifyDataSetChanged();
											my.socket.setSetting(true, params, valueList.get(pos));
										}
									}
								}
								else {
									// Outside the setting mode every type behaves as an option
									// list.
									nowPosition = pos;
									settingsAdapter.notifyDataSetChanged();
									my.socket.setSetting(true, params, valueList.get(pos));
								}
							}
						}
					}, null);
			lv_settings.setDividerHeight((int) (4 * ui.scaleH));
			
			myClientCallback = new MyClientCallback(this, this, my);
			myClientCallback.SetSettingsFunc(new MyClientCallback.SetSettings() {
				
				@Override
				public void setResult() {
					// nowPosition is read when the reply arrives, so the value stored is the one
					// in the row tapped last.
					my.cameraSettings.setValue(params, valueList.get(nowPosition));
					myClientCallback.callback.SendDialog(false);
				}
				
				@Override
				public void setOptions(List<String> options) {
					// setValueList also recomputes nowPosition from defaultValue before the
					// refresh is posted to the handler.
					valueList = options;
					settingsAdapter.setValueList(valueList);
					
					handler.sendEmptyMessage(REFRESH_ADAPTER);
					
					myClientCallback.callback.SendDialog(false);
				}
				
				@Override
				public void setSSID(String old_ssid) {
				
				}
				
				@Override
				public void setCardFree(int free) {
		
				}
				
				@Override
				public void resetWifi() {
				}
				
				@Override
				public void resetCameraSettings(CameraSettings settings) {
					// When the camera settings are reset, the options for this tag are fetched
					// again.
					if(params != null)
						my.socket.getSettingOptions(params);
				}
				
				@Override
				public void formatResult(int result) {
				
				}
				
				@Override
				public void setFWVersion(String version) {
				
				}
				
				@Override
				public void setDeviceInfo(final DeviceInfo info) {
					// The adapter and dialog are touched on the UI thread, where the new info is
					// also swapped in.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							deviceInfo = info;
							settingsAdapter.notifyDataSetChanged();
							myClientCallback.callback.SendDialog(false);
						}
					});
				}
			});
			// From here on the socket's replies reach this screen's handlers.
			my.socket.setCallback(myClientCallback.callback);
		}
		else 
			MyUnity.changeUi(activity, context, A1_LoginActivity.class, MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
	}

	@Override
	void myChangeView(boolean landscape) {
		// The scale fits the background image to the screen height and is then made 10% larger;
		// for example, with a 1080 screen height and a 1920-wide image in landscape, 1080/1920 =
		// 0.5625, times 1.1 gives 0.61875.
		BitmapFactory.Options opts_bg = ui.getImageWH(R.drawable.amba_fw20_bg, false);
		opts_nocam = ui.getImageWH(R.drawable.record_nocam, false);
		opts_back = ui.getImageWH(R.drawable.back_icon_normal, false);
		if(landscape)
			my.myScale = (float) ui.screenHeight / opts_bg.outWidth;
		else
			my.myScale = (float) ui.screenHeight / opts_bg.outHeight;
		my.myScale *= 1.1f;
		if(topLayout != null) {
			ui.setTextView(tv_title, null, 54, -1, 0);
			ui.set_object_width_height_gravity_position(topLayout, 0, -1, 
					topLayoutHeight, Gravity.TOP, 0, 0, 0, 0, null, 0, my.myScale);
			ui.set_object_width_height_gravity_position(middleLayout, 0, -1,
					-1, Gravity.TOP, 0, (landscape ? 10 : 0)+topLayoutHeight, 0, 0, null, 0, 0);
			
			ui.set_object_width_height_gravity_position(fl_back, 1, opts_back.outWidth, 
					-1, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0, null, 0, my.myScale);
			ui.set_object_width_height_gravity_position(iv_back, (landscape?0:3), opts_back.outWidth*1, 
					opts_back.outHeight*1, Gravity.LEFT | Gravity.CENTER_VERTICAL, 5, 0, 0, 0, null, 0, my.myScale);
			
			// Passes the new scale to the adapter, which then redraws its rows.
			settingsAdapter.setScale(my.myScale, landscape);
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
		if(my != null && my.socket != null) {
			// With a negative token the socket is opened and no data request is sent here; the
			// dialog stays shown.
			if(my.currentToken < 0) {
				myClientCallback.callback.SendDialog(true);
				my.socket.open(context);
			}
			else {
				myClientCallback.callback.SendDialog(true);
				// The Wi-Fi screen scans on the phone instead of asking the camera; with no tag no
				// reply can come, so the dialog is closed at once.
				if(my.currentMode == MyUnity.MODE_SETTING) {
					if(settingType == SettingType.DEVICE_INFO)
						my.socket.sendCommand(MyMessage.GET_DEVICE_INFO);
					else if(settingType == SettingType.WIFI_SETTINGS)
						new AsyncScanWifiTask().execute((String)null);
					else if(params != null)
						my.socket.getSettingOptions(params);
					else 
						myClientCallback.callback.SendDialog(false);
				}
				else {
					if(params != null)
						my.socket.getSettingOptions(params);
					else
						myClientCallback.callback.SendDialog(false);
				}
			}
		}
		else 
			MyUnity.changeUi(activity, context, A1_LoginActivity.class, MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
			
	}

	@Override
	void myPause() {
	}

	@Override
	void myStop() {
	}

	@Override
	void myDestroy() {
		// Saved preferences are restored when the screen closes.
		if(my != null)
			my.restorePref(context);
		// The callback is released and the reference dropped only when its inner callback exists.
		if(myClientCallback != null) {
			if(myClientCallback.callback != null) {
				myClientCallback.callback.onDestroy();
				myClientCallback = null;
			}
		}
	}
	
	/**
	 * Draws either fixed titled rows (device info, Wi-Fi) or option rows with a tick on the
	 * selected one, reading the activity's fields for mode, selection and data.
	 */
	private class SettingsAdapter extends MyBaseAdapter {
		private List<String> value;
		private String[] title;
		private MyData my;
		private Velbetor_UI ui;
		private BitmapFactory.Options opts_save, opts_arrow;
		private boolean landscape = false;
		private float myScale = 1.0f;
		
		public SettingsAdapter(Context context, MyData my, Velbetor_UI ui, String title[], List<String> value) {
			super(context, R.layout.velbetor, R.id.velbetor_layout);
			this.value = value;
			this.title = title;
			this.my = my;
			this.ui = ui;
		}
		
		/**
		 * The last option equal to defaultValue wins; with no match, or a null defaultValue,
		 * nowPosition keeps its old value.
		 */
		public void setValueList(List<String> value) {
			this.value = value;
			
			for(int i = 0; i < value.size(); i++) {
				if(value.get(i).equals(defaultValue))
					nowPosition = i;
			}
		}
		
		public String getTitle(int pos) {
			// Returns null for positions at or past the count.
			return pos < getCount() ? title[pos] : null;
		}
		
		@Override
		public int getCount() {
			// Fixed-row screens count titles, for example 6 rows if the title array has 6 entries;
			// all others count the options.
			if(my.currentMode == MyUnity.MODE_SETTING && 
					(settingType == SettingType.DEVICE_INFO || settingType == SettingType.WIFI_SETTINGS))
				return title != null ? title.length : 0;
			else
				return value.size();
		}

		@Override
		public void myView_create(ViewHolder viewholder, int position) {
			// The five views keep fixed slots (frame, title, value, tick, arrow), and
			// myView_setting casts them by these indexes.
			viewholder.v = new View[5];
			viewholder.v[0] = ui.createFrameLayout(viewholder.main, 0, -1, 
					ITEM_HEIGHT, Gravity.CENTER, 0, 0, 0, 0);
			viewholder.v[0].setBackgroundColor(Color.WHITE);
			viewholder.v[1] = ui.createTextView((FrameLayout)viewholder.v[0], 0, "", 30, 
					-2, -2, Color.BLACK, Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.LEFT | Gravity.CENTER_VERTICAL, 
					25, 0, 0, 0);
			viewholder.v[2] = ui.createTextView((FrameLayout)viewholder.v[0], 0, "", 28, 
					-2, -2, Color.GRAY, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL, 
					Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 70, 0);
			viewholder.v[3] = ui.createImageView((FrameLayout)viewholder.v[0], 0, R.drawable.list_preference_item_icon, 
					0, 0, 0, 0, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 
					0, 0, 20, 0, null);
			viewholder.v[4] = ui.createImageView((FrameLayout)viewholder.v[0], 0, R.drawable.preference_icon, 
					0, 0, 0, 0, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 
					0, 0, 20, 0, null);
		}

		@Override
		public void myView_setting(ViewHolder viewholder, int position) {
			FrameLayout fl_main = (FrameLayout)viewholder.v[0];
			TextView tv_title = (TextView)viewholder.v[1];
			TextView tv_value = (TextView)viewholder.v[2];
			ImageView iv_save = (ImageView)viewholder.v[3];
			ImageView iv_arrow = (ImageView)viewholder.v[4];
			
			if(position < getCount()) {
				// Rows are reused, so every optional view is hidden first and shown again only
				// where the row needs it.
				tv_value.setVisibility(View.GONE);
				iv_save.setVisibility(View.GONE);
				iv_arrow.setVisibility(View.GONE);
				ui.set_object_width_height_gravity_position(fl_main, 0, -1, 
						ITEM_HEIGHT, Gravity.CENTER, 0, 0, 0, 0, null, 0, myScale);
				ui.set_object_width_height_gravity_position(tv_title, 0, -2, 
						-2, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0, null, 0, myScale);
				opts_arrow = ui.getImageWH(R.drawable.preference_icon, false);
				ui.set_object_width_height_gravity_position(iv_arrow, 0, opts_arrow.outWidth, opts_arrow.outHeight, 
						Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0, null, 0, my.myScale);
				
				if(my.currentMode == MyUnity.MODE_SETTING && 
						(settingType == SettingType.DEVICE_INFO || settingType == SettingType.WIFI_SETTINGS)) {
					if(title[position] != null)
						ui.setTextView(tv_title, title[position], 50, Color.BLACK, 0);
					
					if(settingType == SettingType.DEVICE_INFO) {
						// Device-info values are shown only for positions that
						// DeviceInfoType.PARAMS covers.
						if(position < DeviceInfoType.PARAMS.length) {
							tv_value.setText(deviceInfo.getValue(position));
							tv_value.setVisibility(View.VISIBLE);
						}
					}
					else if(settingType == SettingType.WIFI_SETTINGS) {
						// Rows are SSID, password, channel from the scan frequency, security from
						// the capabilities, MAC and the phone's RSSI; rows 2 and 3 stay blank
						// until the scan finds the connected access point.
						switch(position) {
						case 0:
							ui.setTextView(tv_value, my.cameraSettings.getValue("wifi_ssid"), 
									30, Color.BLACK, 0);
							iv_arrow.setVisibility(View.VISIBLE);
							break;
						case 1:
							ui.setTextView(tv_value, my.cameraSettings.getValue("wifi_password"), 
									30, Color.BLACK, 0);
							iv_arrow.setVisibility(View.VISIBLE);
							break;
						case 2:
							if(wifiScanResult != null)
								tv_value.setText(MyData.convertFrequencyToChannel(wifiScanResult.frequency));
							break;
						case 3:
							if(wifiScanResult != null)
								tv_value.setText(MyData.convertCapabilitiesToSecure(wifiScanResult.capabilities));
							break; 
						case 4:
							tv_value.setText(my.cameraSettings.getValue("wifi_mac"));
							break;
						case 5:
							if(wifiManager != null)
								tv_value.setText(String.valueOf(wifiManager.getConnectionInfo().getRssi()));
							break;
						}
						// The value view is shown for every Wi-Fi row, even when its text is
						// empty.
						tv_value.setVisibility(View.VISIBLE);
					}
					// Every fixed row's value then gets size 46, grey, and a place at the right
					// with a margin of 70.
					ui.setTextView(tv_value, null, 46, Color.GRAY, 0);
					ui.set_object_width_height_gravity_position(tv_value, 0, -2,
							-2, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 70, 0, null, 0, my.myScale);
				}
				else {
					// Option rows use the option string as their title, taken from the activity's
					// valueList, which setOptions keeps equal to the adapter's list.
					ui.setTextView(tv_title, valueList.get(position), 50, Color.BLACK, 0);
					opts_save = ui.getImageWH(R.drawable.list_preference_item_icon, false);
					ui.set_object_width_height_gravity_position(iv_save, (landscape?0:3), opts_save.outWidth, opts_save.outHeight, 
							Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0, null, 0, myScale);
					if(nowPosition == position)
						iv_save.setVisibility(View.VISIBLE);
				}
			}
		}
		
		/**
		 * Keeps the scale and orientation used for the row layout, then redraws.
		 */
		public void setScale(float myScale, boolean landscape) {
			this.landscape = landscape;
			this.myScale = myScale;
			notifyDataSetChanged();
		}
	}
	
	// Looks up the scan result of the access point the device is connected to
	private class AsyncScanWifiTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Runs on a background thread and sets wifiManager, which the adapter later reads for
			// the RSSI row.
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// When Wi-Fi is off, wifiScanResult keeps its old value, which starts as null.
			if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				List<ScanResult> scanResult = wifiManager.getScanResults();
				// Picks the scan result whose BSSID matches the current connection; if several
				// match, the last one is kept.
				for(ScanResult result : scanResult) {
					if(result.BSSID.equals(wifiManager.getConnectionInfo().getBSSID()))
						wifiScanResult = result;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, redraws the rows and closes the dialog opened in myResume.
			handler.sendEmptyMessage(REFRESH_ADAPTER);
			myClientCallback.callback.SendDialog(false);
		}
	}
	
	/**
	 * Made when the activity is created, so its messages are handled on the main thread, where the
	 * adapter can be refreshed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case REFRESH_ADAPTER:
				if(settingsAdapter != null)
					settingsAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
