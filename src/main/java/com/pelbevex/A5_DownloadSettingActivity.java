/*
 * Builds a settings screen with a top bar holding a title and back button, a list of setting rows,
 * and a clear-cache row beneath the list. When my.socket is null, the create and resume hooks send
 * the user to the login screen instead. A download-quality choice picked in a dialog is committed
 * to my.download_type only on OK, and the list is then redrawn to show the new label. The cache
 * row starts one background task per cache directory; each task re-measures both directories when
 * it finishes and refreshes the row. myChangeView computes the layout scale and hands it to the
 * list adapter.
 */
package com.pelbevex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevex.tool.CameraSettings;
import com.pelbevex.tool.DeviceInfo;
import com.pelbevex.tool.MyClientCallback;
import com.pelbevex.tool.MyUnity;
import com.pelbevex.tool.MyUnity.EFFECTS;

import java.util.List;

import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;
import velbetor.lib.Unity;

/**
 * 儲存相關設定，包含關於等
 */
public class A5_DownloadSettingActivity extends KeyEventActivity{
	private static final String TAG = "A5";
	private static final boolean isDebug = false;
	
	private FrameLayout mainLayout;
	private FrameLayout topLayout;
	private LinearLayout middleLayout;
	public static int topLayoutHeight = 160;
	public static int middleLayoutHeight = 900;
	
	private TextView tv_title; //抬頭
	
	private FrameLayout fl_back;
	private ImageView iv_back;
	private BitmapFactory.Options opts_back;
	private BitmapFactory.Options opts_nocam;
	private FrameLayout clearLayout;
	private TextView tv_cache;
	private TextView tv_cache_size;
	/**
	 * Row height shared by the adapter's rows and the clear-cache row, so both are laid out with
	 * the same base height before scaling.
	 */
	public static int ITEM_HEIGHT = 140;
	
	private ListView lv_settings;
	private SettingsAdapter settingsAdapter;
	
	private MyClientCallback myClientCallback;
	/**
	 * Combined byte size of the thumbnail and recent-tmp directories. It is rewritten in myResume
	 * and after each clear task, and setCacheStatus reads it for the label.
	 */
	private long cacheSize;
	
