/*
 * Drives the live camera screen: it lays out a portrait or landscape control panel around a video
 * surface, shows the connection state, plays the camera's RTSP stream through LibVLC, and starts
 * and stops video recording or takes photos by sending commands over the shared socket in my.
 * Camera replies arrive through the SetPreview callback built in myCreateView, which mostly turns
 * them into messages on the single handler so that view changes run on that handler's looper.
 * changeUI picks the disconnected, connecting or connected layout and always ends by posting
 * handler_RecordStatus, which in turn creates the player when none is running. Several runnables
 * repeat on the same handler: the record timer each second, the stream-state check each second,
 * the Wi-Fi strength every 5 s and card space and battery every 120 s. myResume starts these jobs,
 * and myPause stops them and releases the player.
 */
package com.pelbevex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbevex.tool.CameraSettings;
import com.pelbevex.tool.MyClientCallback;
import com.pelbevex.tool.MyMessage;
import com.pelbevex.tool.MySurfaceView;
import com.pelbevex.tool.MyUnity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import velbetor.lib.MyLogger;
import velbetor.lib.Velbetor_UI;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * The activity is both the surface holder callback and the LibVLC video-output callback; the
 * holder callbacks are empty, so surface sizing happens only in onNewLayout and
 * onConfigurationChanged.
 */
