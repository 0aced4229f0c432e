/*
 * Bridges a camera client's callback events to the app's screens: it turns card, battery, dialog,
 * delete-progress and mode-change events into messages on one Handler, and forwards the other
 * events straight to whichever preview, playback or settings screen has registered itself. The
 * Handler is created with the object, so its messages run on the looper of the thread that
 * constructs this class. Alert dialogs use shared fields: a caller first sets alertDialogText and
 * alertDialogClick, then posts the show message, and alertDialogType records which dialog is up so
 * the same one is not shown twice. A 30 s watchdog closes the transmitting spinner if no reply
 * comes, and onDestroy sets a flag that stops most later UI updates. The battery and SD-card
 * widgets show nothing until setBatteryObject and setSDcardObject have built them.
 */
package com.pelbevex.tool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbevex.A1_LoginActivity;
import com.pelbevex.A2_PreviewAndRecordModeActivity;
import com.pelbevex.A3_PlaybackModeActivity;
import com.pelbevex.A4_SettingModeActivity;
import com.pelbevex.A5_DownloadSettingActivity;
import com.pelbevex.MyData;
import com.pelbevex.R;
import com.pelbevex.tool.MyClient.Callback;
import com.pelbevex.tool.MyUnity.EFFECTS;

import java.util.List;

import velbetor.lib.Velbetor_UI;

/** 
 * Callback：
 * 1、預覽模式、錄影模式
 * 2、設定模式
 * 3、播放模式
 */
public class MyClientCallback {
	private Velbetor_UI ui;
	private Activity activity;
	private Context context;
	private MyData my;
	private static final boolean isDebug = false;
	private static String CARD_FULL="CARD FULL";
	private static String CARD_UNKNOW_ERROR="CARD UNKNOW ERROR";
	private static String CARD_FORMAT_ERROR="CARD FORMAT ERROR";
	private static String NO_CARD="NO CARD";
	private static String CARD_FREE="CARD FREE";
	/**
	 * alertDialogClick is read when the dialog is shown, not when the message is posted, so it
	 * must be assigned before the show message is sent; alertDialogClick2 is the negative-button
	 * listener for the two-button dialog.
	 */
	private DialogInterface.OnClickListener alertDialogClick,alertDialogClick2;
	
