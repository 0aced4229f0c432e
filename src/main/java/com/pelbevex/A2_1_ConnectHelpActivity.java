/*
 * Swipeable three-page help for connecting to the camera: an info page, a page whose button opens
 * the system Wi-Fi settings, and a connect page whose button closes this screen. A dot per page in
 * the bottom bar follows the gallery through MyOnItemSelectedListener, which also shows the
 * top-left close area only on the last page. myCreateView builds every view at base sizes.
 * myChangeView then resizes them with my.myScale and calls ImageAdapter.setScale, which notifies
 * the gallery so its pages are set up again.
 */
package com.pelbevex;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import velbetor.lib.HorizonSinglePageGallery;
import velbetor.lib.MyBaseAdapter;
import velbetor.lib.MyLogger;

public class A2_1_ConnectHelpActivity extends KeyEventActivity {
	private FrameLayout mainLayout, topLayout, middleLayout, bottomLayout,
			galleryLayout, fl_back;
	/**
	 * One indicator dot per adapter page, indexed like gallery positions; filled in myCreateView
	 * and read by myChangeView and the selection listener.
	 */
	private View[] selected = null;
	private ImageView iv_camera, iv_connect, iv_settings, iv_page1, iv_page2,
			iv_close;
	private TextView tv_title;
	/**
	 * Height in source units of both the top title bar and the bottom dot bar; the page height
	 * subtracts it twice.
	 */
	private final static int topLayoutHeight = 140;

	/**
	 * Plain dot drawable put back on a dot when its page loses selection.
	 */
	private Drawable pageUnselected = null;
	private BitmapFactory.Options opts_select = null;
	private BitmapFactory.Options opts_connect = null, opts_camera = null;
	private BitmapFactory.Options opts_settings = null, opts_back = null;
	private BitmapFactory.Options opts_page1 = null, opts_page2 = null;
	private BitmapFactory.Options opts_nocam = null;

	/**
	 * Page positions used by the gallery, the adapter arrays and the selection listener.
	 */
	private static final int INFO = 0, SETTING = 1, CONNECT = 2;
	/**
	 * Highlighted dot image per page; its length (3) sets the adapter's page count, so every array
	 * in ImageAdapter needs at least that many entries.
	 */
	private static final int[] GRUID_DOT = {
			R.drawable.amba_fw20_connect_guide_dot_1,
			R.drawable.amba_fw20_connect_guide_dot_2,
			R.drawable.amba_fw20_connect_guide_dot_3 };

	private ImageAdapter imgsAd;
	/**
	 * nowPosition is the page whose dot is highlighted; middleLayoutHeight is 1600 when the middle
	 * area is first made and is recomputed in myChangeView.
	 */
	private int nowPosition = 0, middleLayoutHeight = 1600;