public class A2_PreviewAndRecordModeActivity extends KeyEventActivity implements SurfaceHolder.Callback,
		IVLCVout.Callback {
	/**
	 * Gates the extra card-poll log line in setCardFree.
	 */
	private final static boolean isDebug=true;
	/**
	 * Read once in myCreateView from the default display.
	 */
	private int defaultRotation;
	private SurfaceHolder holder;
	private FrameLayout mainLayout, photoLayout, fl_connect, fl_focus_mode,
			fl_setting, fl_record_time, fl_refresh;
	private FrameLayout topLayout, middleLayout, bottomLayout, statusLayout,
			batteryLayout, spaceLayout,resolutionLayout;
	private ImageView iv_setting, iv_record, iv_switch, iv_refresh, iv_refresh2, iv_battery,
			iv_gallery, iv_focus_mode, iv_resolution, iv_connecting, iv_photo_size, iv_recording,
			iv_disconnect, iv_connect_phone, iv_connect_camera, iv_wifi, iv_sdcard, iv_logo;
	private AnimationSet animation_thumb, animation_alpha;
	private TextView tv_how_to_connect, tv_battery, tv_recordTime, tv_resolution, tv_sdcard,
			tv_connecting, tv_connect_fail, tv_connect_hint, tv_countdown, tv_photo_size;
	
	/**
	 * Decoded image sizes (outWidth and outHeight) read through ui.getImageWH; myChangeView uses
	 * them as design-unit sizes for icons and their containers.
	 */
	private BitmapFactory.Options opts_bg, opts_focus, opts_logo, opts_setting, opts_switch, opts_connect,
			opts_connect_phone, opts_connect_camera, opts_wifi, opts_sdcard, opts_refresh, opts_spot_point,
			opts_battery, opts_record, opts_playback,
			opts_resolution, opts_photo_size,
			opts_progress, opts_disconnect, opts_recording, opts_nocam;
	/**
	 * Button image sets indexed by DISABLE, NORMAL and PUSH (0, 1, 2); draw_stop holds only
	 * DISABLE and NORMAL, so it must not be indexed with PUSH. draw_battery has six steps indexed
	 * by percent / 20, and draw_wifi_signal is indexed by Wi-Fi level.
	 */
	private Drawable draw_battery[],  draw_wifi_signal[], draw_record[],
	draw_stop[],draw_take_photo[],draw_gallery[],draw_photo[],draw_switch_camera[],draw_switch_video[];
	/**
	 * Focus image sets indexed by FOCUS_NOTHING, FOCUS_SQUARES and FOCUS_CENTER; draw_focus_big
	 * holds the full overlay drawn on meshLayout, which is transparent for FOCUS_NOTHING.
	 */
	private Drawable draw_focus[],draw_focus_big[],draw_focus_push[],draw_charging,draw_top,draw_nocam;
	/**
	 * Three-frame looping connecting animation at 200 ms per frame, started and stopped through
	 * Handler_ShowConnectingAnime.
	 */
	private AnimationDrawable ad_connect;
	
	private MySurfaceView mSurface;
	/**
	 * Stays null until setSize first runs with a real video size, so the focus overlay cannot be
	 * created before the stream has reported its size.
	 */
	private FrameLayout.LayoutParams surface_param;
	private LibVLC libvlc;
	/**
	 * Built at field initialisation and attached to each new MediaPlayer in createPlayer.
	 */
	private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
	private ProgressBar progressBar;
	private FrameLayout meshLayout;
	/**
	 * Text that handler_setRecordText copies into tv_recordTime; updateTimer rebuilds it each
	 * second.
	 */
	private String recordText;
	private String tempFilePath;
	private String videoName;
	/**
	 * Message codes for handler; how each one uses arg1, arg2 and obj is noted at its case in
	 * handleMessage.
	 */
	private static final int handler_RecordStatus = 0,
			     handler_setRecordText = 1,
			     handler_RecordStopStatus = 2,
			     handler_refresh = 3, 
			     handler_setCamModeUi = 4,
				 handler_RecCountdownAnimation = 5, 
				 handler_RecordEnable = 6,
				 handler_setOPModeAndTimer = 7, 
				 handler_updateTimeMode = 8,
				 handler_stopViewFinder = 9,
				 handler_setRecordingImage = 10,
				 handler_setSettingText = 11,
				 Handler_ShowProgressDialog = 12,
				 Handler_ShowConnectingAnime = 13,
				 Handler_TakeSnapshop = 14,
				 Handler_battery = 15,
				 Handler_batteryCharger = 16,
				 Handler_sdcard_remain = 17,
				 Handler_Update_WiFi_Signal = 18;
	/**
	 * Indexes into the button image arrays.
	 */
	private static final int NORMAL = 1;
	private static final int PUSH = 2;
	private static final int DISABLE = 0;
	/**
	 * Focus overlay modes, which also index the focus image arrays; currentFocusMode starts at 0,
	 * which is FOCUS_NOTHING.
	 */
	private static final int FOCUS_NOTHING = 0;
	private static final int FOCUS_SQUARES = 1;
	private static final int FOCUS_CENTER = 2;
	private int currentFocusMode;
	
	/**
	 * isRecording mirrors the camera's recording state as last requested or reported, and
	 * isSetRecord copies it. isRecordStoping is set when the camera reports a stop and blocks a
	 * second stop until a new start clears it. isPause is set in myPause so that the next myResume
	 * runs refreshUI.
	 */
	private boolean isRecording = false,
				isSetRecord = false, isPause = false, 
						isRecordStoping = false,
				isPhotoMode = false;
	/**
	 * checkCardFreeThread is true while updateSdcardAndBatteryThread is scheduled; setCardFree
	 * starts the poll only when the flag is false, and myPause clears it.
	 */
	private boolean waitingForRestart=false,checkCardFreeThread=false;
	/**
	 * Created in myResume and set back to null in myPause, so the camera callback is rebuilt on
	 * each resume after a pause.
	 */
	private MyClientCallback myClientCallback;
	private MyClientCallback.SetPreview previewCallBack;
	private static final int VideoSizeChanged = -1;
	/**
	 * Portrait band heights in design units, stacked as top 160, status 60, middle 1460 and bottom
	 * 300 (1980 in all); the middle band therefore starts at 160 + 60 = 220.
	 */
	private int topLayoutHeight = 160;
	private int statusLayoutHeight = 60;
	private int middleLayoutHeight = 1460;
	private int bottomLayoutHeight = 300;
	/**
	 * -1 is the reset value; handler_RecordStatus writes it back whenever the idle layout is
	 * shown.
	 */
	private int orig_degrees=-1,orig_top=-1;
	private List<Integer> timeModeOptions = new ArrayList<Integer>();
	private final int ANIME_DURATION=200;
	/**
	 * setMjpegSource becomes true once handler_RecordStatus has created a player; releasePlayer
	 * clears it so the next status message builds a new player.
	 */
	private boolean recordTimerStart=true,setMjpegSource=false,isShowTemp=false,isShowAnime=false;
	private MediaPlayer mMediaPlayer=null;
	/**
	 * Number of one-second polls made by checkPlayStateThread; createPlayer resets it to 0.
	 */
	private int loading_retry=0;
	
	/**
	 * start_time is the wall-clock millisecond that the current recording is counted from, and
	 * diff_time is the elapsed milliseconds that updateTimer derives from it.
	 */
	private long start_time=0,diff_time=0,recTimer=0;
	/**
	 * Formatted in UTC (set in myCreateView) so that a Date built from elapsed milliseconds prints
	 * as a duration, e.g. 3,725,000 ms gives 01:02:05; the hour field wraps after 24 hours.
	 */
	private final SimpleDateFormat SDF=new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
	
	private Date remainDate=null;
	/**
	 * recordSyncTime holds the last camera-reported record seconds plus one. WIFI_SIGNAL_LEVELS
	 * sizes draw_wifi_signal and also sets the calculateSignalLevel range of 0 to 4.
	 */
	private int recordSyncTime,WIFI_SIGNAL_LEVELS=5;
	/**
	 * Set when leaving for the gallery so that a late EndReached event does not ask the camera for
	 * app_status.
	 */
	private boolean releaseFlag=false;
	
	
	@Override
	void mySetOrientationBeforeCreateView() {
		// Full screen with an unspecified orientation, so the device may rotate and myChangeView
		// then lays the views out again.
		Velbetor_UI.setFullScreen(this, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.mySetOrientationBeforeCreateView();
	}
	
	/**
	 * Loads every state image once per view creation; the arrays are filled by constant index, so
	 * the index constants and the array sizes must stay in step.
	 */
	private void load_drawable() {
		draw_top=ui.readBitmapDrawableForWR(R.drawable.mask_top);
		draw_nocam=ui.readBitmapDrawableForWR(R.drawable.record_nocam);
		
		draw_focus=new Drawable[3];
		draw_focus[FOCUS_NOTHING]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_focus_layer_none_normal);
		draw_focus[FOCUS_SQUARES]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_focus_layer_grid_normal);
		draw_focus[FOCUS_CENTER]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_focus_layer_spot_normal);
		
		draw_focus_push=new Drawable[3];
		draw_focus_push[FOCUS_NOTHING]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_focus_layer_none_push);
		draw_focus_push[FOCUS_SQUARES]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_focus_layer_grid_push);
		draw_focus_push[FOCUS_CENTER]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_focus_layer_spot_push);
		
		draw_focus_big=new Drawable[3];
		// No overlay image in FOCUS_NOTHING; the overlay view is also hidden in that mode.
		draw_focus_big[FOCUS_NOTHING]= new ColorDrawable(Color.TRANSPARENT);
		draw_focus_big[FOCUS_SQUARES]= ui.readBitmapDrawableForWR(R.drawable.living_view_focus_layer_grid);
		draw_focus_big[FOCUS_CENTER]= ui.readBitmapDrawableForWR(R.drawable.living_view_focus_layer_spot_frame);
		
		draw_record=new Drawable[3];
		draw_record[DISABLE]= ui.readBitmapDrawableForWR(R.drawable.generic_btn_rec_disable);
		draw_record[NORMAL]= ui.readBitmapDrawableForWR(R.drawable.generic_btn_rec_normal);
		draw_record[PUSH]= ui.readBitmapDrawableForWR(R.drawable.generic_btn_rec_push);
		
		draw_take_photo=new Drawable[3];
		draw_take_photo[DISABLE]= ui.readBitmapDrawableForWR(R.drawable.generic_btn_photo_disable);
		draw_take_photo[NORMAL]= ui.readBitmapDrawableForWR(R.drawable.generic_btn_photo_normal);
		draw_take_photo[PUSH]= ui.readBitmapDrawableForWR(R.drawable.generic_btn_photo_push);
		
		draw_stop=new Drawable[2];
		draw_stop[DISABLE]= ui.readBitmapDrawableForWR(R.drawable.generic_btn_recing_disable);
		draw_stop[NORMAL]= ui.readBitmapDrawableForWR(R.drawable.generic_btn_recing_normal);
		
		draw_photo=new Drawable[3];
		draw_photo[DISABLE]= ui.readBitmapDrawableForWR(R.drawable.generic_btn_photo_disable);
		draw_photo[NORMAL]= ui.readBitmapDrawableForWR(R.drawable.generic_btn_photo_normal);
		draw_photo[PUSH]= ui.readBitmapDrawableForWR(R.drawable.generic_btn_photo_push);
		
		draw_gallery=new Drawable[3];
		draw_gallery[DISABLE]= ui.readBitmapDrawableForWR(R.drawable.amba_fw20_gallary_dis);
		draw_gallery[NORMAL]= ui.readBitmapDrawableForWR(R.drawable.amba_fw20_gallary_normal);
		draw_gallery[PUSH]= ui.readBitmapDrawableForWR(R.drawable.amba_fw20_gallary_push);
		
		draw_switch_camera=new Drawable[3];
		draw_switch_camera[DISABLE]= ui.readBitmapDrawableForWR(R.drawable.amba_fw20_preview_camera_dis);
		draw_switch_camera[NORMAL]= ui.readBitmapDrawableForWR(R.drawable.amba_fw20_preview_camera_normal);
		draw_switch_camera[PUSH]= ui.readBitmapDrawableForWR(R.drawable.amba_fw20_preview_camera_push);
		
		draw_switch_video=new Drawable[3];
		draw_switch_video[DISABLE]= ui.readBitmapDrawableForWR(R.drawable.amba_fw20_preview_video_dis);
		draw_switch_video[NORMAL]= ui.readBitmapDrawableForWR(R.drawable.amba_fw20_preview_video_normal);
		draw_switch_video[PUSH]= ui.readBitmapDrawableForWR(R.drawable.amba_fw20_preview_video_push);
		// statusLayout
		draw_battery=new Drawable[6];
		draw_battery[0]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_0,false);
		draw_battery[1]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_20,false);
		draw_battery[2]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_40,false);
		draw_battery[3]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_60,false);
		draw_battery[4]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_80,false);
		draw_battery[5]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_percent_100,false);
		draw_charging= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_battery_charging,false);
		// Five icons, one for each level that calculateSignalLevel can return with
		// WIFI_SIGNAL_LEVELS.
		draw_wifi_signal=new Drawable[WIFI_SIGNAL_LEVELS];
	    draw_wifi_signal[0]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_wifi_icon,false);
	    draw_wifi_signal[1]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_wifi_icon1,false);
	    draw_wifi_signal[2]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_wifi_icon2,false);
	    draw_wifi_signal[3]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_wifi_icon3,false);
	    draw_wifi_signal[4]= ui.readBitmapDrawableForWR(R.drawable.living_view_info_bar_wifi_icon4,false);
		// middleLayout
		ad_connect = new AnimationDrawable();
		ad_connect.addFrame(ui.readBitmapDrawableForWR(R.drawable.amba_fw20_connecting01), 200);
		ad_connect.addFrame(ui.readBitmapDrawableForWR(R.drawable.amba_fw20_connecting02), 200);
		ad_connect.addFrame(ui.readBitmapDrawableForWR(R.drawable.amba_fw20_connecting03), 200);
		// Loops until Handler_ShowConnectingAnime arrives with arg1 0 and stops it.
		ad_connect.setOneShot(false);
		
		// Scales from 10% to full size about the view centre over one second.
		animation_thumb = new AnimationSet(true);
		ScaleAnimation scale_out = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale_out.setDuration(1000);
		animation_thumb.addAnimation(scale_out);
	}

	@Override
	void myCreateView() {
		MyLogger.log(Log.ERROR, "create" + MyLogger.getCallBy());
		MyLogger.log("font scale: " + my.font_scale);
		MyLogger.log("currentMode: " + my.currentMode);
		// Entering from READY moves the shared mode to PREVIEW; any other mode, such as REC when a
		// recording is already running, is kept and later used to seed isRecording.
		if (my.currentMode == MyUnity.MODE_READY) {
			my.currentMode = MyUnity.MODE_PREVIEW;
		}
		
		load_drawable();
		
		isPhotoMode = false;
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		defaultRotation = wm.getDefaultDisplay().getRotation();
		
		// UTC keeps elapsed-millisecond Dates from being shifted by the device's zone offset when
		// they are formatted.
		SDF.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout,
				R.drawable.amba_fw20_bg);
		mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));

		// The middle band sits below the top and status bands, with a top margin of 220 design
		// units.
		middleLayout = ui.createFrameLayout(mainLayout, 0,
				ui.SOURCE_IMAGE_WIDTH,
				middleLayoutHeight, Gravity.TOP, 0, topLayoutHeight
						+ statusLayoutHeight, 0, 0);

		topLayout = ui.createFrameLayout(mainLayout, 0, ui.SOURCE_IMAGE_WIDTH,
				topLayoutHeight, Gravity.TOP, 0, 0, 0, 0);
		
		statusLayout = ui.createFrameLayout(mainLayout, 0,
				ui.SOURCE_IMAGE_WIDTH, statusLayoutHeight, Gravity.TOP, 0,
				topLayoutHeight, 0, 0);

		bottomLayout = ui.createFrameLayout(mainLayout, 0,
				ui.SOURCE_IMAGE_WIDTH, bottomLayoutHeight, Gravity.BOTTOM, 0,
				0, 0, 0);
		ui.setViewBackground(bottomLayout, ui.readBitmapDrawableForWR(R.drawable.mask_bottom));
		
		fl_setting = ui.createFrameLayout(topLayout, 0, 0, 0, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0);
		// The larger frame forwards a finger lift to the gear icon, so the whole area works as the
		// button; returning true consumes every event.
		fl_setting.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					iv_setting.performClick();
				}
				return true;
			}
		});
		iv_setting = ui.createImageView(fl_setting, 0,
				R.drawable.camera_setting_normal,
				R.drawable.camera_setting_push, 0, 0, 1, Gravity.CENTER, 0, 0, 0, 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Settings are blocked during a recording; otherwise the shared mode
						// switches and the callback's changeMode handles the screen change.
						if (isRecording) {
							new AlertDialog.Builder(context)
									.setTitle(
											context.getString(R.string.warning))
									.setMessage(
											context.getString(R.string.pls_stop_record))
									.setNeutralButton(
											context.getString(R.string.ok), null)
									.show();
						} else {
							my.currentMode = MyUnity.MODE_SETTING;
							myClientCallback.callback.changeMode(MyUnity.MODE_PREVIEW,MyUnity.MODE_SETTING);
						}
					}
				});
		fl_focus_mode = ui.createFrameLayout(topLayout, 0, 0, 0, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0);
		fl_focus_mode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					iv_focus_mode.performClick();
				}
				return true;
			}
		});
		iv_focus_mode = ui.createImageView(fl_focus_mode, 0,
				R.drawable.living_view_info_bar_focus_layer_grid_normal, 0, 0,
				0, 1, Gravity.CENTER, 0, 0, 0, 0, null);
		// The focus button handles raw events: ACTION_DOWN shows the pushed image of the next
		// mode, and ACTION_UP advances currentFocusMode from NOTHING to SQUARES to CENTER and back
		// to NOTHING. The overlay update below runs on every event.
		iv_focus_mode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The overlay is created lazily on the first touch, and only once setSize has
				// placed the surface; it reuses the surface's layout params so it covers the
				// video.
				if (meshLayout == null  && surface_param != null) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSurface
							.getLayoutParams();
					meshLayout = new FrameLayout(context);
					middleLayout.addView(meshLayout, lp);
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					switch (currentFocusMode) {
					case FOCUS_NOTHING:
						ui.setViewBackground(iv_focus_mode,
								draw_focus_push[FOCUS_SQUARES]);
						break;
					case FOCUS_SQUARES:
						ui.setViewBackground(iv_focus_mode,
								draw_focus_push[FOCUS_CENTER]);
						break;
					case FOCUS_CENTER:
						ui.setViewBackground(iv_focus_mode,
					    draw_focus_push[FOCUS_NOTHING]);
						break;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					switch (currentFocusMode) {
					case FOCUS_NOTHING:
						ui.setViewBackground(iv_focus_mode,
								draw_focus[FOCUS_CENTER]);
						currentFocusMode = FOCUS_SQUARES;
						break;
					case FOCUS_SQUARES:
						ui.setViewBackground(iv_focus_mode,
								draw_focus[FOCUS_NOTHING]);
						currentFocusMode = FOCUS_CENTER;
						break;
					case FOCUS_CENTER:
						ui.setViewBackground(iv_focus_mode,
								draw_focus[FOCUS_SQUARES]);
						currentFocusMode = FOCUS_NOTHING;
						break;
					}
				}
				// The overlay follows the mode: it is hidden for FOCUS_NOTHING, FOCUS_CENTER adds
				// a spot-point image at its centre, and the other modes clear any child view.
				if (meshLayout != null) {
					ui.setViewBackground(meshLayout,draw_focus_big[currentFocusMode]);
					meshLayout.setVisibility(currentFocusMode == FOCUS_NOTHING ? View.GONE : View.VISIBLE);
					if (currentFocusMode == FOCUS_CENTER) {
						ui.createImageView(meshLayout, 1,R.drawable.living_view_focus_layer_spot_point,0, 0, 0, 0, Gravity.CENTER, 0, 0, 0, 0, null);
					} else {
						meshLayout.removeAllViews();
					}
				}
				return true;
			}
		});
		
		// The record-time area sits at the top right and is 200 units wide; it holds a dot image,
		// with the elapsed-time text 40 units to its right.
		fl_record_time = ui.createFrameLayout(mainLayout, 0, 200,
				topLayoutHeight, Gravity.RIGHT|Gravity.TOP, 0, 0, 0, 0);
		
		int textMargin=40;
		iv_recording = ui.createImageView(fl_record_time, 1, R.drawable.generic_btn_recing_dot,
				0, 0, 0, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0,0, 0, 0,null);
		tv_recordTime = ui.createTextView(fl_record_time, 0, "", 16,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Color.WHITE, 0, Gravity.LEFT, Gravity.LEFT | Gravity.CENTER_VERTICAL, textMargin, 0,
				0, 0);

		// middleLayout
		mSurface = new MySurfaceView(context);
		holder = mSurface.getHolder();
		holder.addCallback(this);

		// middleLayout
		int moveUp=50;
		// Connection panel centred in the middle band, holding the phone, link and camera images
		// plus the status texts; changeUI picks which of them are shown.
		fl_connect = ui.createFrameLayout(middleLayout, 0, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0);
		iv_connect_phone = ui.createImageView(fl_connect, 0,
				R.drawable.amba_fw20_connect_phone, 0, 0, 0, 0, Gravity.LEFT
						| Gravity.TOP, 0, moveUp, 0, 0, null);
		iv_disconnect = ui.createImageView(fl_connect, 0,
				R.drawable.amba_fw20_disconnect, 0, 0, 0, 0, Gravity.CENTER_HORIZONTAL
						| Gravity.TOP, 0, moveUp, 0, 0, null);
		iv_connecting = ui.createImageView(fl_connect, 0,R.drawable.amba_fw20_connecting03, 0, 0, 0, 0, Gravity.CENTER_HORIZONTAL| Gravity.TOP, 0, moveUp,0, 0, null);
		Velbetor_UI.setViewBackground(iv_connecting, ad_connect);
		iv_connect_camera = ui.createImageView(fl_connect, 0,
				R.drawable.amba_fw20_connect_camera, 0, 0, 0, 0, Gravity.RIGHT
						| Gravity.TOP, 0, moveUp, 0, 0, null);
		int moveDown=20;
		tv_connecting = ui.createTextView(fl_connect, 0,
				getString(R.string.connecting), 36, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, getResources().getColor(
						R.color.text_push_color), 0,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,
				0, 0, moveDown);
		tv_connect_fail = ui.createTextView(fl_connect, 0,
				getString(R.string.connection_failed), 36,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				getResources().getColor(R.color.connecting_fail), 0,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0,
				0, 0, moveDown);
		tv_connect_hint = ui.createTextView(fl_connect, 0,
				getString(R.string.connection_hint), 36,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				getResources().getColor(R.color.connecting_hint), 0,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 60, 0,
				0);
		tv_how_to_connect = ui.createTextView(fl_connect, 0, "", 36,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				getResources().getColor(R.color.text_push_color), 0,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 30);
		SpannableString content = new SpannableString(
				getString(R.string.how_to_connect));
		// Underlines the whole help text so that it reads as a link.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tv_how_to_connect.setText(content);
		tv_how_to_connect.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens the help screen on ACTION_DOWN and consumes the rest of the gesture.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(context,
							A2_1_ConnectHelpActivity.class);
					startActivity(intent);
				}
				return true;
			}
		});
		
		// Size read early here because it is needed to size the fl_refresh hit area below.
		opts_refresh=ui.getImageWH(R.drawable.preview,false);
		View.OnClickListener onClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshUI();
			}
		};
		iv_refresh = ui.createImageView(middleLayout, 0,
				R.drawable.preview, 0, 0, 0, 0, Gravity.RIGHT | Gravity.TOP,
				0, 100, 0, 0, onClickListener);
		
		fl_refresh=ui.createFrameLayout(0);
		fl_refresh.setOnClickListener(onClickListener);
		// The hit area is the refresh image plus 150 design units in each direction, both scaled
		// by scaleW, e.g. a 100-unit image at scaleW 0.5 gives a 125-pixel square. It is placed
		// (160 + 270) = 430 units down, scaled by scaleH.
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams((int)((opts_refresh.outWidth+150)*ui.scaleW), (int)((opts_refresh.outHeight+150)*ui.scaleW));
		lp.gravity=Gravity.RIGHT | Gravity.TOP;
		lp.topMargin=(int)((topLayoutHeight+270)*ui.scaleH);
		addContentView(fl_refresh, lp);
		iv_refresh2 = ui.createImageView(fl_refresh, 0,
				R.drawable.refresh, 0, 0, 0, 0, Gravity.RIGHT | Gravity.TOP,
				0, 0, 0, 0, onClickListener);
		
		fl_refresh.setVisibility(View.GONE);
		iv_refresh.setVisibility(View.GONE);
		// bottomLayout
		iv_gallery = ui.createImageView(bottomLayout, 0,
				R.drawable.amba_fw20_gallary_dis, 0,
				0, 0, 0, Gravity.CENTER, 0,
				0, 100, 0, null);
		// Gallery button: shows the push image on ACTION_DOWN; on ACTION_UP, unless a recording is
		// running, it tears down the stream before switching screens.
		iv_gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					ui.setViewBackground(iv_gallery,draw_gallery[PUSH]);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ui.setViewBackground(iv_gallery,draw_gallery[NORMAL]);
					if(isRecording){
						new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.warning))
						.setMessage(context.getString(R.string.pls_stop_record))
						.setNeutralButton(context.getString(R.string.ok), null).show();
					} else {
						// Must be set before releasePlayer so that an EndReached event does not
						// re-query the camera while the screen is being left.
						releaseFlag=true;
						if(middleLayout != null && mSurface != null){
							middleLayout.removeView(mSurface);
						}
						if (libvlc != null) {
							releasePlayer();
						}
						// The screen switch runs 500 ms after the player has been released.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								MyUnity.changeUi(activity, context, A3_PlaybackModeActivity.class,MyUnity.EFFECTS.ACTIVITY_EFFECTS_NEXT);
								my.currentMode = MyUnity.MODE_PLAYBACK;
							}
						}, 500);
					}
				}
				return true;
			}
		});
		iv_record = ui.createImageView(bottomLayout, 0,R.drawable.generic_btn_rec_disable,0, 0, 0, 0, Gravity.CENTER, 0,0, 0, 0, null);
		iv_record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					// A touch-down while recording or in photo mode posts Handler_TakeSnapshop,
					// which only re-lays out the gallery icon while a stream is playing. In the
					// other branch isPhotoMode is false, so the record push image is the one
					// shown.
					if(isRecording || isPhotoMode){
						handler.sendEmptyMessage(Handler_TakeSnapshop);
						ui.setViewBackground(iv_record,draw_stop[DISABLE]);
					} else {
						ui.setViewBackground(iv_record,isPhotoMode ? draw_take_photo[PUSH] : draw_record[PUSH]);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Photo: shows the waiting dialog and sends TAKE_PHOTO; the result comes back
					// through takePhotoResult.
					if (isPhotoMode) {
						ui.setViewBackground(iv_record,
								draw_take_photo[NORMAL]);
						myClientCallback.callback.SendDialog(true); 
						my.socket.sendCommand(MyMessage.TAKE_PHOTO);
					} else {
						handler.sendEmptyMessage(handler_stopViewFinder);
						MyLogger.log("isRecording: " + isRecording + " current mode: "+ my.currentMode);
						// Stop: skipped while isRecordStoping is set, that is once the camera has
						// already reported the stop. Otherwise it sends preview mode and restores
						// the record image, and the camera's confirmation arrives through
						// setRecordStatus(false).
						if (isRecording) {
							if (!isRecordStoping) {
								myClientCallback.callback.SendDialog(true); 
								isRecording = false;
								my.currentMode = MyUnity.MODE_REC;
								my.socket.sendPreviewMode(true);
								ui.setViewBackground(iv_record,draw_record[NORMAL]);
							}
						} else {
							// Start: the flags are set before the camera confirms, so the UI
							// switches at once. The timer fields are zeroed so that
							// setRecordStatus(true) counts from now, and its GET_RECORD_TIME
							// request then resynchronises the count.
							ui.setViewBackground(iv_record,
									draw_stop[NORMAL]);
							isSetRecord=true;
							isRecording=true;
							recordText="";
							handler.sendEmptyMessage(handler_setRecordText);
							my.currentMode = MyUnity.MODE_PREVIEW;
							my.socket.sendRecordMode(true);
							my.recStartTime=0;
							diff_time=0;
							MyLogger.log("start recording diff time: " + diff_time);
							start_time=System.currentTimeMillis();
							MyLogger.log("start recording start time: "+ start_time);
						}
					}
				}
				return true;
			}
		});
		iv_switch = ui.createImageView(bottomLayout, 0,
				R.drawable.amba_fw20_preview_camera_dis, 0, 0, 0,
				0, Gravity.CENTER, 100, 0, 0, 0, null);
		// Switches between video and photo mode; the switch is blocked during a recording.
		iv_switch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ui.setViewBackground(iv_switch,isPhotoMode ? draw_switch_video[PUSH]:draw_switch_camera[PUSH]);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if(isRecording){
						new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.warning))
						.setMessage(context.getString(R.string.pls_stop_record))
						.setNeutralButton(context.getString(R.string.ok), null).show();
					} else {
						// Shows the status block of the mode being entered, then flips isPhotoMode
						// and refreshes the remaining-space text, which shows remaining photos in
						// photo mode and remaining time in video mode.
						if(isPhotoMode){
							resolutionLayout.setVisibility(View.VISIBLE);
							photoLayout.setVisibility(View.GONE);
						} else {
							resolutionLayout.setVisibility(View.GONE);
							photoLayout.setVisibility(View.VISIBLE);
							
						}
						isPhotoMode= !isPhotoMode;
						handler.sendEmptyMessage(Handler_sdcard_remain);
					}
					// The images are reset after every finger lift, including when the switch was
					// blocked.
					ui.setViewBackground(iv_switch, isPhotoMode ? draw_switch_video[NORMAL]:draw_switch_camera[NORMAL]);
					ui.setViewBackground(iv_record,isPhotoMode ? draw_take_photo[NORMAL]:draw_record[NORMAL]);
				}
				return true;
			}
		});
		iv_logo = ui.createImageView(mainLayout, 0, R.drawable.mediaplus_logo, 0, 0, 0,0, Gravity.LEFT | Gravity.TOP, 20, 0, 0, 0, null);

		// The resolution and photo-size blocks share one slot, and only one of them is visible at
		// a time.
		resolutionLayout = ui.createFrameLayout(statusLayout,0, 170,LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0);
		iv_resolution = ui.createImageView(resolutionLayout,0,R.drawable.living_view_info_bar_resolution_video_icon,0, 0, 0, 0,Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0, null);
		tv_resolution = ui.createTextView(resolutionLayout, 0,"", 20,0, 0,Color.WHITE, 0,
				Gravity.CENTER, Gravity.LEFT | Gravity.CENTER_VERTICAL, 60, 0, 0,0);
		photoLayout = ui.createFrameLayout(statusLayout, 0, 170,LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0);
		iv_photo_size = ui.createImageView(photoLayout, 0,R.drawable.living_view_info_bar_resolution_photo_icon,0, 0, 0, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0, null);
		tv_photo_size = ui.createTextView(photoLayout, 0, "", 20, 0, 0,Color.WHITE, 0, Gravity.CENTER, Gravity.LEFT | Gravity.CENTER_VERTICAL, 60, 0, 0, 0);
		photoLayout.setVisibility(View.GONE);

		iv_wifi = ui.createImageView(statusLayout,0,R.drawable.living_view_info_bar_wifi_icon,0, 0, 0, 0,Gravity.LEFT | Gravity.CENTER_VERTICAL, 200, 0, 0, 0,null);
		
		batteryLayout = ui.createFrameLayout(statusLayout, 0, 145, LayoutParams.MATCH_PARENT,Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 10, 0);
		iv_battery = ui.createImageView(batteryLayout, 0,R.drawable.living_view_info_bar_battery_charging, 0, 0, 0, 0,Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0,0, null);
		tv_battery = ui.createTextView(batteryLayout, 0, "", 20, 0, 0,Color.WHITE, 0, Gravity.CENTER, Gravity.LEFT | Gravity.CENTER_VERTICAL, 60, 0, 0, 0);

		spaceLayout = ui.createFrameLayout(statusLayout, 0, 145, LayoutParams.MATCH_PARENT,Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 180, 0);
		iv_sdcard= ui.createImageView(spaceLayout, 0,R.drawable.living_view_info_bar_sdcard_remain_icon_salix, 0, 0, 0, 0,Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0,0, null);
		tv_sdcard = ui.createTextView(spaceLayout, 0, "", 20, 0, 0,Color.WHITE, 0, Gravity.CENTER, Gravity.LEFT | Gravity.CENTER_VERTICAL, 60, 0, 0, 0);

		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.loading_rotate));
		// The spinner is 50 by 50 pixels here and is resized in myChangeView;
		// Handler_ShowProgressDialog toggles it.
		middleLayout.addView(progressBar, 50, 50);
		
		ui.relativeView(resolutionLayout, iv_wifi, 0, 0, 45, 0);
		ui.relativeView(batteryLayout, spaceLayout, 20, 0, 0, 0);

		// A recording already running when the screen is built (shared mode REC) is picked up
		// here, so handler_RecordStatus shows the stop button and the timer.
		isRecording=(my.currentMode==MyUnity.MODE_REC);
		isSetRecord=isRecording;
			
		previewCallBack = new MyClientCallback.SetPreview() {
			@Override
			public void setRecordStatus(boolean flag) {
				 MyLogger.log(Log.INFO, "handler_RecordStatus: " + flag);
				isRecording = flag;
				isSetRecord = isRecording;
				handler.sendEmptyMessage(handler_RecordStatus);
				if (flag){
					start_time=System.currentTimeMillis()-diff_time;
					handler.post(updateTimer);
					my.socket.sendCommand(MyMessage.GET_RECORD_TIME);
					recordTimerStart = true;
					isRecordStoping = false;
				} else {
					handler.removeCallbacks(updateTimer);
					my.socket.sendCommand(MyMessage.GET_ALL_SETTING);
					recordTimerStart = false;
					isRecordStoping = true;
				}
			}
			@Override
			public void setRecordStopStatus() {
				handler.sendEmptyMessage(handler_RecordStopStatus);
			}
			@Override
			public void setRecordTimerStart() {
				recordTimerStart = true;
			}
			@Override
			public void setRecordEnable(boolean flag) {
				// arg1 is 1 to enable the record button and 0 to disable it.
				handler.sendMessage(Message.obtain(handler, handler_RecordEnable,flag?1:0,0));
			}
			@Override
			public void refresh(int mode) {
				if (my.noNetwork || my.connectStatus != 2) {
					handler.sendEmptyMessage(handler_refresh);
				} else {
					isSetRecord=(mode==MyUnity.MODE_REC);
					isRecording=isSetRecord;
					MyLogger.log("refresh: " + isRecording + " noNetwork: "+ my.noNetwork+" connected: "+my.connectStatus);
					my.socket.sendCommand(MyMessage.GET_ALL_SETTING);
				}
			}
			@Override
			public void setRecModeAndTimer(int recMode, int timerMode) {
			}

			@Override
			public void setCardFree(int remain) {
				if(isDebug){
					MyLogger.log("check card thread: "+checkCardFreeThread);
				} 
				if (!checkCardFreeThread) {
					checkCardFreeThread=true;
					handler.post(updateSdcardAndBatteryThread);
				}
			}
			
			// Schedules a read of one setting type on the handler after delay milliseconds.
			private void sendDelayCommand(final String type, final int delay) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						my.socket.getSetting(false, type);
					}
				}, delay);
			}
			
			@Override
			public void resetCameraSettings(CameraSettings camera_settings) {
				try{
					if (my != null && my.socket != null) {
						if (!my.noNetwork && my.connectStatus == 2) {
							if (camera_settings != null) {
								handler.sendMessage(Message.obtain(handler,Handler_ShowProgressDialog, 1, 0));
								if(camera_settings.getValue("app_status")==null){
									my.cameraSettings.setAppStatus(my.currentAppMode);
								}
								handler.sendEmptyMessage(handler_setSettingText);
								MyLogger.log(Log.INFO, "sleep 200 ms");
								Thread.sleep(200);
								my.socket.getRemainTimeAndBattery(isPhotoMode);
								if (isRecording) {
									my.socket.sendCommand(MyMessage.GET_RECORD_TIME);
									recordTimerStart = true;
									isRecordStoping = false;
								}
								handler.sendEmptyMessage(handler_refresh);
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void setRemainTime(String remain) {
				handler.sendEmptyMessage(Handler_sdcard_remain);
			}
			@Override
			public void timeModeOptions(List<String> rates) {
			}

			@Override
			public void setRecordTime(long time) {
				MyLogger.log("time: "+time+" my.recStartTime: "+my.recStartTime);
				recordSyncTime=(int)time+1;
				start_time=System.currentTimeMillis()-time*1000;
			}
			@Override
			public void setRecordStop(int reason) {
				MyLogger.log("set record stop");
				handler.sendEmptyMessage(handler_stopViewFinder);
				stopRecording();
			}

			@Override
			public void setRecordStart() {
				MyLogger.log("set record start: " + isRecording+ " waitingForRestart: "+waitingForRestart);
				setRecordStatus(true);
			}
			private void stopRecording(){
				// Guarded so that a stop already handled through setRecordStatus(false) does not
				// reopen the socket a second time.
				if (!isRecordStoping) {
					isRecording = false;
					handler.sendEmptyMessage(handler_RecordStopStatus);
					my.currentMode = MyUnity.MODE_REFRESH;
					my.socket.open(context);
				}
			}
			@Override
			public void setOpAndTimeMode() {
			}

			@Override
			public void takePhotoResult() {
				MyLogger.log(Log.INFO, "handler_RecordStatus");
				handler.sendEmptyMessage(handler_RecordStatus);				
			}

			@Override
			public void battery(int level) {
				// arg1 carries the battery percent, and arg2 is -1.
				handler.sendMessage(Message.obtain(handler, Handler_battery, level, -1));
			}

			@Override
			public void batteryCharger(boolean isCharging) {
				// The charging flag travels boxed in obj.
				handler.sendMessage(Message.obtain(handler, Handler_batteryCharger, -1, -1,isCharging));
			}
		};
		// Connects unless there is no network; the callback that receives the replies is
		// registered later, in myResume.
		if(!my.noNetwork){
			my.socket.open();
		}
	}

	@Override
	void myChangeView(boolean isLandscape) {
		MyLogger.log(Log.ERROR, MyLogger.getCallBy() + ", ui.realHeight: "+my.realHeight+", realHeight_v: "+my.realHeight_v);
	    final int icon_margin=212;
		MyLogger.log("landscape: " + isLandscape + " scale w: " + ui.scaleW + " h: "+ ui.scaleH);
				
		opts_bg = ui.getImageWH(R.drawable.amba_fw20_bg,false);
		opts_nocam=ui.getImageWH(R.drawable.record_nocam,false);
		opts_setting = ui.getImageWH(R.drawable.camera_setting_disable,false);
		opts_recording = ui.getImageWH(R.drawable.generic_btn_recing_dot,false);
		opts_refresh=ui.getImageWH(R.drawable.preview,false);
		opts_playback = ui.getImageWH(R.drawable.amba_fw20_gallary_dis,false);
		opts_record = ui.getImageWH(R.drawable.generic_btn_rec_disable,false);
		opts_switch = ui.getImageWH(R.drawable.amba_fw20_preview_camera_dis,false);
		opts_focus=ui.getImageWH(R.drawable.living_view_info_bar_focus_layer_none_normal,false);
		opts_logo = ui.getImageWH(R.drawable.mediaplus_logo,false);
		opts_connect = ui.getImageWH(R.drawable.amba_fw20_connecting03,false);
		opts_disconnect = ui.getImageWH(R.drawable.amba_fw20_disconnect,false);
		opts_connect_phone = ui.getImageWH(R.drawable.amba_fw20_connect_phone,false);
		opts_connect_camera = ui.getImageWH(R.drawable.amba_fw20_connect_camera,false);
		opts_wifi = ui.getImageWH(R.drawable.living_view_info_bar_wifi_icon,false);
		
		opts_resolution = ui.getImageWH(isLandscape?R.drawable.living_view_info_bar_resolution_video_icon_salix_land:R.drawable.living_view_info_bar_resolution_video_icon,false);
		opts_photo_size=ui.getImageWH(isLandscape?R.drawable.living_view_info_bar_resolution_photo_icon_salix_land:R.drawable.living_view_info_bar_resolution_photo_icon,false);
		opts_spot_point=ui.getImageWH(R.drawable.living_view_focus_layer_spot_point,false);
		// myScale fits the background to the screen height and then grows by 10%, e.g. a screen
		// height of 1920 over a background height of 1920 gives 1.0 and then 1.1. Landscape
		// divides by the background width instead.
		if (isLandscape) {
			my.myScale = (float) ui.screenHeight / opts_bg.outWidth;
		} else {
			my.myScale = (float) ui.screenHeight / opts_bg.outHeight;
		}
		MyLogger.log("width: " + ui.screenWidth + " screenSize: "+ ui.screenSizeWidth + " source: " + ui.SOURCE_IMAGE_WIDTH+" scale: "+ my.myScale);
		my.myScale *= 1.1f;

		ui.set_object_width_height_gravity_position(topLayout, 0, isLandscape ? (topLayoutHeight+20) : LayoutParams.MATCH_PARENT,isLandscape ? LayoutParams.MATCH_PARENT : topLayoutHeight,
				isLandscape ? Gravity.LEFT : Gravity.TOP, 0, 0, 0, 0, null, 0,my.myScale);
		ui.setViewBackground(topLayout, isLandscape ? new ColorDrawable(Color.TRANSPARENT) : draw_top);
		ui.set_object_width_height_gravity_position(statusLayout, 0,isLandscape ? (topLayoutHeight+20) : LayoutParams.MATCH_PARENT,
				isLandscape ? LayoutParams.MATCH_PARENT : statusLayoutHeight, isLandscape ? Gravity.LEFT : Gravity.TOP, 0, isLandscape ? 0: topLayoutHeight, 0, 0, null, 0, my.myScale);
		MyLogger.log("SOURCE_IMAGE_WIDTH: " + ui.SOURCE_IMAGE_WIDTH);
		ui.set_object_width_height_gravity_position(middleLayout, 0,LayoutParams.MATCH_PARENT, isLandscape ? ui.SOURCE_IMAGE_HEIGHT : middleLayoutHeight,
				Gravity.TOP, 0, isLandscape ? 0 : topLayoutHeight, 0, 0, null, 0,isLandscape ? 0 : my.myScale);
		ui.set_object_width_height_gravity_position(bottomLayout, 0,isLandscape ? bottomLayoutHeight : LayoutParams.MATCH_PARENT,
				isLandscape ? LayoutParams.MATCH_PARENT : bottomLayoutHeight, isLandscape ? Gravity.RIGHT : Gravity.BOTTOM,0, 0, 0, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(iv_logo, 1,isLandscape ? opts_logo.outWidth : (int) (opts_logo.outWidth * 1.2f),
				isLandscape ? opts_logo.outHeight : (int) (opts_logo.outHeight * 1.2f), isLandscape ? Gravity.LEFT| Gravity.BOTTOM : Gravity.LEFT | Gravity.TOP, 15, isLandscape ? 0: 30, 0, isLandscape ? 30 : 0,
				null, 0, my.myScale);
		
		// In landscape the status items stack down the left column at top margins of 424
		// (battery), 636 (card), 853 (Wi-Fi) and 975 (resolution and photo size, from 212 × 4.6
		// truncated). In portrait they sit side by side, placed by their left and right margins.
		ui.set_object_width_height_gravity_position(batteryLayout, 0, isLandscape ? LayoutParams.MATCH_PARENT:(int)(opts_focus.outWidth*1.5f),isLandscape ? opts_focus.outHeight-20 : LayoutParams.MATCH_PARENT,
				isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, isLandscape ? 424 : 0, isLandscape ? 0 : 40, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(spaceLayout, 0, isLandscape ? LayoutParams.MATCH_PARENT:(int)(opts_focus.outWidth*1.65f),isLandscape ? opts_focus.outHeight-20 : LayoutParams.MATCH_PARENT,
				isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, isLandscape ? 636 : 0, isLandscape ? 0 : 300, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(iv_wifi, 1,opts_wifi.outWidth,opts_wifi.outHeight, isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.LEFT | Gravity.CENTER_VERTICAL, isLandscape ? 0 : 400, isLandscape ? 853 : 0, 0, 0,
		ui.readBitmapDrawableForWR(isLandscape ? R.drawable.living_view_info_bar_wifi_icon_salix_land : R.drawable.living_view_info_bar_wifi_icon), 0, my.myScale);
		
		
		ui.set_object_width_height_gravity_position(resolutionLayout, 0,isLandscape ? LayoutParams.MATCH_PARENT: (opts_focus.outWidth*2),isLandscape ? opts_focus.outHeight+20: LayoutParams.MATCH_PARENT, 
				isLandscape?Gravity.TOP | Gravity.CENTER_HORIZONTAL:Gravity.LEFT | Gravity.CENTER_VERTICAL, isLandscape? 0:40, isLandscape ? (int)(icon_margin*4.6): 0,0,0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(iv_resolution,1,isLandscape? opts_resolution.outWidth: opts_resolution.outWidth,isLandscape? opts_resolution.outHeight: opts_resolution.outHeight, isLandscape?Gravity.TOP | Gravity.CENTER_HORIZONTAL: Gravity.LEFT | Gravity.CENTER_VERTICAL, 
				isLandscape? 0:10,isLandscape ? 15: 0,0,0, ui.readBitmapDrawableForWR(isLandscape?R.drawable.living_view_info_bar_resolution_video_icon_salix_land:R.drawable.living_view_info_bar_resolution_video_icon), 0, my.myScale);
		ui.set_object_width_height_gravity_position(tv_resolution,0, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.LEFT | Gravity.CENTER_VERTICAL, isLandscape ? 0: 80, isLandscape ? 70 : 0,0,0,
				null, 0, my.myScale);
		
		ui.set_object_width_height_gravity_position(photoLayout, 0,isLandscape ? LayoutParams.MATCH_PARENT:(int)(opts_focus.outHeight*2.5f),isLandscape ? opts_focus.outHeight-20 : LayoutParams.MATCH_PARENT,
				isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.LEFT | Gravity.CENTER_VERTICAL, isLandscape? 0:50, isLandscape ? (int)(icon_margin*4.6): 0,0,0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(iv_photo_size,1,isLandscape? opts_resolution.outWidth: opts_resolution.outWidth,isLandscape? opts_resolution.outHeight: opts_resolution.outHeight, isLandscape?Gravity.TOP | Gravity.CENTER_HORIZONTAL: Gravity.LEFT | Gravity.CENTER_VERTICAL, 
				isLandscape? 0:10,isLandscape ? 15: 0,0,0, ui.readBitmapDrawableForWR(isLandscape?R.drawable.living_view_info_bar_resolution_photo_icon_salix_land:R.drawable.living_view_info_bar_resolution_photo_icon), 0, my.myScale);
		ui.set_object_width_height_gravity_position(tv_photo_size,0, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.LEFT | Gravity.CENTER_VERTICAL, isLandscape ? 0: 80, isLandscape ? 70 : 0,0,0,
				null, 0, my.myScale);
		
		opts_sdcard = ui.getImageWH(isLandscape?R.drawable.living_view_info_bar_sdcard_remain_icon_salix_land:R.drawable.living_view_info_bar_sdcard_remain_icon_salix,false);
		ui.set_object_width_height_gravity_position(iv_sdcard, 1, isLandscape ? opts_sdcard.outWidth : opts_sdcard.outWidth, isLandscape ? opts_sdcard.outHeight : opts_sdcard.outHeight, 
				isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL:Gravity.LEFT | Gravity.CENTER_VERTICAL, isLandscape ? 0:10,  isLandscape ? 10:0,0,0, ui.readBitmapDrawableForWR(isLandscape
				? R.drawable.living_view_info_bar_sdcard_remain_icon_salix_land : R.drawable.living_view_info_bar_sdcard_remain_icon_salix), 0, my.myScale);
		ui.set_object_width_height_gravity_position(tv_sdcard,0, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL:Gravity.LEFT | Gravity.CENTER_VERTICAL, isLandscape ? 0:85,isLandscape ? 65:0,0,0, null, 0, my.myScale);
		ui.setTextView(tv_sdcard, null, 32, Color.WHITE, 0);
		opts_battery = ui.getImageWH(R.drawable.living_view_info_bar_battery_charging,false);
		ui.set_object_width_height_gravity_position(iv_battery, 1, isLandscape ? (int)(opts_battery.outWidth*0.9) : (int)(opts_battery.outWidth*0.9), isLandscape ? (int)(opts_battery.outHeight*0.9) : (int)(opts_battery.outHeight*0.9), 
		isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL:Gravity.LEFT | Gravity.CENTER_VERTICAL, isLandscape ? 0:10, isLandscape ? 10:0,0,0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(tv_battery,0, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, isLandscape ?Gravity.TOP | Gravity.CENTER_HORIZONTAL:Gravity.LEFT | Gravity.CENTER_VERTICAL, isLandscape ? 0:100, isLandscape ? 65:0,0,0,
				null, 0, my.myScale);
		ui.setTextView(tv_battery, null, 32, Color.WHITE, 0);


		ui.set_object_width_height_gravity_position(fl_setting, 0, isLandscape ? LayoutParams.MATCH_PARENT:opts_focus.outWidth,
				isLandscape ? (opts_focus.outHeight-20): LayoutParams.MATCH_PARENT, isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, isLandscape ? 15 : 0, isLandscape ? 0 : 20, 0, null, 0, my.myScale);
		
		ui.set_object_width_height_gravity_position(iv_setting, 1, opts_setting.outWidth,
				opts_setting.outHeight, Gravity.CENTER, 0, 0, 0, 0, null, 0, my.myScale);
		// In landscape the focus button sits at a top margin of 212 (icon_margin) and the settings
		// button at 15.
		ui.set_object_width_height_gravity_position(fl_focus_mode, 0, isLandscape ? LayoutParams.MATCH_PARENT:opts_focus.outWidth,
				isLandscape ? opts_focus.outHeight : LayoutParams.MATCH_PARENT, isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, isLandscape ? icon_margin : 0, isLandscape ? 0 : 200, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(iv_focus_mode, 1, opts_focus.outWidth,
				opts_focus.outHeight, Gravity.CENTER, 0, 0, 0, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(fl_record_time,0, 200,topLayoutHeight, Gravity.RIGHT|Gravity.TOP, 0,isLandscape ? 5 : 0, isLandscape ?(bottomLayoutHeight+10): 20, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(iv_recording,1,opts_recording.outWidth,opts_recording.outHeight, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0,
				0,null, 0, my.myScale);
		int moveUp = 20;
		int moveDown = 5;
		ui.set_object_width_height_gravity_position(fl_connect,0, 900, isLandscape ? 700 : 800,
				Gravity.CENTER, 0, 0, 0, isLandscape ? 0 : 50, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(iv_connecting, 1, opts_connect.outWidth,
				opts_connect.outHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, moveUp, moveDown, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(iv_disconnect, 1, opts_disconnect.outWidth,
				opts_disconnect.outHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, moveUp, moveDown, 0, null, 0,
				my.myScale);
		ui.set_object_width_height_gravity_position(iv_connect_phone, 1,opts_connect_phone.outWidth,
				opts_connect_phone.outHeight, Gravity.LEFT| Gravity.TOP, 60, 10, 0, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(iv_connect_camera,1,opts_connect_camera.outWidth,
				opts_connect_camera.outHeight, Gravity.RIGHT | Gravity.TOP, 0, 10, 20, 0, null, 0,my.myScale);
		
		// Keeps the focus overlay matching the surface after the layout has changed.
		if(meshLayout != null && mSurface != null){
			meshLayout.setLayoutParams(mSurface.getLayoutParams());
		}
		
		// The gallery and switch images are drawn at 1.3 times their source size; in landscape
		// they move to the bottom and top of the right column.
		ui.set_object_width_height_gravity_position(iv_gallery, 1,(int)(opts_playback.outWidth*1.3f), (int)(opts_playback.outHeight*1.3f), 
				isLandscape ? Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM : Gravity.LEFT|Gravity.CENTER_VERTICAL, isLandscape?0: 120, 0, 0, isLandscape ? 120 : 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(iv_record, 1, opts_record.outWidth,
				opts_record.outHeight, Gravity.CENTER, 0, 0, 0, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(iv_switch, 1,(int)(opts_switch.outWidth*1.3f), (int)(opts_switch.outHeight*1.3f), 
				isLandscape ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, isLandscape ? 120 : 0, isLandscape ? 0 : 120, 0, null, 0, my.myScale);
		
		ui.set_object_width_height_gravity_position(progressBar, 1,(int)(opts_switch.outWidth*0.8f), (int)(opts_switch.outHeight*0.8f), Gravity.CENTER, 0, 0, 0, 0, null, 0, my.myScale);
		ui.setTextView(tv_recordTime, null, 32, Color.WHITE, 0);
		ui.setTextView(tv_resolution, null, 32, Color.WHITE, 0);
		ui.setTextView(tv_photo_size, null, 32, Color.WHITE, 0);
		ui.setTextView(tv_connecting, null, 60, getResources().getColor(
				R.color.text_push_color), 0);
		ui.setTextView(tv_connect_fail, null, 60, getResources().getColor(
				R.color.connecting_fail), 0);
		ui.setTextView(tv_connect_hint, null, 60, getResources().getColor(
				R.color.connecting_hint), 0);
		ui.setTextView(tv_how_to_connect, null, 60, getResources().getColor(
				R.color.text_push_color), 0);
	}

	/**
	 * Chooses the screen state from connectStatus: 0 shows the failed panel with the gallery still
	 * usable, 1 shows the connecting animation with the gallery disabled, and 2 with a network
	 * enables the controls. In both not-connected cases the switch and record buttons are disabled
	 * and the player is released.
	 */
	private void changeUI() {
		MyLogger.log(MyLogger.getCallBy());
		MyLogger.log("isRecording: " + isRecording +" connected: "+ my.connectStatus);
		if (my.noNetwork || my.connectStatus != 2) {
			iv_setting.setVisibility(View.GONE);
			fl_connect.setVisibility(View.VISIBLE);
			if (my.connectStatus == 0) {
				iv_connecting.setVisibility(View.GONE);
				handler.sendMessage(Message.obtain(handler,Handler_ShowConnectingAnime, 0, 0));
				tv_connecting.setVisibility(View.GONE);
				iv_disconnect.setVisibility(View.VISIBLE);
				tv_connect_fail.setVisibility(View.VISIBLE);
				tv_connect_hint.setVisibility(View.VISIBLE);
				tv_how_to_connect.setVisibility(View.VISIBLE);
				ui.setViewBackground(iv_gallery,draw_gallery[NORMAL]);
				iv_gallery.setEnabled(true);
			} else if (my.connectStatus == 1) {
				iv_disconnect.setVisibility(View.GONE);
				if (!my.noNetwork) {
					handler.sendMessage(Message.obtain(handler,Handler_ShowConnectingAnime, 1, 0));
				}
				tv_connecting.setVisibility(View.VISIBLE);
				tv_connect_fail.setVisibility(View.GONE);
				tv_connect_hint.setVisibility(View.GONE);
				tv_how_to_connect.setVisibility(View.GONE);
				ui.setViewBackground(iv_gallery,draw_gallery[DISABLE]);
				iv_gallery.setEnabled(false);
				// Connect timeout: if there is still no connection 3 s later, the status drops to
				// 0 and the failed panel is shown.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (my.noNetwork || my.connectStatus != 2) {
							my.connectStatus = 0;
							changeUI();
						}
					}
				}, 3000);
			}
			ui.setViewBackground(iv_switch,draw_switch_camera[DISABLE]);
			iv_switch.setEnabled(false);
			
			ui.setViewBackground(iv_record,isPhotoMode ? draw_take_photo[DISABLE]: draw_record[DISABLE]);
			iv_record.setEnabled(false);
			fl_record_time.setVisibility(View.GONE);
			tv_recordTime.setText("");
			batteryLayout.setVisibility(View.GONE);
			spaceLayout.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			fl_setting.setVisibility(View.GONE);
			fl_focus_mode.setVisibility(View.GONE);
			if (libvlc != null) {
				releasePlayer();
			}
		} else {
			fl_connect.setVisibility(View.GONE);
			statusLayout.setVisibility(View.VISIBLE);
			ui.setViewBackground(iv_switch,isPhotoMode ? draw_switch_video[NORMAL]:draw_switch_camera[NORMAL]);
			iv_switch.setEnabled(true);
			ui.setViewBackground(iv_gallery,draw_gallery[NORMAL]);
			iv_gallery.setEnabled(true);
			iv_gallery.setVisibility(View.VISIBLE);
			fl_setting.setVisibility(View.VISIBLE);
			fl_focus_mode.setVisibility(View.VISIBLE);
			fl_record_time.setVisibility(View.GONE);
			tv_recordTime.setText("");
			// A free-space value under 80,000 disables the record and photo button.
			if(my.cameraSettings.getFreeSpace()<80000){
				ui.setViewBackground(iv_record,isPhotoMode ? draw_take_photo[DISABLE]: draw_record[DISABLE]);
				iv_record.setEnabled(false);
			} else {
				ui.setViewBackground(iv_record,isPhotoMode ? draw_take_photo[NORMAL] : ((isRecording)? draw_stop[NORMAL] : draw_record[NORMAL]));
				iv_record.setEnabled(true);
			}
			batteryLayout.setVisibility(View.VISIBLE);
			spaceLayout.setVisibility(View.VISIBLE);
		}
		MyLogger.log(Log.INFO, "currentMode: " + my.currentMode);
		MyLogger.log(Log.INFO, "changeUI handle handler_RecordStatus. check setMjpegSource: "+setMjpegSource);
		if(mMediaPlayer != null) {
			MyLogger.log(Log.INFO, "mMediaPlayer playing:"+mMediaPlayer.isPlaying());
		}
		// handler_RecordStatus then finishes the recording-specific layout and starts the stream
		// if it is not already set up.
		handler.sendEmptyMessage(handler_RecordStatus);	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setSize(mVideoWidth, mVideoHeight);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	private int mVideoHeight;
	private int mVideoWidth;
	/**
	 * Fits the video into the screen while keeping its aspect ratio; w and h are swapped when the
	 * decor view does not yet match the orientation. In portrait the fitted height is used and the
	 * surface sits 400 units down, while landscape fills the parent. Example: a 1280×720 video on
	 * a 1080×1920 portrait screen gives videoAR 1.78, above screenAR 0.56, so h = 1080 / 1.78 =
	 * 607.
	 */
	private void setSize(int width, int height) {
		mVideoWidth = width;
	    mVideoHeight = height;
	    // A width times height of 0 or 1 means there is no video yet, e.g. after releasePlayer has
	    // zeroed the size.
	    if (mVideoWidth * mVideoHeight <= 1 || holder == null || mSurface == null) {
	        return;
	    }
    	// get screen size
    	int w = getWindow().getDecorView().getWidth();
    	int h = getWindow().getDecorView().getHeight();
    	boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    	if(w > h && isPortrait || w<h && !isPortrait) {
    		int i = w;
    		w = h;
    		h = i;
    	}
    	float videoAR = (float) mVideoWidth / (float) mVideoHeight;
    	float screenAR = (float) w / (float) h;
    	if (screenAR < videoAR)
    	   h = (int) (w / videoAR);
    	else
    	   w = (int) (h * videoAR);
    	// The buffer keeps the video's own size; only the view is scaled.
    	holder.setFixedSize(mVideoWidth, mVideoHeight);
    	MyLogger.log("w: "+w+" h: "+h);
    	surface_param = (FrameLayout.LayoutParams) mSurface.getLayoutParams();
    	surface_param.width = FrameLayout.LayoutParams.MATCH_PARENT;
    	surface_param.height = isPortrait ? h : FrameLayout.LayoutParams.MATCH_PARENT;
		surface_param.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
		if (isPortrait){
			surface_param.topMargin = (int)(400.0*ui.scaleH);
		} else {
			surface_param.topMargin = 0;
		}
    	mSurface.setLayoutParams(surface_param);
    	mSurface.invalidate();
	}
	
	private Media mMedia;
	/**
	 * Replaces any existing player with a new LibVLC instance that draws on mSurface. It plays
	 * only when the URL is non-empty, then starts the one-second state check.
	 */
	private void createPlayer(String media) {
		MyLogger.log(Log.INFO, "[vlc]createPlayer " + MyLogger.getCallBy());
		MyLogger.log(Log.INFO, "[vlc]releasePlayer before createPlayer");
		releasePlayer();
		try {
			// Create a new media player
			ArrayList<String> options = new ArrayList<String>();
			libvlc = new LibVLC(options);
			mMediaPlayer = new MediaPlayer(libvlc);
			mMediaPlayer.setEventListener(mPlayerListener);
			final IVLCVout vout = mMediaPlayer.getVLCVout();
			vout.setVideoView(mSurface);
			vout.addCallback(this);
			vout.attachViews();
			if (media != null && media.length() > 0){
				 mMedia = new Media(libvlc, Uri.parse(media));
				mMediaPlayer.setMedia(mMedia);
				mMediaPlayer.play();
			}
			mSurface.setKeepScreenOn(true);
			
			holder.setKeepScreenOn(true);
			
			loading_retry=0;
			MyLogger.log(Log.INFO, "[vlc]checkPlayState every 1 sec");
			handler.postDelayed(checkPlayStateThread,1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The weak reference keeps the listener from holding the activity.
	 */
	private class MyPlayerListener implements MediaPlayer.EventListener {
		private WeakReference<A2_PreviewAndRecordModeActivity> mOwner;
		public MyPlayerListener(A2_PreviewAndRecordModeActivity owner) {
			mOwner = new WeakReference<A2_PreviewAndRecordModeActivity>(owner);
		}
		@Override
		public void onEvent(MediaPlayer.Event event) {
			A2_PreviewAndRecordModeActivity player = mOwner.get();
			switch (event.type) {
			// Once the stream is playing, the spinner is hidden.
			case MediaPlayer.Event.Playing:
				player.handler.sendMessage(Message.obtain(player.handler,Handler_ShowProgressDialog, 0, 0));
				break;
			// Stream ended: the player is released and, unless the user is leaving for the
			// gallery, app_status is requested so that the camera's answer drives the next state.
			case MediaPlayer.Event.EndReached:
				MyLogger.log("Media player end reached.");
				player.releasePlayer();
				if (!player.releaseFlag) {
					player.my.socket.getSetting(false,"app_status");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Tears down in order: media, stop, listener, output callback and views, player, then LibVLC.
	 * It does nothing while libvlc is null, so repeated calls just return. It resets the video
	 * size and setMjpegSource so that the next handler_RecordStatus builds a new player.
	 */
	private void releasePlayer() {
		MyLogger.log(MyLogger.getCallBy() + " releasePlayer, vlc object?" + (libvlc != null));
		if (libvlc != null) {
			if (mMediaPlayer != null) {	// also when it no longer plays (buffering, error, end of stream)
				if (mMedia != null) {
					mMedia.release();
					mMedia = null;
				}
				mMediaPlayer.stop();
				mMediaPlayer.setEventListener(null);
				final IVLCVout vout = mMediaPlayer.getVLCVout();
				vout.removeCallback(this);
				vout.detachViews();
				if (!mMediaPlayer.isReleased()) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}
			if (libvlc != null && !libvlc.isReleased()) {
				libvlc.release();
				libvlc = null;
			}
			mVideoWidth = 0;
			mVideoHeight = 0;
			setMjpegSource = false;
			if (middleLayout != null && mSurface != null) {
				middleLayout.removeView(mSurface);
			}
			// Stops the load check that belonged to the old player.
			if(checkPlayStateThread != null){
				handler.removeCallbacks(checkPlayStateThread);
			}
		}
	}

	@Override
	public void onNewLayout(IVLCVout vlcVout, int width, int height,int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		if (width * height == 0)
			return;
		// store video size
		mVideoWidth = width;
		mVideoHeight = height;
		MyLogger.log(Log.INFO, "setSize("+mVideoWidth+", "+mVideoHeight+")");
		setSize(mVideoWidth, mVideoHeight);
	}

	@Override
	public void onSurfacesCreated(IVLCVout vlcVout) {
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vlcVout) {

	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case handler_setRecordText:
				tv_recordTime.setText(recordText);
				break;
			case handler_refresh:
				changeUI();
				break;
			case handler_setRecordingImage:
				middleLayout.removeView(mSurface);
				fl_connect.setVisibility(View.VISIBLE);
				break;
			// myPause also sends this to stop the timer without changing isRecording.
			case handler_RecordStopStatus:
				my.recStartTime=0;
				if(handler!= null && updateTimer!= null){
					handler.removeCallbacks(updateTimer);
				}
				break;
			case handler_RecCountdownAnimation:
				// arg2 selects hide (0), show (1), or showing the number in arg1 with the fade
				// animation (2).
				switch (msg.arg2) {
				case 0:
					tv_countdown.setVisibility(View.GONE);
					break;
				case 1:
					tv_countdown.setVisibility(View.VISIBLE);
					break;
				case 2:
					tv_countdown.setText("" + msg.arg1);
					tv_countdown.clearAnimation();
					tv_countdown.startAnimation(animation_alpha);
					break;
				}
				break;
			case handler_RecordEnable:
				boolean isEnable=msg.arg1!=0;
				iv_record.setEnabled(isEnable);
				if(isPhotoMode){
					ui.setViewBackground(iv_record,isEnable?draw_take_photo[NORMAL]: draw_take_photo[DISABLE]);
				} else {
					ui.setViewBackground(iv_record,isEnable? (isRecording ? draw_stop[NORMAL]:draw_record[NORMAL]):draw_record[DISABLE]);
					
				}
				break;
			case handler_updateTimeMode:
				// With one timer option or none, the timer is forced off.
				if (timeModeOptions.size() <= 1) {
					my.currentTimer = MyUnity.TIME_OFF;
				}
				break;
			case handler_RecordStatus:
				MyLogger.log("isRecording: "+isRecording);
				MyLogger.log("noNetwork: " + my.noNetwork+" connect: "+ my.connectStatus+", isRecording: "+isRecording);
				// Recording layout: the timer is shown, settings, gallery and switch are locked,
				// the stop image is set, and a player is created if none is running.
				if(isRecording){
					fl_connect.setVisibility(View.GONE);
					fl_record_time.setVisibility(View.VISIBLE);
					fl_setting.setVisibility(View.GONE);
					ui.setViewBackground(iv_gallery, draw_gallery[DISABLE]);
					iv_gallery.setImageBitmap(null);
					iv_gallery.setEnabled(false);
					ui.setViewBackground(iv_switch,draw_switch_camera[DISABLE]);
					iv_switch.setEnabled(false);
					ui.setViewBackground(iv_record,draw_stop[NORMAL]);
					iv_record.setEnabled(true);
					MyLogger.log("check setMjpegSource: "+setMjpegSource);
					if(!setMjpegSource){
						MyLogger.log(Log.INFO, "Rtsp url: " + my.rtspUrl);
						middleLayout.removeView(mSurface);
						createPlayer(my.rtspUrl);
						middleLayout.addView(mSurface);
						setMjpegSource = true;
					}
					statusLayout.setVisibility(View.VISIBLE);
				} else {
					MyLogger.log("noNetwork: " + my.noNetwork+" connect: "+ my.connectStatus+", isRecording: "+isRecording+", currentMode: "+my.currentMode);
					// The idle layout is applied only when connected and in preview or record
					// mode; otherwise only the settings icon is hidden. In both cases the spinner
					// is hidden afterwards.
					if (!my.noNetwork && my.connectStatus == 2 && (my.currentMode == MyUnity.MODE_PREVIEW || my.currentMode == MyUnity.MODE_REC)) {
						iv_setting.setVisibility(View.VISIBLE);
						fl_record_time.setVisibility(View.GONE);
						tv_recordTime.setText("");
						fl_setting.setVisibility(View.VISIBLE);
						fl_connect.setVisibility(View.GONE);
						// While isShowTemp is set, the gallery image is left as it is.
						if (!isShowTemp) {
							ui.setViewBackground(iv_gallery, draw_gallery[NORMAL]);
						}
						iv_gallery.setEnabled(true);
						ui.setViewBackground(iv_switch,isPhotoMode ? draw_switch_video[NORMAL]:draw_switch_camera[NORMAL]);
						iv_switch.setEnabled(true);
						MyLogger.log("check setMjpegSource: "+setMjpegSource);
						if(!setMjpegSource){
							MyLogger.log(Log.INFO, "Rtsp url: " + my.rtspUrl);
							middleLayout.removeView(mSurface);
							createPlayer(my.rtspUrl);
							middleLayout.addView(mSurface);
							setMjpegSource = true;
						}
						orig_degrees=-1;
						statusLayout.setVisibility(View.VISIBLE);
					} else {
						iv_setting.setVisibility(View.GONE);
					}
					handler.sendMessage(Message.obtain(handler,Handler_ShowProgressDialog, 0, 0));
				}
				break;
			case Handler_TakeSnapshop:
				// Acts only while a stream is playing and the surface has been sized: it stores
				// the temporary thumbnail path and re-lays out the gallery icon with a 50-unit
				// margin instead of 120.
				if (libvlc != null && mMediaPlayer.isPlaying() && surface_param != null) {
					tempFilePath = my.getThumbnailDir() + "/" + MyData.RECORD_TEMP_NAME;
					ui.set_object_width_height_gravity_position(iv_gallery, 1, (int)(opts_playback.outWidth*1.3f), (int)(opts_playback.outHeight*1.3f),
							isLandscape_f ? Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM : Gravity.LEFT|Gravity.CENTER_VERTICAL,
							isLandscape_f ? 0 : 50, 0, 0, isLandscape_f ? 50 : 0, null, 0, my.myScale);
				}
				break;
			case Handler_ShowProgressDialog:
				if (progressBar != null) {
					// An arg1 of 1 shows the spinner, and any other value hides it.
					if (msg.arg1 == 1) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
					}
				}
				break;
			case Handler_ShowConnectingAnime:
				if (iv_connecting != null && ad_connect != null) {
					if (msg.arg1 == 1) {
						iv_connecting.setVisibility(View.VISIBLE);
						ad_connect.start();
					} else {
						if (ad_connect.isRunning()) {
							ad_connect.stop();
						}
					}
				}
				break;
			case handler_setSettingText:
				if (my.cameraSettings.getValue("video_resolution") != null) {
					tv_resolution.setText(my.cameraSettings.getResolution());
				}
				if (my.cameraSettings.getValue("photo_size") != null) {
					tv_photo_size.setText(my.cameraSettings.getPhotoSize());
				}
				break;
			case Handler_sdcard_remain:
				// Whether status_remaining_time is present decides visibility in both modes; photo
				// mode shows status_remaining_photo as it is, and video mode formats the time.
				if (my != null && my.cameraSettings != null && my.cameraSettings.getValue("status_remaining_time") != null) {
					tv_sdcard.setText(isPhotoMode?my.cameraSettings.getValue("status_remaining_photo"):my.getRemainTimeString(my.cameraSettings.getValue("status_remaining_time")));
					iv_sdcard.setVisibility(View.VISIBLE);
				} else {
					iv_sdcard.setVisibility(View.GONE);
				}
				break;
			case Handler_battery:
				MyLogger.log("Handler_battery");
				if (draw_battery != null && draw_battery[0] != null) {
					// While charging, the charging image and 100% are shown whatever the level.
					if (my.batteryCharger) {
						ui.setViewBackground(iv_battery, draw_charging);
						tv_battery.setText("100%");
					} else {
						// A negative level leaves the icon as it is; 0 to 100 maps to six steps by
						// integer division by 20, e.g. 57 gives 2 (the 40% image) and 100 gives 5.
						if (msg.arg1 >= 0) {
							int level = (msg.arg1) / 20;
							ui.setViewBackground(iv_battery,draw_battery[level]);
							iv_battery.setVisibility(View.VISIBLE);
							tv_battery.setText(msg.arg1 + "%");
							tv_battery.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case Handler_batteryCharger:
				MyLogger.log("Handler_batteryCharger");
				if (draw_battery != null && draw_battery[0] != null) {
					if((Boolean)msg.obj){
						ui.setViewBackground(iv_battery,draw_charging);
						iv_battery.setVisibility(View.VISIBLE);
						tv_battery.setText("100%");
						tv_battery.setVisibility(View.VISIBLE);
					} else {
						// Not charging: the icon is redrawn from the last stored level in
						// my.battery.
						handler.sendMessage(Message.obtain(this, Handler_battery, my.battery, 0));
					}
				}
				break;
			case Handler_Update_WiFi_Signal:
				// arg1 is 1 when posted by the Wi-Fi poll, and arg2 is the level from 0 to 4.
				if(msg.arg1 >= 0) {
					int level= msg.arg2;
					MyLogger.log("level: "+level+", msg.arg1: "+msg.arg1+", msg.arg2: "+msg.arg2);
					ui.setViewBackground(iv_wifi,draw_wifi_signal[level]);
				}
				break;
			}
		}
	};

	/**
	 * Manual reconnect: shows the connecting state, which falls back to failed after 3 s without a
	 * link. It then either just requests settings while the stream plays, or reopens the socket in
	 * refresh mode after a 200 ms pause on the calling thread.
	 */
	private void refreshUI() {
		MyLogger.log("refreshUI");
		if(my != null && my.socket != null) {
			my.connectStatus = 1;
			changeUI();
			if (libvlc != null && mMediaPlayer.isPlaying()) {
				my.socket.write(MyMessage.getJSONString(MyMessage.GET_ALL_SETTING, my.currentToken));
			} else {
				my.currentMode = MyUnity.MODE_REFRESH;
				SystemClock.sleep(200);
				my.socket.open(context);
			}
		}
	}

	/**
	 * Checks the media state once a second after createPlayer: Playing closes the waiting dialog,
	 * Error times out at once, and other states retry. loading_retry reaches 11 on the 12th check,
	 * about 12 s after start, and the load then times out. The checks stop when there is no player
	 * or media.
	 */
	private Runnable checkPlayStateThread = new Runnable() {
		@Override
		public void run() {
			if (libvlc != null && mMedia != null) {	// no media when the stream address was empty
				switch (mMedia.getState()) {
					case Media.State.Playing:
						if(myClientCallback != null && myClientCallback.callback != null){
							myClientCallback.callback.SendDialog(false);
						}
						break;
					case Media.State.Error:
						timeout();
						break;
					default:
						// keep polling every second, give up after 10 retries
						if (loading_retry > 10) {
							timeout();
						} else {
							loading_retry++;
							handler.postDelayed(this, 1000);
						}
						break;
				}
			}
		}
		// Closes the waiting dialog and hands the failed load to the client callback.
		private void timeout(){
			myClientCallback.callback.SendDialog(false);
			myClientCallback.timeout();
		}
	};

	/**
	 * Ticks each second while recording: elapsed = now − start_time, formatted as HH:mm:ss with a
	 * leading space. setRecordStatus, setRecordTime and myResume shift start_time or post the
	 * timer again, and handler_RecordStopStatus removes it.
	 */
	private Runnable updateTimer = new Runnable() {
		public void run() {
			diff_time=System.currentTimeMillis()-start_time;
			recordText = " " + SDF.format(new Date(diff_time));
			handler.sendEmptyMessage(handler_setRecordText);
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Every 120 s asks the camera for remaining space and battery; the answers come back through
	 * setRemainTime, battery and batteryCharger. Clearing checkCardFreeThread ends the loop on its
	 * next run.
	 */
	private Runnable updateSdcardAndBatteryThread = new Runnable() {
		@Override
		public void run() {
			if (libvlc != null && mMediaPlayer != null) {
				MyLogger.log("mMediaPlayer isPlaying: " + mMediaPlayer.isPlaying());
			} else {
				MyLogger.w(null, "mMediaPlayer ?: " + (mMediaPlayer != null));
			}
			if(checkCardFreeThread && my != null && my.socket != null) {
				my.socket.getRemainTimeAndBattery(isPhotoMode);
				handler.postDelayed(this, 120 * 1000);
			} else {
				handler.removeCallbacks(this);
			}
		}
	};

	/**
	 * Every 5 s, while the socket is connected, reads the phone's Wi-Fi RSSI, maps it to a level
	 * from 0 to 4 and posts it. It keeps rescheduling itself even while disconnected, until
	 * myPause removes it.
	 */
	private Runnable updateWiFiSignalThread = new Runnable() {
		@Override
		public void run() {
			if (my != null && my.socket != null && my.socket.isSocketConnected()) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),WIFI_SIGNAL_LEVELS);
					MyLogger.log(Log.INFO, "wifi signal level: "+level);
					handler.sendMessage(Message.obtain(handler, Handler_Update_WiFi_Signal, 1, level));
			}
			handler.postDelayed(this, 5000);
		}
	};

	@Override
	void myStart() {

	}

	@Override
	void myRestart() {

	}

	/**
	 * Builds and registers the camera callback if myPause dropped it, then does a full refresh
	 * after a pause or just redraws on first show. It restarts the timer while recording and
	 * starts the Wi-Fi poll; without a socket the app goes back to the login screen.
	 */
	@Override
	void myResume() {
		MyLogger.log("Resume: "+MyLogger.getCallBy());
		if (my != null && my.socket != null) {
			if(myClientCallback == null) {
				myClientCallback = new MyClientCallback(this, this, my);
				myClientCallback.SetPreviewFunc(previewCallBack);
				my.socket.setCallback(myClientCallback.callback);
			}
			MyLogger.log("currentMode: "+my.currentMode);
			if (isPause) {
				handler.sendMessage(Message.obtain(handler,Handler_ShowProgressDialog, 1, 0));
				isPause=false;
				refreshUI();
			} else {
				changeUI();
			}
			if (isRecording && handler != null && updateTimer != null) {
				handler.post(updateTimer);
			}
			handler.post(updateWiFiSignalThread);
		} else {
			MyUnity.changeUi(activity, context, A1_LoginActivity.class, MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
			my.currentMode = MyUnity.MODE_NOTHING;
		}
	}

	@Override
	void myStop() {
		MyLogger.log("");
	}

	@Override
	void myPause() {
		MyLogger.log("");
		isPause = true;
		if (isRecording) {
			// Stops only the local timer; isRecording is kept so that myResume restarts it.
			handler.sendEmptyMessage(handler_RecordStopStatus);
		}
		if (handler != null && updateSdcardAndBatteryThread != null && checkCardFreeThread) {
			checkCardFreeThread=false;
			handler.removeCallbacks(updateSdcardAndBatteryThread);
		}
		if (handler != null && updateWiFiSignalThread != null) {
			handler.removeCallbacks(updateWiFiSignalThread);
		}
		if (libvlc != null) {
			releasePlayer();
		}
		if(my != null && my.socket != null){
			if(!my.noNetwork && my.connectStatus == 2){
				my.socket.sendCommand(MyMessage.STOP_VIEW_FINDER);
			}
		}
		if(ad_connect != null && ad_connect.isRunning()) {
			ad_connect.stop();
		}
		if(myClientCallback != null && myClientCallback.callback != null){
			myClientCallback.callback.onDestroy();
			MyLogger.log("call back interface remove");
			myClientCallback = null;
		}
	}

	@Override
	void myDestroy() {
		MyLogger.log(MyLogger.getCallBy());
	}
}