	/**
	 * Non-cancelable spinner shown while a command is in flight; it is closed either by
	 * SendDialog(false) or by the rnnable watchdog once the timeout expires.
	 */
	private ProgressDialog sendDialog;
	/**
	 * Watchdog delay in milliseconds (30 s); alertDialogTimeout adds 5000 to it.
	 */
	private int timeout = 30000;
	private String timeoutString;//連結Timeout訊息
	/**
	 * Set once by callback.onDestroy and never cleared here; most handler cases check it and drop
	 * their UI work after that point.
	 */
	private boolean onDestroy_f=false;
	/**
	 * Chooses between the remaining-photo count and the formatted remaining record time in the
	 * SD-card label.
	 */
	private boolean isPhotoMode = false;
	/**
	 * Dialog的分類，用來紀錄當前執行到哪個部分
	 */
	public static enum AlertDialogType{
		Nothing,
		CardProtected,
		CardFormatError,
		CardUnknowError,
		CardFull,
		NoCard,
		PowerOff,
		SwitchFail,
		NoNetwork,
	}
	public AlertDialogType alertDialogType=AlertDialogType.Nothing;
	/**
	 * Dialog的Listener，更新alertDialogType類別，此處不使用dismiss()
	 *
	 */
	class DialogOnClickListener implements DialogInterface.OnClickListener {
		AlertDialogType type;
		DialogOnClickListener(AlertDialogType type){
			this.type = type;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (type) {
			case Nothing:
				alertDialogType = AlertDialogType.Nothing;
				break;
			case CardFormatError:
			case CardProtected:
			case CardUnknowError:
			case CardFull:
				// Card errors return to preview mode, but the type is cleared only after
				// alertDialogTimeout (35 s), so the same card dialog stays suppressed for that
				// long; the check in run() keeps a newer dialog's type from being wiped.
				my.currentMode=MyUnity.MODE_NOTHING;
				my.socket.sendPreviewMode(true);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(alertDialogType == type)
							alertDialogType = AlertDialogType.Nothing;
					}}, alertDialogTimeout);//延遲後重設alertDialogType
				break;
			// Both cases drop the connection and go back to the login screen.
			case NoCard:
			case PowerOff:
				alertDialogType = AlertDialogType.Nothing;
				my.currentMode=MyUnity.MODE_NOTHING;
				my.socket.close();
				MyUnity.changeUi(activity,context, A1_LoginActivity.class, MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);//跳轉至Login的頁面
				break;
			// Reconnects by closing and reopening the socket; the 200 ms sleep runs on the thread
			// that delivers the click, which for dialog buttons is the UI thread, so the screen
			// stalls for that time.
			case SwitchFail:
				alertDialogType = AlertDialogType.Nothing;
				my.currentMode=MyUnity.MODE_NOTHING;
				my.socket.close();
				SystemClock.sleep(200);
				my.socket.open();
				break;
			// Passes -1 as the previous mode; unless -1 equals one of the mode constants tested in
			// Handler_ChangeMode, it reaches the final else of the MODE_PREVIEW case and opens the
			// preview activity.
			case NoNetwork:
				alertDialogType = AlertDialogType.Nothing;
				callback.changeMode(-1, MyUnity.MODE_PREVIEW);
				break;
			}
		}
	}
	
	@TargetApi(11)
    public MyClientCallback(Activity activity,Context context, MyData my){
		this.activity = activity;
		this.context = context;
		this.my = my;
		this.ui = my.getVelbetorUI();
		timeoutString = context.getString(R.string.connect_timeout);//設定Timeout字串
		
		// The spinner is built once here and reused for every transmit; setCancelable(false) means
		// only code can close it.
		sendDialog = new ProgressDialog(context);
		sendDialog.setCancelable(false);
		sendDialog.setMessage(context.getString(R.string.transmitting));
		sendDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//設定中間為轉圈圈
	}
	private final int Handler_Timeout			= 0;
	private final int Handler_Connect			= 1;
	private final int Handler_battery			= 2;
	private final int Handler_card				= 3;
	private final int Handler_SendDialog		= 4;
	private final int Handler_ShowAlertDialog 	= 6;
	private final int Handler_ShowAlertDialog2 	= 7;
	private final int Handler_ChangeMode		= 8;
	private final int Handler_batteryCharger  	= 9;
	private final int Handler_ShowDeleteDialog  = 11;
	/**
	 * A Handler with no looper argument binds to the looper of the constructing thread, so every
	 * case below runs there and may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
				case Handler_Timeout://連接Timeout的處理程序
					if(onDestroy_f)
						break;
					break;
					
				case Handler_Connect:
					// Passes true, so every descendant of mainlayout is set to enabled.
					if(!onDestroy_f)
						setViewDisabled(activity.findViewById(R.id.mainlayout),true);
					break;
					
				case Handler_SendDialog:
					if(onDestroy_f)
						break;
					// arg1 == 1 shows the spinner and restarts the watchdog; removing rnnable
					// first means each new show pushes the 30 s deadline back instead of queuing a
					// second timeout.
					if(msg.arg1==1){
						if(!sendDialog.isShowing())
							sendDialog.show();
						handler.removeCallbacks(rnnable);
						handler.postDelayed(rnnable, timeout);//timeout秒後如果沒有其他動作就關閉Dialog
					}
					else{
						if(sendDialog.isShowing())
							sendDialog.cancel();
						handler.removeCallbacks(rnnable);
					}
					break;
				
				case Handler_card:
					// iv_sdcard stays null until setSDcardObject runs, so card messages before
					// that are ignored.
					if(onDestroy_f||iv_sdcard==null)
						break;
					// msg.obj is compared with CARD_FREE by reference, so only the CARD_FREE
					// constant itself (or null, as sent by setPhotoModeFlag) falls through to the
					// remaining-space display; the error strings are shown as the label.
					if(msg.obj!=null && msg.obj!=CARD_FREE){	// the card's error state
						tv_sdcard.setText((String)msg.obj);
						iv_sdcard.setVisibility(View.VISIBLE);
					}
					else if(my!=null && my.cameraSettings!=null && my.cameraSettings.getValue("status_remaining_time")!=null){
						tv_sdcard.setText(isPhotoMode?my.cameraSettings.getValue("status_remaining_photo"):my.getRemainTimeString(my.cameraSettings.getValue("status_remaining_time")));
						iv_sdcard.setVisibility(View.VISIBLE);
					} 
					else{
						// With no error and no remaining-time value in cameraSettings, the SD-card
						// icon is hidden.
						iv_sdcard.setVisibility(View.GONE);
					}
					break;

				case Handler_battery:
					if(onDestroy_f)
						break;
					// draw_battery is filled by setBatteryObject; until then battery messages do
					// nothing.
					if(draw_battery!=null && draw_battery[0]!=null){
						// While the charger flag in MyData is set, the charging icon and "100%"
						// are shown whatever level arrives.
						if(my.batteryCharger){
							ui.setViewBackground(iv_battery, draw_charging);
							tv_battery.setText("100%");
						}
						else{
							if(msg.arg1>=0){
								// Maps the percentage to one of six icons in steps of 20: 57 gives
								// 57/20 = 2 (the 40% icon), 100 gives 5, 19 gives 0. A negative
								// arg1 leaves the display unchanged.
								int level = msg.arg1/(100/5);
								ui.setViewBackground(iv_battery, draw_battery[level]);
								iv_battery.setVisibility(View.VISIBLE);
								tv_battery.setText(msg.arg1+"%");
								tv_battery.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				case Handler_batteryCharger:
					if(onDestroy_f)
						break;
					if(draw_battery!=null && draw_battery[0]!=null){
						// msg.obj is a boxed Boolean; when it is false the stored level my.battery
						// is re-sent as a Handler_battery message so the normal icon replaces the
						// charging one.
						if((boolean) msg.obj){//電池在充電中
							ui.setViewBackground(iv_battery, draw_charging);
							iv_battery.setVisibility(View.VISIBLE);
							tv_battery.setText("100%");
							tv_battery.setVisibility(View.VISIBLE);
						}
						else
							handler.sendMessage(Message.obtain(handler, Handler_battery, my.battery,0));
					}
					break;

				case Handler_ShowAlertDialog://Alert dialog
					// alertDialogText and alertDialogClick are read here at handling time; the
					// type is recorded only after the dialog is shown, and an equal type already
					// on record skips the dialog.
					if(onDestroy_f || alertDialogType==msg.obj)
						break;
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.warning))
					.setMessage(alertDialogText)
					.setCancelable(false)
					.setNeutralButton(context.getString(R.string.ok), alertDialogClick)
					.show();
					alertDialogType=(AlertDialogType)msg.obj;
					break;
				case Handler_ShowAlertDialog2://有確定及取消按鈕的Alert dialog
					if(onDestroy_f || alertDialogType==msg.obj)
						break;
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.warning))
					.setMessage(alertDialogText)
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.ok), alertDialogClick)
					.setNegativeButton(context.getString(R.string.cancel), alertDialogClick2)
					.show();
					alertDialogType=(AlertDialogType)msg.obj;
					break;

				// arg1 == 1 builds a new delete dialog with arg2 as its maximum; any other value
				// dismisses the current one if it is showing.
				case Handler_ShowDeleteDialog:
					if(msg.arg1==1)
						showDeleteDialog(msg.arg2);
					else{
						if(deleteDialog!=null && deleteDialog.isShowing())
							deleteDialog.dismiss();
					}
					break;
					
				// Dispatches on the target mode in arg2 and uses the previous mode in arg1 to
				// choose between refreshing the current screen and switching activity with a
				// forward or back transition.
				case Handler_ChangeMode:
					//arg1 = before
					//arg2 = after
					switch(msg.arg2){
					case MyUnity.MODE_REC:
						// A refresh into record mode redraws preview; any other source only flips
						// the preview's recording state on.
						if(msg.arg1==MyUnity.MODE_REFRESH){
							if(setPreview!=null){
								setPreview.refresh(MyUnity.MODE_REC);
							}
						}
						else if(setPreview!=null){
							setPreview.setRecordStatus(true);
						}
						break;
					case MyUnity.MODE_PREVIEW:
						// Coming back from settings or playback uses the back transition; a
						// refresh redraws the screen, leaving record mode turns the recording
						// state off, and any other source opens preview, forward if
						// socket.firstFlag is set.
						if(msg.arg1==MyUnity.MODE_SETTING || msg.arg1==MyUnity.MODE_PLAYBACK){
							MyUnity.changeUi(activity, context, A2_PreviewAndRecordModeActivity.class, EFFECTS.ACTIVITY_EFFECTS_BACK);
						}
						else if(msg.arg1==MyUnity.MODE_REFRESH){
							if(setPreview!=null){
								setPreview.refresh(MyUnity.MODE_PREVIEW);
							}
						}
						else if(msg.arg1==MyUnity.MODE_REC){
							if(setPreview!=null){
								setPreview.setRecordStatus(false);
							}
						}else{
							MyUnity.changeUi(activity, context, A2_PreviewAndRecordModeActivity.class, my.socket.firstFlag?EFFECTS.ACTIVITY_EFFECTS_NEXT:EFFECTS.ACTIVITY_EFFECTS_BACK);
						}
						break;
					case MyUnity.MODE_PLAYBACK:
						// From settings the playback activity opens with the back transition; a
						// playback refresh redraws the list; in the final else arg1 is not
						// MODE_SETTING, so the ternary yields the forward transition.
						if(msg.arg1==MyUnity.MODE_SETTING){
							MyUnity.changeUi(activity, context, A3_PlaybackModeActivity.class, EFFECTS.ACTIVITY_EFFECTS_BACK);
						}
						else if(msg.arg1==MyUnity.MODE_REFRESH_PLAYBACK){
							if(setPlayback!=null){
								setPlayback.refresh();
							}
						}else{
							MyUnity.changeUi(activity, context, A3_PlaybackModeActivity.class, msg.arg1==MyUnity.MODE_SETTING?EFFECTS.ACTIVITY_EFFECTS_BACK:EFFECTS.ACTIVITY_EFFECTS_NEXT);
						}
						break;
					case MyUnity.MODE_SETTING:
						// Settings are reached from preview (A4) or from playback (A5); any other
						// previous mode changes nothing.
						if(msg.arg1==MyUnity.MODE_PREVIEW){
							MyUnity.changeUi(activity, context, A4_SettingModeActivity.class, EFFECTS.ACTIVITY_EFFECTS_NEXT);
						}
						else if(msg.arg1==MyUnity.MODE_PLAYBACK){
							MyUnity.changeUi(activity, context, A5_DownloadSettingActivity.class, EFFECTS.ACTIVITY_EFFECTS_NEXT);
						}
						break;
					}
					break;
			}
		}
		// Recurses through the whole view tree and sets the enabled state on every descendant; the
		// view passed in is not changed itself.
		private void setViewDisabled(View view, boolean chickable){
			if(view==null)
				return;
			
			//有底層連結的話，執行迴圈繼續遞迴下去
			if(view instanceof ViewGroup){//確認是否有下一層的物件
				//判斷此層有底下有幾個物件
				for(int i=0;i<((ViewGroup) view).getChildCount();i++){
					//取得實體化對象
					View childview = ((ViewGroup) view).getChildAt(i);
					if(childview!=null){
						//設定此物件狀態
						childview.setEnabled(chickable);
						//繼續對下層進行遞迴
						setViewDisabled(childview, chickable);
					}
				}
			}
		}
	};
	/**
	 * Message body for the next alert dialog; set together with alertDialogClick before the show
	 * message is posted.
	 */
	private String alertDialogText = "";
	/**
	 * Field initializers run in declaration order, and timeout is declared earlier, so this is
	 * 30000 + 5000 = 35000 ms.
	 */
	private int alertDialogTimeout = timeout+5000;
	/**
	 * Fires on the handler's thread when 30 s pass with no SendDialog(false). In playback modes it
	 * flags the network as lost and switches to preview; otherwise it shows a timeout alert.
	 */
	private Runnable rnnable = new Runnable(){//Timeout的Thread
		@Override
		public void run() {//超過時間沒回應，就自動關閉等待的Dialog
			handler.sendMessage(Message.obtain(handler, Handler_SendDialog, 0,0));
			if(my.currentMode==MyUnity.MODE_REFRESH_PLAYBACK || my.currentMode==MyUnity.MODE_PLAYBACK){
				//timeout after time to reconnect!!
				handler.sendEmptyMessage(Handler_Timeout);
				my.noNetwork = true;
				my.connectStatus=0;
				callback.changeMode(MyUnity.MODE_NOTHING, MyUnity.MODE_PREVIEW);
			}else{
				alertDialogText = context.getString(R.string.connect_timeout);
				// The recorded dialog type is SwitchFail in both cases, while the click action is
				// SwitchFail (reconnect) only on the first connection and Nothing otherwise, which
				// just clears the record.
				alertDialogClick = new DialogOnClickListener(
						my.socket.firstFlag?AlertDialogType.SwitchFail:AlertDialogType.Nothing);
				handler.sendMessage(Message.obtain(handler, Handler_ShowAlertDialog,AlertDialogType.SwitchFail));
			}
		}
	};
	private Drawable[] draw_battery;
	private Drawable draw_charging;
	/**
	 * iv_sdcard is initialised to null explicitly and is checked by the Handler_card case.
	 */
	private ImageView iv_battery,iv_sdcard=null;
	private TextView tv_battery,tv_sdcard;
	
	/**
	 * Each screen registers its own listener; any of the three may be null, and every forwarding
	 * method checks before calling.
	 */
	private SetPreview setPreview=null;
	public void SetPreviewFunc(SetPreview setPreviewFunc){
		setPreview = setPreviewFunc;
	}
	/**
	 * Implemented by the preview/record screen to receive battery, recording, card and
	 * camera-setting updates.
	 */
	public interface SetPreview{
		//battery
		void batteryCharger(boolean batteryCharger);
		void battery(int battery_level);

		//預覽使用
		void setRecModeAndTimer(int mode, int timer);
		void setOpAndTimeMode();
		void setRecordStatus(boolean status);
		void setRecordTimerStart();
		void setRecordTime(long time_long);
		void setRecordEnable(boolean enable);
		void takePhotoResult();
		void setRemainTime(String remain_time);
		void setRecordStart();
		void setRecordStop(int stop_mode);
		void setRecordStopStatus();
		void refresh(int afterMode);
		void resetCameraSettings(CameraSettings cameraSettings);
		void setCardFree(int spaceFree);
		void timeModeOptions(List<String> options);
	}
	private SetPlayback setPlayback=null;
	public void SetPlaybackFunc(SetPlayback setPlaybackFunc){
		setPlayback = setPlaybackFunc;
	}
	/**
	 * Implemented by the playback screen to receive file-list, delete and card-space updates.
	 */
	public interface SetPlayback{
		void setAdapterItem(RemoteFileInfo file);
		void refresh();
		void deleteResult();
		void getFileList(List<RemoteFileInfo> m_list);
		void getTotalNum();
		void setCardFree(int cardFree);
	}
	private SetSettings setSettings=null;
	public void SetSettingsFunc(SetSettings setSettingsFunc){
		setSettings = setSettingsFunc;
	}
	/**
	 * Implemented by the settings screen to receive device info, options, results and card-space
	 * updates.
	 */
	public interface SetSettings{
		void resetWifi();
		void setDeviceInfo(DeviceInfo deviceInfo);
		void setSSID(String ssid);
		void setFWVersion(String value);
		void resetCameraSettings(CameraSettings cameraSettings);
		void setCardFree(int spaceFree);
		void setOptions(List<String> options);
		void setResult();
		void formatResult(int value);
	}
	
	public void setTimeoutString(String string){
		timeoutString = string;
	}
	private AlertDialog deleteDialog;
	private TextView tv_current,tv_max;
	private ProgressBar pb_delete;
	/**
	 * Runs on the caller's thread: the spinner closes through the handler, but refresh() and
	 * changeUi are called directly. In preview, nothing, refresh or playback mode it also marks
	 * the network as lost; in refresh-playback it only refreshes; other modes only reset the
	 * token.
	 */
	public void timeout(){
		handler.sendMessage(Message.obtain(handler, Handler_SendDialog, 0,0));
		my.currentToken=-1;
		//將現在在哪個activity更新
		switch(my.currentMode){
		case MyUnity.MODE_NOTHING:
		case MyUnity.MODE_PREVIEW:
		case MyUnity.MODE_REFRESH:
			my.noNetwork = true;
			my.connectStatus=0;
			if(setPreview!=null)
				setPreview.refresh(MyUnity.MODE_PREVIEW);
			else
				MyUnity.changeUi(activity, context, A2_PreviewAndRecordModeActivity.class, EFFECTS.ACTIVITY_EFFECTS_NEXT);
			break;
		case MyUnity.MODE_PLAYBACK:
			my.noNetwork = true;
			my.connectStatus=0;
			if(setPlayback!=null)
				setPlayback.refresh();
			else
				MyUnity.changeUi(activity, context, A3_PlaybackModeActivity.class, EFFECTS.ACTIVITY_EFFECTS_NEXT);
			break;
		case MyUnity.MODE_REFRESH_PLAYBACK:
			if(setPlayback!=null)
				setPlayback.refresh();
			break;
		}
		handler.sendEmptyMessage(Handler_Timeout);
	}
	/**
	 * Entry points called by the client; card, dialog, mode and delete-dialog events go through
	 * the handler, the rest call the registered screens on the calling thread.
	 */
	public Callback callback = new Callback(){
		@Override
		public void cardNotExist() {
			handler.sendMessage(Message.obtain(handler, Handler_card,NO_CARD));
			if(setPreview!=null){
				setPreview.setCardFree(0);
				setPreview.setRecordEnable(false);
			}
			if(setSettings!=null)
				setSettings.setCardFree(0);
			if(setPlayback!=null)
				setPlayback.setCardFree(0);
		}

		@Override
		public void cardFormatError(int percent) {
			handler.sendMessage(Message.obtain(handler, Handler_card,CARD_FORMAT_ERROR));
			if(setPreview!=null){
				setPreview.setCardFree(0);
				setPreview.setRecordEnable(false);
			}
			if(setSettings!=null)
				setSettings.setCardFree(0);
			if(setPlayback!=null)
				setPlayback.setCardFree(0);
		}

		@Override
		public void cardUnknownError(int percent) {
			handler.sendMessage(Message.obtain(handler, Handler_card,CARD_UNKNOW_ERROR));
			if(setPreview!=null){
				setPreview.setCardFree(0);
				setPreview.setRecordEnable(false);
			}
			if(setSettings!=null)
				setSettings.setCardFree(0);
			if(setPlayback!=null)
				setPlayback.setCardFree(0);
		}

		@Override
		public void cardFull() {
			handler.sendMessage(Message.obtain(handler, Handler_card,CARD_FULL));
			if(setPreview!=null){
				setPreview.setCardFree(0);
				setPreview.setRecordEnable(false);
			}
			if(setSettings!=null)
				setSettings.setCardFree(0);
			if(setPlayback!=null)
				setPlayback.setCardFree(0);
		}

		@Override
		public void cardFree(int spaceFree) {
			handler.sendMessage(Message.obtain(handler, Handler_card,CARD_FREE));
			if(setPreview!=null){
				setPreview.setCardFree(spaceFree);
				setPreview.setRecordEnable(true);
			}
			if(setSettings!=null)
				setSettings.setCardFree(spaceFree);
			if(setPlayback!=null)
				setPlayback.setCardFree(spaceFree);
		}
		
		@Override
		public void changeMode(int beforeMode, int afterMode) {
			handler.sendMessage(Message.obtain(handler, Handler_ChangeMode, beforeMode,afterMode));
		}

		@Override
		public void SendDialog(boolean isOn) {
			handler.sendMessage(Message.obtain(handler, Handler_SendDialog, isOn?1:0,0));
		}

		@Override
		public void socketTimeout() {
			timeout();
		}

		@Override
		public void funcOk(int rec_mode,int rec_time) {
			if(setPreview!=null)
				setPreview.setRecModeAndTimer(rec_mode,rec_time);
		}

		@Override
		public void commandFail() {}
		
		@Override
		public void powerOff() {
			// Text and listener are set before the message is posted because the handler reads
			// them when it builds the dialog.
			alertDialogText = context.getString(R.string.power_off);
			alertDialogClick = new DialogOnClickListener(AlertDialogType.PowerOff);
			handler.sendMessage(Message.obtain(handler, Handler_ShowAlertDialog,AlertDialogType.PowerOff));
		}

		@Override
		public void onDestroy() {
			if(sendDialog!=null){
				if(sendDialog.isShowing())
					sendDialog.cancel();
			}
			handler.removeCallbacks(rnnable);
			onDestroy_f = true;
		}


		@Override
		public void setBatteryCharger(boolean batteryCharger) {
			if(setPreview!=null)
				setPreview.batteryCharger(batteryCharger);
		}

		@Override
		public void setBatteryLevel(int battery_level) {
			if(setPreview!=null)
				setPreview.battery(battery_level);
		}

		@Override
		public void setAdapterItem(RemoteFileInfo file) {
			if(setPlayback!=null)
				setPlayback.setAdapterItem(file);
		}

		@Override
		public void recordStatus(boolean status) {
			if(setPreview!=null)
				setPreview.setRecordStatus(status);
		}

		@Override
		public void resetCameraSettings(CameraSettings cameraSettings) {
			// A null settings object is not forwarded to either screen.
			if(setSettings!=null && cameraSettings!=null)
				setSettings.resetCameraSettings(cameraSettings);
			if(setPreview!=null && cameraSettings!=null)
				setPreview.resetCameraSettings(cameraSettings);
		}

		@Override
		public void resetWifi() {
			if(setSettings!=null)
				setSettings.resetWifi();
		}

		@Override
		public void fileList(List<RemoteFileInfo> m_list) {
			if(setPlayback!=null)
				setPlayback.getFileList(m_list);
		}

		@Override
		public void deleteResult() {
			if(setPlayback!=null)
				setPlayback.deleteResult();
		}

		@Override
		public void setRemainTime(String remainTime) {
			if(setPreview!=null)
				setPreview.setRemainTime(remainTime);
		}

		@Override
		public void setSettingOptions(List<String> options) {
			if(setSettings!=null)
				setSettings.setOptions(options);
			if(setPreview!=null)
				setPreview.timeModeOptions(options);
		}
		@Override
		public void setRecordTime(long time_long) {
			if(setPreview!=null)
				setPreview.setRecordTime(time_long);
		}

		@Override
		public void setRecordStop(int stop_mode) {
			if(setPreview!=null)
				setPreview.setRecordStop(stop_mode);
		}

		@Override
		public void setRecordStart() {
			if(setPreview!=null)
				setPreview.setRecordStart();
		}

		@Override
		public void setOPAndTimeMode() {
			if(setPreview!=null)
				setPreview.setOpAndTimeMode();
		}

		@Override
		public void setFWVersion(String value) {
			if(setSettings!=null)
				setSettings.setFWVersion(value);
		}

		@Override
		public void setSSID(String name) {
			if(setSettings!=null)
				setSettings.setSSID(name);
		}

		@Override
		public void setResult() {
			if(setSettings!=null)
				setSettings.setResult();
		}

		@Override
		public void setDeviceInfo(DeviceInfo deviceInfo) {
			if(setSettings!=null)
				setSettings.setDeviceInfo(deviceInfo);
		}

		@Override
		public void timerStart() {
			if(setPreview!=null)
				setPreview.setRecordTimerStart();
		}
		@Override
		public void totalFileNum() {
			if(setPlayback!=null)
				setPlayback.getTotalNum();
		}
		@Override
		public void formatResult(int value) {
			if(setSettings!=null)
				setSettings.formatResult(value);
		}

		@Override
		public void takePhotoResult() {
			if(setPreview!=null)
				setPreview.takePhotoResult();
			
		}

		@Override
		public void setDeleteDialogVisibility(boolean visable, int max) {
			// arg1 carries visibility as 1 or 0 and arg2 the item count used as the progress
			// maximum.
			handler.sendMessage(Message.obtain(handler, Handler_ShowDeleteDialog, visable?1:0,max));
		}
		
		@Override
		public void setDeletingProgress(final int progress) {
			// Posted to the UI thread; the null checks cover progress reports that arrive before
			// showDeleteDialog has built the views.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (pb_delete != null)
						pb_delete.setProgress(progress);
					if (tv_current != null) {
						tv_current.setText(String.valueOf(progress));
					}
				}
			});
		}
	};
	/**
	 * Builds the battery icon and label in the layout, loads six level icons (0–100% in steps of
	 * 20) plus the charging icon, hides the icon, then posts the current my.battery so the first
	 * level appears; arg2 is not read by that case.
	 */
	public void setBatteryObject(FrameLayout layout){
		iv_battery = ui.createImageView(layout, 0, R.drawable.living_view_info_bar_battery_charging, 0, 0, 0, 0, Gravity.LEFT|Gravity.CENTER_VERTICAL, 10, 0, 0, 0, null);//電池圖片
		tv_battery = ui.createTextView(layout, 0, "", 20, 0, 0, Color.WHITE, 0, Gravity.CENTER, Gravity.LEFT|Gravity.CENTER_VERTICAL, 60, 0, 0, 0);
		
		draw_battery = new Drawable[6];//設定電池圖片數量
		draw_battery[0] = ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_0,false);//0%
		draw_battery[1] = ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_20,false);//20%
		draw_battery[2] = ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_40,false);//40%
		draw_battery[3] = ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_60,false);//60%
		draw_battery[4] = ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_80,false);//80%
		draw_battery[5] = ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_100,false);//100%
		draw_charging 	= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_charging,false);//充電中
		iv_battery.setVisibility(View.GONE);
		handler.sendMessage(Message.obtain(handler, Handler_battery, my.battery,-1));
	}
	public void setSDcardObject(FrameLayout layout){
		iv_sdcard = ui.createImageView(layout, 0, R.drawable.living_view_info_bar_sdcard_remain_icon_salix, 0, 0, 0, 0, Gravity.LEFT|Gravity.CENTER_VERTICAL, 10, 0, 0, 0, null);//SD卡圖片
		tv_sdcard = ui.createTextView(layout, 0, "", 20, 0, 0, Color.WHITE, 0, Gravity.CENTER, Gravity.LEFT|Gravity.CENTER_VERTICAL, 60, 0, 0, 0);
		String status = CARD_FREE;
		// Maps the free-space sentinel values to a label; any other value, including a real free
		// size, is treated as free. cameraSettings must be non-null here.
		switch((int)my.cameraSettings.getFreeSpace()){
		case MyUnity.CARD_NOT_EXIST:status = NO_CARD;break;
		case MyUnity.CARD_UNKNOW_ERROR:status = CARD_UNKNOW_ERROR;break;
		case MyUnity.CARD_FULL:status = CARD_FULL;break;
		default:status = CARD_FREE;break;
		}
		handler.sendMessage(Message.obtain(handler,Handler_card, status));
	}
	
	/**
	 * The empty message carries a null obj, which Handler_card handles like CARD_FREE, so the
	 * label is redrawn in the new photo or video form.
	 */
	public void setPhotoModeFlag(boolean is){
		isPhotoMode = is;
		handler.sendEmptyMessage(Handler_card);
	}
	@SuppressLint("NewApi")
	private void showDeleteDialog(final int max){
		AlertDialog.Builder builder;
    	// The Holo light theme is requested only on API 11 and later; 0 keeps the default theme on
    	// older versions.
    	builder = new AlertDialog.Builder(context,Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB?AlertDialog.THEME_HOLO_LIGHT:0);
		builder.setCancelable(false);
		builder.setTitle(R.string.IDS_Deling);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				my.isDeleting = false;
				
			}
		});	
		LinearLayout ll_main = new LinearLayout(context);
		ll_main.setOrientation(LinearLayout.VERTICAL);
		ll_main.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		ll_main.setLayoutParams(new ViewGroup.LayoutParams((int)(400*ui.scaleW), (int)(500*ui.scaleH)));
		
		TextView tv_message = ui.createTextView(ll_main, 0, context.getString(R.string.deleting_hint), 24, 0, 0, Color.BLACK, 0, Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 10);
		tv_message.setTextSize((float)(40*ui.scaleFont));
		ui.set_object_width_height_gravity_position(tv_message, 0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					Gravity.LEFT|Gravity.CENTER_VERTICAL, -20+50, 50,0, 0, null, 1, my.myScale);

		LinearLayout ll_progress = ui.createLinearLayout(ll_main, 0, false, LinearLayout.LayoutParams.MATCH_PARENT, 100, Gravity.LEFT|Gravity.CENTER_VERTICAL, 30, 20, 0, 0);
		ui.set_object_width_height_gravity_position(ll_progress, 0,LinearLayout.LayoutParams.MATCH_PARENT, 100, Gravity.LEFT|Gravity.CENTER_VERTICAL, 30, 0, 0, 0, null, 1, my.myScale);
		
		pb_delete = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		pb_delete.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_download));
		pb_delete.setMax(max);
		// The bar starts at 1 out of max while tv_current starts at "0"; both are updated by
		// setDeletingProgress.
		pb_delete.setProgress(1);
		ui.ViewAddToLinearLayout(ll_progress, pb_delete, 0, 0, 350, 50, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0, 0, 10, Velbetor_UI.defaultWH.DEFAULT_WCW_WCH);
		ui.set_object_width_height_gravity_position(pb_delete, 0, 350*2, 50/5, Gravity.LEFT|Gravity.CENTER_VERTICAL, 0, 0, 0, 0, null, 1, my.myScale);

		tv_current = ui.createTextView(ll_progress, 0, "0", 24, 0, 0, Color.BLACK, 0, Gravity.CENTER, Gravity.CENTER, 40, 0, 0, 0);
		tv_current.setTextSize((float)(40*ui.scaleFont));
		tv_max = ui.createTextView(ll_progress, 0, "/"+(max), 24, 0, 0, Color.BLACK, 0, Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);
		tv_max.setTextSize((float)(40*ui.scaleFont));
		builder.setView(ll_main);
		deleteDialog = builder.show();
	}

}