	@Override
	void myCreateView() {
		pageUnselected = ui
				.readBitmapDrawableForWR(R.drawable.amba_fw20_connect_guide_dot);
		opts_nocam = ui.getImageWH(R.drawable.record_nocam, false);
		mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout,
				R.drawable.amba_fw20_bg);
		mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));
		topLayout = ui.createFrameLayout(mainLayout, 0, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				topLayoutHeight, Gravity.TOP, 0, 0, 0, 0);
		ui.setViewBackground(topLayout,
				ui.readBitmapDrawableForWR(R.drawable.mask_top));
		middleLayout = ui.createFrameLayout(mainLayout, 0, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				middleLayoutHeight, Gravity.TOP, 0, topLayoutHeight, 0, 0);
		bottomLayout = ui.createFrameLayout(mainLayout, 0,
				ui.SOURCE_IMAGE_WIDTH, topLayoutHeight, Gravity.BOTTOM, 0, 0,
				0, 0);
		tv_title = ui.createTextView(topLayout, 0,
				getString(R.string.connect_help_title), 40,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Color.WHITE,
				0, Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);

		// fl_back starts with zero size and gets the exit image's width in myChangeView. iv_close
		// is assigned further down, which works because the listener reads it only when touched.
		// Returning true consumes every touch on the area.
		fl_back = ui.createFrameLayout(topLayout, 0, 0, 0,
				Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, 0, 0, 0);
		fl_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iv_close.performClick();
				}

				return true;
			}
		});
		iv_close = ui.createImageView(fl_back, 1,
				R.drawable.amba_fw20_connect_guide_page_exit, 0, 0, 0, 0,
				Gravity.CENTER, 0, 0, 0, 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});

		// Pages are SOURCE_IMAGE_WIDTH wide and SOURCE_IMAGE_HEIGHT minus both bars tall; for a
		// source height of 1920 that is 1920 − 140 − 140 = 1640.
		imgsAd = new ImageAdapter(context, GRUID_DOT, ui.SOURCE_IMAGE_WIDTH,
				ui.SOURCE_IMAGE_HEIGHT - topLayoutHeight - topLayoutHeight);
		selected = new ImageView[imgsAd.getCount()];
		// Dots are centered with a left offset of (i − 1) × 50, so the three land at −50, 0 and
		// 50; the current page gets its numbered image, the rest the plain dot.
		for (int i = 0; i < imgsAd.getCount(); i++) {
			if (i == nowPosition) {
				selected[i] = ui.createImageView(bottomLayout, 1,
						GRUID_DOT[i], 0, 0, 0, 0, Gravity.CENTER,
						(i - 1) * 50, 0, 0, 10, null);
			} else {
				selected[i] = ui.createImageView(bottomLayout, 1,
						R.drawable.amba_fw20_connect_guide_dot, 0, 0, 0, 0,
						Gravity.CENTER, (i - 1) * 50, 0, 0, 10, null);
			}
		}
		galleryLayout = ui.createFrameLayout(middleLayout, 0,
				ui.SOURCE_IMAGE_WIDTH, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER, 0, 0, 0, 0);
		// The gallery's pixel size is the page size times ui.scaleW and ui.scaleH. Spacing 1,
		// unselected alpha 1 and no fading edge keep neighbouring pages fully opaque. It starts at
		// nowPosition so the page and the highlighted dot agree.
		HorizonSinglePageGallery g = new HorizonSinglePageGallery(context, 0.0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (ui.SOURCE_IMAGE_WIDTH * ui.scaleW),
				(int) ((ui.SOURCE_IMAGE_HEIGHT - topLayoutHeight - topLayoutHeight) * ui.scaleH));
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		params.setMargins(0, 0, 0, 0);
		g.setLayoutParams(params);
		g.setAdapter(imgsAd);
		g.setSpacing(1);
		g.setUnselectedAlpha(1);
		g.setFadingEdgeLength(0);
		g.setSelection(nowPosition);
		g.setOnItemSelectedListener(new MyOnItemSelectedListener());
		galleryLayout.addView(g);
	}

	@Override
	void myChangeView(boolean isLandscape) {
		// The sizes read here are used as widths and heights below; opts_back must be read before
		// fl_back and iv_close are sized.
		opts_nocam = ui.getImageWH(R.drawable.record_nocam, false);
		opts_back = ui.getImageWH(R.drawable.amba_fw20_connect_guide_page_exit,
				false);

		opts_select = ui.getImageWH(R.drawable.amba_fw20_connect_guide_dot,
				false);
		ui.getImageWH(R.drawable.amba_fw20_bg, false);

		// Space left under the top bar, e.g. 1920 − 140 = 1780 for a screen height of 1920.
		middleLayoutHeight = ui.screenHeight - topLayoutHeight;
		ui.setTextView(tv_title, null, 54, Color.WHITE, 0);
		ui.set_object_width_height_gravity_position(topLayout, 0,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0,
				null, 0, my.myScale);

		// In landscape the middle area sits 10 units lower; this one call passes a scale of 0f
		// where the others pass my.myScale.
		ui.set_object_width_height_gravity_position(middleLayout, 0,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.TOP, 0, topLayoutHeight + (isLandscape ? 10 : 0), 0,
				0, null, 0, 0f);
		ui.set_object_width_height_gravity_position(bottomLayout, 0,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, topLayoutHeight,
				Gravity.BOTTOM, 0, 0, 0, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(fl_back, 1,
				opts_back.outWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT
						| Gravity.CENTER_VERTICAL, 0, 0, 0, 0, null, 0,
				my.myScale);
		ui.set_object_width_height_gravity_position(iv_close,
				isLandscape ? 0 : 3,
				opts_back.outWidth, opts_back.outHeight, Gravity.LEFT
						| Gravity.CENTER_VERTICAL, 5, 0, 0, 0, null, 0,
				my.myScale);

		ui.set_object_width_height_gravity_position(galleryLayout, 0,
				opts_nocam.outWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0, 0,
				0, null, 0, my.myScale);

		// Dots take the plain dot's size and keep the same (i − 1) × 50 offsets used at creation.
		for (int i = 0; i < imgsAd.getCount(); i++) {
			ui.set_object_width_height_gravity_position(selected[i], 1,
					opts_select.outWidth, opts_select.outHeight,
					Gravity.CENTER, (i - 1) * 50, 0, 0, 10, null, 0,
					my.myScale);
		}
		// Runs last, so the pages are redrawn after every outer view has its new size.
		imgsAd.setScale(my.myScale, isLandscape);
	}

	@Override
	void myStart() {

	}

	@Override
	void myRestart() {

	}

	@Override
	void myResume() {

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

	/**
	 * Back and Home both finish the activity, and the key is still passed to the base class, whose
	 * result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			activity.finish();
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * On a page change the old dot gets the plain drawable and the new dot its numbered image from
	 * GRUID_DOT. The visibility of the close area is set on every call, including a reselect of
	 * the same page.
	 */
	private class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if (nowPosition != position) {
				ui.setViewBackground(selected[nowPosition], pageUnselected);
				ui.setViewBackground(
						selected[position],
						ui.readBitmapDrawableForWR(GRUID_DOT[position]));
				nowPosition = position;
			}
			fl_back.setVisibility(nowPosition == CONNECT ? View.VISIBLE
					: View.GONE);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Supplies the help pages to the gallery. myView_create makes each page's views once and
	 * stores them in the holder, and myView_setting sizes and fills them for the page's position.
	 */
	public class ImageAdapter extends MyBaseAdapter {
		private Context mContext;
		private int width, height;
		private int[] mImages = null;
		/**
		 * tv_info, iv_info, iv_setting and tv_setting are indexed by page position and need one
		 * entry per GRUID_DOT entry.
		 */
		private int[] tv_info = { R.string.restart_camera, R.string.go_to_settings,
				R.string.connect_to_camera };
		private int[] iv_info = { R.drawable.amba_fw20_connect_guide_page_1,
				R.drawable.amba_fw20_connect_guide_page_2,
				R.drawable.amba_fw20_connect_guide_page_2 };

		private int[] iv_setting = { R.drawable.amba_fw20_setting,
				R.drawable.amba_fw20_setting,
				R.drawable.amba_fw20_stream_connect_retry };

		private int[] tv_setting = { R.string.setting_title, R.string.setting_title,
				R.string.connect };
		private boolean landscape = false;

		public ImageAdapter(Context c, int[] imgs, int width, int height) {
			// The base adapter is given the outer activity's context, not c.
			super(A2_1_ConnectHelpActivity.this.context, R.layout.main, R.id.mainlayout);

			MyLogger.log("width: " + width + ", height: " + height);
			mContext = c;
			mImages = imgs;
			this.width = width;
			this.height = height;
		}

		@Override
		public int getCount() {
			return mImages.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the dot drawable id for positions below the count and null past the end.
			return position < getCount() ? mImages[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void myView_create(ViewHolder holder, int position) {
			// Holder slots: 0 page frame, 1 guide image, 2 description, 3 button frame, 4 button
			// label; myView_setting casts them back by these indexes, so the two methods must keep
			// the same order.
			holder.v = new View[5];
			holder.v[0] = ui.createFrameLayout(holder.main, 0, width, height,
					Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0, 0, 0);
			holder.v[1] = ui.createImageView((FrameLayout)holder.v[0], 0,
					R.drawable.amba_fw20_connect_guide_page_1, 0, 0, 0, 0, Gravity.CENTER, 0, 0, 0, 0, null);
			holder.v[2] = ui.createTextView((FrameLayout)holder.v[0], 0,
					getString(tv_info[position]), 40, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					Color.WHITE, 0, Gravity.CENTER, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 100, 0, 0);
			holder.v[3] = ui.createFrameLayout((FrameLayout)holder.v[0],
					R.drawable.amba_fw20_setting, 0, 0, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0, 0, 70);
			holder.v[4] = ui.createTextView((FrameLayout)holder.v[3], 0,
					getString(tv_setting[position]), 40,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, Color.WHITE, 0,
					Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);
		}
		
		@Override
		public void myView_setting(ViewHolder holder, int position) {
			FrameLayout fl_button;
			BitmapFactory.Options opts;
			FrameLayout layout = (FrameLayout)holder.v[0];
			ImageView iv_guide = (ImageView)holder.v[1];
			TextView tv_desc = (TextView)holder.v[2];
			fl_button = (FrameLayout)holder.v[3];
			TextView tv_setting = (TextView)holder.v[4];
			ui.setTextView(tv_desc, null, 60,
					Color.WHITE, 0);
			ui.set_object_width_height_gravity_position(tv_desc, 0,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 100, 0, 0, null, 0,
					my.myScale);

			// The connect page has no guide image; the other pages load their own image and place
			// it 400 units from the top.
			if (position == CONNECT) {
				iv_guide.setVisibility(View.GONE);
			} else {
				opts = ui.getImageWH(iv_info[position], false);
				ui.set_object_width_height_gravity_position(iv_guide, 1,
						opts.outWidth, opts.outHeight,
						Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 400, 0, 0,
						ui.readBitmapDrawableForWR(iv_info[position]), 0,
						my.myScale);
			}

			// The info page hides the button. The settings page puts it 250 from the bottom with a
			// black label. The connect page puts it 300 from the top with a white label. Each
			// listener acts on press only and consumes every touch event.
			switch (position) {
			case INFO:
				tv_setting.setVisibility(View.GONE);
				fl_button.setVisibility(View.GONE);
				break;
			case SETTING:
				opts = ui.getImageWH(iv_setting[position], false);
				ui.set_object_width_height_gravity_position(fl_button, 0,
						opts.outWidth, opts.outHeight,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0,
						250,
						ui.readBitmapDrawableForWR(iv_setting[position]), 0,
						my.myScale);

				ui.setTextView(tv_setting, null, 60, Color.BLACK, 0);
				fl_button.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(WIFI_SERVICE);
							Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
							// Opens the system Wi-Fi settings screen on top of this one.
							startActivity(intent);
						}
						return true;
					}
				});
				break;
			case CONNECT:
				opts = ui.getImageWH(iv_setting[position], false);
				ui.set_object_width_height_gravity_position(fl_button, 0,
						opts.outWidth, opts.outHeight,
						Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 300, 0,
						0,
						ui.readBitmapDrawableForWR(iv_setting[position]), 0,
						my.myScale);
				ui.setTextView(tv_setting, null, 60, Color.WHITE, 0);
				fl_button.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Closing this screen returns to whichever activity opened it.
							activity.finish();
						}
						return true;
					}
				});
				break;
			default:
				break;
			}
		}
		

		/**
		 * Only the orientation is stored; the scale used in myView_setting is read from
		 * my.myScale.
		 */
		public void setScale(float myScale, boolean isLandscape) {
			landscape = isLandscape;
			notifyDataSetChanged();
		}
	}
}
