package com.pelbevex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import velbetor.lib.LoadUrl;
import velbetor.lib.Velbetor_UI;

public class A3_1_AboutActivity extends KeyEventActivity {

	/**
	 * Sizes in source-image units that both layout methods share. They are static, so every
	 * instance sees the same values. middleLayoutHeight is overwritten in myChangeView before
	 * anything uses it.
	 */
	public static int topLayoutHeight = 160, layoutHeight = 160, middleLayoutHeight = 900, lineHeight = 4;
	private ImageView iv_back, iv_logo, iv_copy;
	private LinearLayout middleLayout, ll_about;
	private ScrollView sl_about;
	private FrameLayout mainLayout, topLayout, versionLayout, fl_line, fl_line2, copyRightLayout, fl_back;
	private TextView tv_title, tv_ver, tv_app, tv_about, tvLinkPrivacyRight, tv_copy;
	private BitmapFactory.Options opts_back,opts_logo,opts_copy, opts_nocam;

	@Override
	void myCreateView() {
		mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout, R.drawable.amba_fw20_bg);
		mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));
		
		topLayout = ui.createFrameLayout(mainLayout, 0, ui.SOURCE_IMAGE_WIDTH, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0);
		ui.setViewBackground(topLayout, ui.readBitmapDrawableForWR(R.drawable.mask_top));
		tv_title = ui.createTextView(topLayout, 0, getString(R.string.about), 36, -2, -2, Color.WHITE, 0, Gravity.CENTER,
				Gravity.CENTER, 0, 0, 0, 0);

		// Created at zero size and later given the back icon's width in myChangeView, so the whole
		// frame acts as the back button.
		fl_back = ui.createFrameLayout(topLayout, 0, 0, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, 0, 0, 0);
		fl_back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release triggers the back click. Down and move events are still
				// consumed because the listener returns true. iv_back is assigned below, but that
				// happens before any touch can arrive.
				if(event.getAction()==MotionEvent.ACTION_UP)
					iv_back.performClick();
				return true;
			}
		});
		
		iv_back = ui.createImageView(fl_back, 1, R.drawable.back_icon_normal, R.drawable.back_icon_push,
				0, 0, 1, Gravity.CENTER, 0, 0, 0, 0, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Going back opens A5_DownloadSettingActivity with the back transition
						// effect instead of only finishing this activity.
						ui.changeUi(activity, context, A5_DownloadSettingActivity.class,
								Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_BACK);
					}
				});
		
		

		middleLayout = ui.createLinearLayout(mainLayout, 0, true, -1, -1, Gravity.CENTER, 0, topLayoutHeight, 0, 0);
		middleLayout.setBackgroundColor(Color.WHITE);
		
		versionLayout = ui.createFrameLayout(middleLayout, 0, ui.SOURCE_IMAGE_WIDTH, layoutHeight, Gravity.TOP, 0, 0, 0, 0);
		versionLayout.setBackgroundColor(Color.WHITE);
		
		iv_logo = ui.createImageView(versionLayout, 1, R.drawable.about_icon, 0, 0, 0, 1, Gravity.CENTER, 0, 0, 40, 0, null);
		
		tv_app = ui.createTextView(versionLayout, 0, getString(R.string.app_name), 28, -2, -2, Color.BLACK, 0, Gravity.LEFT,
				Gravity.CENTER, 40,0, 0, 30);
		tv_ver = ui.createTextView(versionLayout, 0, "", 28, -2, -2, Color.BLACK, 0, Gravity.LEFT, Gravity.CENTER, 40,30,0,0);
		 PackageInfo pinfo;
		// The version comes from this package's own PackageInfo. If the lookup throws
		// NameNotFoundException, tv_ver keeps the empty text it was created with.
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			 String versionName = pinfo.versionName;
			 tv_ver.setText(getString(R.string.version)+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		tvLinkPrivacyRight = ui.createTextView(versionLayout, 0, "", 36, -2, -2, Color.BLACK, Gravity.LEFT, Gravity.CENTER, 140,30, 0, 0);
		// The anchor has an empty href, so it only gives the text link styling. The click listener
		// below opens the page.
		tvLinkPrivacyRight.setText(Html.fromHtml("<a href=\"\">" + getString(R.string.privacy_right_link) + "</a>"));
		tvLinkPrivacyRight.setLinkTextColor(Color.BLACK);
		tvLinkPrivacyRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://www.camera-maker.example/support/policies/privacy-policy/";
				// ACTION_VIEW with an http URI hands the address to whichever app handles web
				// links, usually a browser.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		
		fl_line=ui.createFrameLayout(middleLayout, 0, ui.SOURCE_IMAGE_WIDTH, lineHeight, Gravity.TOP, 0, 0, 0, 0);
		fl_line.setBackgroundColor(Color.LTGRAY);
	
		// The -2 height here is temporary. myChangeView gives the scroll view middleLayoutHeight
		// so the about text scrolls inside a fixed area.
		sl_about = ui.createScrollView(middleLayout, 0, -1, -2, Gravity.TOP, 0, 0, 0, 0);
		
		ll_about=ui.createLinearLayoutForSV(sl_about);
		ll_about.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		tv_about=ui.createTextView(ll_about, 0, getString(R.string.about_context), 30, -2, -2, Color.BLACK, 0,
				Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 10, 20,10, 0);
		
		fl_line2=ui.createFrameLayout(middleLayout, 0, ui.SOURCE_IMAGE_WIDTH, lineHeight, Gravity.TOP, 0, 0, 0, 0);
		fl_line2.setBackgroundColor(Color.LTGRAY);
		
		copyRightLayout = ui.createFrameLayout(middleLayout, 0, ui.SOURCE_IMAGE_WIDTH, layoutHeight, Gravity.BOTTOM, 0, 0, 0, 0);
		copyRightLayout.setBackgroundColor(Color.WHITE);
		iv_copy = ui.createImageView(copyRightLayout, 0, R.drawable.about_logo, 0, 0, 0, 1, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 10, 0, 0, null);
		
		tv_copy = ui.createTextView(copyRightLayout, 0, getString(R.string.about_copy_right), 24, -2, -2, Color.BLACK, 0, Gravity.LEFT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0, 0, 20);
		
	}

	@Override
	void myChangeView(boolean landscape) {
		opts_back = ui.getImageWH(R.drawable.back_icon_normal, false);
		opts_logo = ui.getImageWH(R.drawable.about_icon, false);
		opts_copy = ui.getImageWH(R.drawable.about_logo, false);
		opts_nocam = ui.getImageWH(R.drawable.record_nocam, false);
		BitmapFactory.Options opts_bg = ui.getImageWH(R.drawable.amba_fw20_bg, false);
		
		if (landscape) {
			// Landscape divides the screen height by the background's width, and portrait divides
			// it by the background's height. For example, a 1080 screen height over a 1920
			// background width gives 0.5625, which becomes 0.61875 after the 1.1 factor below.
			my.myScale = (float) ui.screenHeight / (float) opts_bg.outWidth;
			middleLayoutHeight=ui.SOURCE_IMAGE_HEIGHT-topLayoutHeight-layoutHeight-layoutHeight;
		} else {
			my.myScale = (float) ui.screenHeight / (float) opts_bg.outHeight;
			middleLayoutHeight=ui.SOURCE_IMAGE_HEIGHT-topLayoutHeight-layoutHeight-layoutHeight;
		}
		
		// Every later call that passes my.myScale uses this enlarged value. Calls that pass 0.0f
		// do not use it.
		my.myScale*=1.1f;
		ui.setTextView(tv_title, null, 54, -1, 0);
		ui.setTextView(tv_app, null, 36, Color.BLACK, 0);
		ui.setTextView(tv_ver, null, 36, Color.BLACK, 0);
		ui.setTextView(tv_about, null, 46, Color.BLACK, 0);
		ui.setTextView(tv_copy, null, 36, Color.BLACK, 0);
		 
		ui.set_object_width_height_gravity_position(topLayout, 0, -1, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0,null,0,my.myScale);
		// In landscape the panel starts 10 units lower than the title bar height.
		ui.set_object_width_height_gravity_position(middleLayout, 0, -1, -1, Gravity.TOP, 0, (landscape?10:0)+topLayoutHeight, 0, 0,null,0,0.0f);
		ui.set_object_width_height_gravity_position(fl_back, 1, opts_back.outWidth, -1, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0,null,0,my.myScale);
		ui.set_object_width_height_gravity_position(iv_back, landscape?0:3, (int)(opts_back.outWidth*1f), (int)(opts_back.outHeight*1f), Gravity.LEFT | Gravity.CENTER_VERTICAL, 5, 0, 0, 0,null,0,my.myScale);
		
		ui.set_object_width_height_gravity_position(versionLayout, 0, -1, layoutHeight, Gravity.TOP, 0, 0, 0, 0,null,1,my.myScale);
		// The logo is sized at 1.2 times its decoded width and height before the scale factor is
		// applied.
		ui.set_object_width_height_gravity_position(iv_logo, 1, (int)(opts_logo.outWidth*1.2f), (int)(opts_logo.outHeight*1.2f), Gravity.CENTER, 0, 0, 100, 0,null,0,my.myScale);
		ui.set_object_width_height_gravity_position(tv_app, 0, -2, -2, Gravity.CENTER, 110, 0, 0, 30,null,0,my.myScale);
		ui.set_object_width_height_gravity_position(tv_ver, 0, -2, -2, Gravity.CENTER, 110, 30, 0, 0,null,0,my.myScale);
		ui.set_object_width_height_gravity_position(tvLinkPrivacyRight, 0, -2, -2, Gravity.CENTER, 400,30, 0, 0,null,0,my.myScale);
		
		ui.set_object_width_height_gravity_position(fl_line, 0, -1, lineHeight, Gravity.TOP, 0, 0, 0, 0,null,1,my.myScale);
		ui.set_object_width_height_gravity_position(fl_line2, 0, -1, lineHeight, Gravity.TOP, 0, 0, 0, 0,null,1,my.myScale);
		// The only height the about scroll area gets. The text inside scrolls when it is taller
		// than middleLayoutHeight.
		ui.set_object_width_height_gravity_position(sl_about, 0, -1, middleLayoutHeight, Gravity.TOP, 0, 0, 0,0,null,1,0.0f);
		ui.set_object_width_height_gravity_position(ll_about, 0, -1, -1, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0,0,null,3,my.myScale);
		ui.set_object_width_height_gravity_position(copyRightLayout, 0, -1, layoutHeight, Gravity.BOTTOM, 0, 0, 0, 0,null,1,my.myScale);
		ui.set_object_width_height_gravity_position(iv_copy, 1, (int)(opts_copy.outWidth*1.7f), (int)(opts_copy.outHeight*1.7f), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 5, 0,null,0,my.myScale);
		
		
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

	// Loads the privacy page and strips its title and style blocks.
	public class load_privacy extends LoadUrl {
		/**
		 * The page text builds up here. It starts empty and is not cleared, so a second
		 * callLoading on the same instance adds to the old text.
		 */
		String fullContent = "";

		public load_privacy(Context context, String uri, boolean checkNetwork_f) {
			super(context, uri, checkNetwork_f);
		}

		@Override
		public int callLoading() {
			URL url;
			try {
				url = new URL(feedUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(true);
				urlConnection.connect();
				// The response code is stored before the body is read. If getInputStream then
				// throws for an error status, the IOException branch replaces it with 408.
				loading_result = urlConnection.getResponseCode();
				InputStream is = urlConnection.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						is));
				String line;
				while ((line = in.readLine()) != null) {
					// readLine drops line breaks, so lines are joined with no separator. This also
					// puts multi-line title and style blocks on one line, which lets the regex
					// below match them, because '.' does not match newlines.
					fullContent = fullContent + line;
				}

				// The lazy quantifiers remove each title or style block on its own, instead of
				// everything from the first opening tag to the last closing tag.
				fullContent = fullContent.replaceAll("<title.*?>.*?</title>|<style.*?>.*?</style>", "");

			} catch (MalformedURLException e) {

				// If the URL cannot be parsed, loading_result keeps whatever value it held before
				// and fullContent stays unchanged.
				e.printStackTrace();
			} catch (IOException e) {
				loading_result = 408;	// nothing or only part of the page came
				e.printStackTrace();
			}
			// The caller gets the HTTP status, 408 after a read failure, or the earlier value
			// after a bad URL.
			return loading_result;
		}

		@Override
		public void callBack() {

		}

		@Override
		public void callStatus(int status) {

		}

	}

}