	private AlertDialog downloadTypeDialog;
	/**
	 * QUALITY and ABOUT are list positions, matched in both onItemClick and myView_setting, so the
	 * order of the download_settings array must follow them.
	 */
	public static final int QUALITY = 0;
	public static final int ABOUT = 1;
	public static final int CLEAR_CACHE = 2;
	/**
	 * Pending choice in the quality dialog; it reaches my.download_type only when OK is pressed.
	 */
	private int downloadType;
	
	
	//--畫面一建立
	@Override
	void myCreateView(){
		// With no socket, nothing is built, so the other hooks check topLayout or tv_cache_size
		// for null before touching views.
		if(my.socket==null){
    		MyUnity.changeUi(activity, context, A1_LoginActivity.class,EFFECTS.ACTIVITY_EFFECTS_BACK);
    		my.currentMode = MyUnity.MODE_NOTHING;
    	}else{
    		// Seeded from the stored value so that pressing OK without picking an item keeps the
    		// current quality.
    		downloadType = my.download_type;

			mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout, R.drawable.amba_fw20_bg);
			mainLayout.setBackgroundColor(this.getResources().getColor(R.color.bg_color));
			topLayout =ui.createFrameLayout(mainLayout, 0, ui.SOURCE_IMAGE_WIDTH, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0);
			ui.setViewBackground(topLayout, ui.readBitmapDrawableForWR(R.drawable.mask_top));
			
			middleLayout = ui.createLinearLayout(mainLayout, 0, true, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER, 0, topLayoutHeight, 0, 0);
			middleLayout.setBackgroundColor(getResources().getColor(R.color.settings_bgcolor));
			
			tv_title = ui.createTextView(topLayout, 0, getString(R.string.setting_title), 36, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Color.WHITE, 0, Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);
			
			fl_back = ui.createFrameLayout(topLayout, 0, 0, 0, Gravity.LEFT|Gravity.CENTER_VERTICAL, 30, 0, 0, 0);
			// The frame takes touches over the whole left area and forwards a release to iv_back's
			// click listener; returning true consumes every event, including the down.
			fl_back.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						iv_back.performClick();
					}
					return true;
				}
			});
			iv_back = ui.createImageView(fl_back, 1, R.drawable.back_icon_normal, R.drawable.back_icon_push, 0, 0, 1, Gravity.CENTER, 0, 0, 0, 0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back asks the callback to switch from setting mode to playback mode rather
					// than finishing the activity.
					myClientCallback.callback.changeMode(MyUnity.MODE_SETTING, MyUnity.MODE_PLAYBACK);
				}
			});
			// The title array fixes the row count, and the download_type array supplies the value
			// label shown on the quality row.
			settingsAdapter = new SettingsAdapter(context, my,ui,getResources().getStringArray(R.array.download_settings), getResources().getStringArray(R.array.download_type));
			lv_settings = ui.createListView(middleLayout, null, null, ListView.CHOICE_MODE_SINGLE, settingsAdapter, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, null, 2, -1, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 80, 0, 0,
					new AdapterView.OnItemClickListener() {
						@Override
						@SuppressLint("NewApi")
						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

							if (position < settingsAdapter.getCount()) {
								switch (position) {
									case QUALITY:
										// The dialog is built once and reused, so my.download_type
										// is read as the initially checked item only on the first
										// build.
										if (downloadTypeDialog == null) {
											AlertDialog.Builder ad;
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												ad = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
											} else {
												ad = new AlertDialog.Builder(context);
											}
											ad.setTitle(R.string.download_quality);
											ad.setSingleChoiceItems(R.array.download_type, my.download_type, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													downloadType = which;
												}
											}).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// notifyDataSetChanged makes myView_setting run
													// again, which rewrites the quality row's label from
													// the new index.
													my.download_type = downloadType;
													settingsAdapter.notifyDataSetChanged();
												}
											}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int which) {
													// Cancel leaves my.download_type unchanged; only the
													// pending downloadType keeps the last picked item.
													dialogInterface.dismiss();
												}
											});
											downloadTypeDialog = ad.create();
										}
										downloadTypeDialog.show();
										break;

									case ABOUT:
										MyUnity.changeUi(activity, context, A3_1_AboutActivity.class, EFFECTS.ACTIVITY_EFFECTS_NEXT);
										break;
									default:
										break;
								}
							}
						}
					}, null);
			lv_settings.setDividerHeight((int)(4*ui.scaleH));
			clearLayout = ui.createFrameLayout(middleLayout, 0, LayoutParams.MATCH_PARENT, ITEM_HEIGHT, Gravity.CENTER, 0, topLayoutHeight, 0, 0);
			clearLayout.setBackgroundColor(Color.WHITE);
			clearLayout.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					// Each press starts two tasks, one per cache directory. The listener returns
					// true, so it consumes the whole gesture.
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						new AsyncClearTask().execute(my.getThumbnailDir());
						new AsyncClearTask().execute(my.getRecenttmpDir());
					}
					return true;
				}
			});
			tv_cache = ui.createTextView(clearLayout, 0, getString(R.string.clear_cache), 30, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Color.GRAY, 0, Gravity.LEFT|Gravity.CENTER_VERTICAL, Gravity.LEFT|Gravity.CENTER_VERTICAL, 20, 0, 0, 0);
			tv_cache_size = ui.createTextView(clearLayout, 0, "0B", 30, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Color.GRAY, 0, Gravity.LEFT|Gravity.CENTER_VERTICAL, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 20, 0);
			// Starts disabled and shows a zero size until myResume measures the directories.
			setCacheStatus(false);

			// All SetSettings callbacks are empty. This screen uses the callback only for
			// changeMode and SendDialog.
			myClientCallback = new MyClientCallback(this, this, my);
			myClientCallback.SetSettingsFunc(new MyClientCallback.SetSettings() {
				@Override
				public void formatResult(int result) {
					//do nothing
				}

				@Override
				public void setResult() {
					//do nothing
				}

				@Override
				public void setDeviceInfo(DeviceInfo deviceInfo) {
					//do nothing
				}

				@Override
				public void setSSID(String SSID) {
					//do nothing
				}

				@Override
				public void setFWVersion(String FWVersion) {
					//do nothing
				}

				@Override
				public void setCardFree(int cardFree) {
					//do nothing
				}

				@Override
				public void resetWifi() {
					//do nothing
				}

				@Override
				public void setOptions(List<String> options) {
					//do nothing
				}

				@Override
				public void resetCameraSettings(CameraSettings cameraSettings) {
					//do nothing
				}
			});
		}
		
	}

	/**
	 * Enables or disables the clear row, colors both texts (LTGRAY when disabled), and shows
	 * cacheSize formatted by MyData.humanReadableByteCount.
	 */
	private void setCacheStatus(boolean cacheStatus) {
		clearLayout.setEnabled(cacheStatus);
		tv_cache.setTextColor(cacheStatus? getResources().getColor(R.color.text_push_color): Color.LTGRAY);
		tv_cache_size.setTextColor(cacheStatus? getResources().getColor(R.color.text_push_color): Color.LTGRAY);
		tv_cache_size.setText(MyData.humanReadableByteCount(cacheSize,true));
	}
	
	//--畫面縮放時執行
	@Override
	void myChangeView(boolean isLandscape){

		// Only the image sizes are read from these options. opts_back later sizes the back button.
		BitmapFactory.Options opts_bg= ui.getImageWH(R.drawable.amba_fw20_bg,false);
		opts_nocam = ui.getImageWH(R.drawable.record_nocam,false);
		opts_back = ui.getImageWH(R.drawable.back_icon_normal,false);

		// Scale is screen height over the background's width in landscape, or over its height in
		// portrait, then enlarged by 10%. For example, a 1080 screen height and a 1920-wide
		// background in landscape gives 0.5625 × 1.10 = 0.61875.
		if(isLandscape){
			my.myScale = (((float)ui.screenHeight)/opts_bg.outWidth);
		}else{
			my.myScale = (((float)ui.screenHeight)/opts_bg.outHeight);
		}
		my.myScale *= 1.10f;

		// topLayout is null when myCreateView took the login branch, so the views below would not
		// exist.
		if(topLayout!=null){
			ui.setTextView(tv_title,null,54, Color.WHITE, 0);
			tv_cache.setTextSize((float) (50*ui.scaleFont));
			tv_cache_size.setTextSize((float) (46*ui.scaleFont));

			ui.set_object_width_height_gravity_position(topLayout, 0, LayoutParams.MATCH_PARENT, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0, null, 0, my.myScale);
			// The middle area drops 10 more units in landscape and is passed scale 0.0f, unlike
			// its neighbours, which use my.myScale.
			ui.set_object_width_height_gravity_position(middleLayout, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP, 0, topLayoutHeight+(isLandscape?10:0), 0, 0, null, 0, 0.0f);
			ui.set_object_width_height_gravity_position(fl_back, 1, opts_back.outWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT|Gravity.CENTER_VERTICAL, 0, 0, 0, 0, null, 0, my.myScale);
			ui.set_object_width_height_gravity_position(iv_back, isLandscape?0:3, (int)(opts_back.outWidth*1.0f), (int)(opts_back.outHeight*1.0f), Gravity.LEFT|Gravity.CENTER_VERTICAL, 5, 0, 0, 0, null, 0, my.myScale);
			ui.set_object_width_height_gravity_position(clearLayout, 0, LayoutParams.MATCH_PARENT, ITEM_HEIGHT, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 200, 0, 0, null, 1, my.myScale);
			// Pushes the same scale into the adapter, which redraws its rows.
			settingsAdapter.setScale(my.myScale);
			
		}
	}

	@Override
	void myStart(){
		
	}
	
	@Override
	void myRestart(){
		
	}
	
	//--每次畫面出現執行
	@Override
	void myResume() {
		// my may itself be null here, so the mode reset is guarded separately.
		if(my==null||my.socket==null){
    		MyUnity.changeUi(activity, context, A1_LoginActivity.class,EFFECTS.ACTIVITY_EFFECTS_BACK);
    		if(my!=null) my.currentMode = MyUnity.MODE_NOTHING;
    	}
		if(my!=null&&context!=null&&tv_cache_size!=null){
			// Re-measured on every resume, so files added elsewhere are reflected; the row is
			// enabled only when the total is above zero.
			cacheSize = Unity.getDirectorySize(my.getThumbnailDir()) + Unity.getDirectorySize(my.getRecenttmpDir());
			setCacheStatus(cacheSize>0?true:false);
		}
	}
	
	@Override
	void myPause(){
		
	}
	
	@Override
	void myStop(){
		
	}
	
	//--程式終止
	@Override
	void myDestroy(){
		if(my!=null)
			my.restorePref(context);
	}
    
    /**
     * Adapter for the settings list. Its row count is fixed at construction from the title array.
     */
    private class SettingsAdapter extends MyBaseAdapter {
		private String[] title;
		private String[] data;
		private int count;

		private MyData my;
		private Velbetor_UI ui;
		private float myScale = 1.0f;

		public SettingsAdapter(Context context, MyData my, Velbetor_UI ui, String[] title, String[] data) {
			super(context,R.layout.velbetor,R.id.velbetor_layout);
			this.title = title;
			this.data = data;
			this.my = my;
			this.ui = ui;
			count = title.length;

		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void myView_create(ViewHolder holder,int position){

			// Slot order is row frame, title, value and arrow; myView_setting casts by these
			// indices, so both methods must agree.
			holder.v = new View[4];
			holder.v[0] = ui.createFrameLayout(holder.main, 0, LayoutParams.MATCH_PARENT, ITEM_HEIGHT, Gravity.CENTER, 0, 0, 0, 0);
			holder.v[0].setBackgroundColor(Color.WHITE);
			holder.v[1] = ui.createTextView((FrameLayout)holder.v[0], 0, "", 30, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Color.BLACK, 0, Gravity.LEFT|Gravity.CENTER_VERTICAL, Gravity.LEFT|Gravity.CENTER_VERTICAL, 20, 0, 0, 0);
			holder.v[2] = ui.createTextView((FrameLayout)holder.v[0], 0, "", 26, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Color.GRAY, 0, Gravity.LEFT|Gravity.CENTER_VERTICAL, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 50, 0);
			holder.v[3] = ui.createImageView((FrameLayout)holder.v[0], 0, R.drawable.preference_icon, 0, 0, 0, 0, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 20, 0, null);
		}
		@Override
		public void myView_setting(ViewHolder holder,int position){
			FrameLayout fl_main = (FrameLayout)holder.v[0];
			TextView tv_title = (TextView)holder.v[1];
			TextView tv_value = (TextView)holder.v[2];
			ImageView iv_arrow = (ImageView)holder.v[3];
			
			// Positions past the title array are left unstyled.
			if(position<count){
				ui.set_object_width_height_gravity_position(fl_main, 0, LayoutParams.MATCH_PARENT, ITEM_HEIGHT, Gravity.CENTER, 0, 0, 0, 0, null, 0, myScale);	
				ui.set_object_width_height_gravity_position(tv_title, 0,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.LEFT|Gravity.CENTER_VERTICAL, 20, 0, 0, 0, null, 0, myScale);
				ui.setTextView(tv_title, title[position], (int)(50*myScale), Color.BLACK, 0);
				ui.setTextView(tv_value, null, (int)(46*myScale), Color.GRAY, 0);
				// The value text and arrow are placed with my.myScale, while the frame and title
				// use the adapter's myScale. setScale keeps the two equal.
				ui.set_object_width_height_gravity_position(tv_value, 0,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 70, 0, null, 0, my.myScale);
				BitmapFactory.Options opts_arrow= ui.getImageWH(R.drawable.preference_icon,false);
  		    	ui.set_object_width_height_gravity_position(iv_arrow, 0,opts_arrow.outWidth,opts_arrow.outHeight, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 20, 0, null, 0, my.myScale);
					switch (position) {
						case QUALITY:
							// An index outside the label array leaves the value text as it was.
							if (my.download_type < data.length) {
								tv_value.setText(data[my.download_type]);
							}
							break;

						default:
							break;
					}
			}
		}
		/**
		 * Stores the scale used by myView_setting and redraws every visible row.
		 */
		public void setScale(float scale){
			myScale = scale;
			this.notifyDataSetChanged();
		}
	}
    /**
     * Clears one directory per run. The first parameter is the directory path, and a progress
     * dialog is shown for the duration of the run.
     */
    private class AsyncClearTask extends AsyncTask<String, Void, Void> {
	      
	    @Override  
	    protected Void doInBackground(String... params) {  
	    	myClientCallback.callback.SendDialog(true);
	    	Unity.clearDirectory(params[0]);
	    	return null;  
	    }  
	    
	    @Override  
	    protected void onPostExecute(Void result) { 
	    	myClientCallback.callback.SendDialog(false);
	    	if(context!=null&&tv_cache_size!=null){
		    	// Each task re-measures both directories, so whichever of the two tasks finishes
		    	// last leaves the row showing the combined remaining size.
		    	cacheSize = Unity.getDirectorySize(my.getThumbnailDir()) + Unity.getDirectorySize(my.getRecenttmpDir());
		    	setCacheStatus(cacheSize>0?true:false);
	    	}
	    }	
    }
}
