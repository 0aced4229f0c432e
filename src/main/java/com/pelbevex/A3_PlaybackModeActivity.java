/*
 * Shows the camera's recorded files or the files already downloaded to the phone in one grid,
 * switched by isLocal. On resume the screen builds a client callback, registers the playback
 * listener with the socket and calls loadCameraFiles. The socket then calls getTotalNum, which
 * asks for the list, and getFileList(list) fills remoteList, queues the missing thumbnails and
 * redraws. A tap downloads a camera file, and a long press toggles its selection for the delete
 * button. Phone files come from database rows marked complete, and a tap opens their info screen
 * while a long press deletes one through a DeleteFileView overlay.
 */
package com.pelbevex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbevex.tool.DeleteFileView;
import com.pelbevex.tool.GetThumbFromHTTPRequest;
import com.pelbevex.tool.MyClientCallback;
import com.pelbevex.tool.MyDatabase;
import com.pelbevex.tool.MyDownloadFile;
import com.pelbevex.tool.MyUnity;
import com.pelbevex.tool.MyUnity.EFFECTS;
import com.pelbevex.tool.RemoteFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Unity;

/**
 * 播放模式：相機的檔案(下載、刪除)與手機已下載的檔案(檔案資訊、刪除)
 */
public class A3_PlaybackModeActivity extends KeyEventActivity {
	/**
	 * Heights of the top and bottom bars in design pixels; the middle layout uses them as its top
	 * and bottom margins so the grid sits between the bars, and myChangeView rescales both bars
	 * with myScale.
	 */
	public static int topLayoutHeight = 160;
	public static int bottomLayoutHeight = 240;
	/**
	 * Size of each grid cell's frame, used by FileAdapter.myView_create.
	 */
	public static int ITEM_WIDTH = 400;
	public static int ITEM_HEIGHT = 360;
	private static final int REFRESH_ADAPTER = 2;	//GetThumbFromHTTPRequest 縮圖完成
	private static final int SMALL_QUALITY = 1;		//R.array.download_type 的小檔

	private FrameLayout mainLayout, topLayout, middleLayout, bottomLayout, fl_back, fl_setting, batteryLayout, spaceLayout;
	private ImageView iv_back, iv_setting, iv_switch, iv_delete;
	private TextView tv_title, tv_empty;
	private GridView gv_files;
	private FileAdapter fileAdapter;
	/**
	 * Kept in a field so changeUiAfterDel can remove this same overlay from mainLayout once the
	 * file is gone.
	 */
	private DeleteFileView deleteFileView;

	private MyClientCallback myClientCallback;
	/**
	 * Both share the handler and the temp dir: getThumb saves into the thumbnail dir from a queued
	 * background thread, getFile saves into the download dir and is called once per file from
	 * downloadFile's thread.
	 */
	private GetThumbFromHTTPRequest getThumb, getFile;
	private MyDatabase myDatabase;
	private boolean isLocal = false;	//false:相機的檔案 true:手機的檔案
	/**
	 * The adapter reads remoteList or localList depending on isLocal; selectedList holds camera
	 * entries marked by long press and is matched through contains and remove.
	 */
	private List<RemoteFileInfo> remoteList = new ArrayList<RemoteFileInfo>();
	private List<RemoteFileInfo> selectedList = new ArrayList<RemoteFileInfo>();
	private List<File> localList = new ArrayList<File>();

	/**
	 * Messages from the download threads arrive here, so notifyDataSetChanged runs on the
	 * handler's looper rather than on the sending thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case REFRESH_ADAPTER:
				if(fileAdapter != null) {
					fileAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * A listing runs refresh or loadCameraFiles → getFileTotalNum → getTotalNum → getFileList →
	 * getFileList(list); every change to the lists and views is posted with runOnUiThread.
	 */
	private MyClientCallback.SetPlayback playback = new MyClientCallback.SetPlayback() {
		@Override
		public void getTotalNum() {
			my.socket.getFileList();
		}

		@Override
		public void getFileList(List<RemoteFileInfo> m_list) {
			// The list is copied before the Runnable is posted, so changes the caller makes to
			// m_list afterwards cannot reach remoteList.
			final List<RemoteFileInfo> list = new ArrayList<RemoteFileInfo>(m_list);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					remoteList.clear();
					remoteList.addAll(list);
					// A new listing drops the selection, so the delete button never sends entries
					// from an older list.
					selectedList.clear();
					for(RemoteFileInfo file : list) {
						// Only files with no thumbnail on disk are queued, and the download thread
						// is started once for the whole queue afterwards.
						if(!getThumbFile(file).exists()) {
							getThumb.addDownloadThumbFileToQueue(new MyDownloadFile(my.sRecordDownloadUrl + file.getName(), true, file.hasTempFile(), file.getID()));
						}
					}
					getThumb.createDownloadThumbThread();
					showFiles();
				}
			});
		}

		@Override
		public void setAdapterItem(RemoteFileInfo file) {
			// Posts REFRESH_ADAPTER instead of refreshing here, so the grid update runs through
			// the handler.
			handler.sendEmptyMessage(REFRESH_ADAPTER);
		}

		@Override
		public void deleteResult() {
			// After the camera deletes files the list is fetched again, which also redraws the
			// grid without the deleted entries.
			refresh();
		}

		@Override
		public void refresh() {
			// Any connectStatus other than 2 counts as disconnected: the lists are emptied, and in
			// camera mode the empty text set by showFiles is then replaced with connection_failed.
			if(my.noNetwork || my.connectStatus != 2) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						remoteList.clear();
						selectedList.clear();
						showFiles();
						if(!isLocal) {
							tv_empty.setText(R.string.connection_failed);
						}
					}
				});
			} else {
				my.socket.getFileTotalNum(true, my.sRecordFileList);
			}
		}

		@Override
		public void setCardFree(int cardFree) {
		}
	};

	//--畫面一建立
	@Override
	void myCreateView() {
		// Without a socket nothing here can work, so the screen goes back to login before building
		// any view; myResume repeats this check on every return.
		if(my.socket == null) {
			MyUnity.changeUi(activity, context, A1_LoginActivity.class, EFFECTS.ACTIVITY_EFFECTS_BACK);
			my.currentMode = MyUnity.MODE_NOTHING;
			return;
		}
		my.currentMode = MyUnity.MODE_PLAYBACK;
		myDatabase = new MyDatabase(context);
		getThumb = new GetThumbFromHTTPRequest(context, my, handler, my.getThumbnailDir(), my.getRecenttmpDir(), my.sRecordDownloadUrl);
		getFile = new GetThumbFromHTTPRequest(context, my, handler, my.getDownloadDir(), my.getRecenttmpDir(), my.sRecordDownloadUrl);

		mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout, R.drawable.amba_fw20_bg);
		mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));

		topLayout = ui.createFrameLayout(mainLayout, 0, ui.SOURCE_IMAGE_WIDTH, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0);
		ui.setViewBackground(topLayout, ui.readBitmapDrawableForWR(R.drawable.mask_top));

		// Fills the screen with top and bottom margins equal to the bar heights.
		middleLayout = ui.createFrameLayout(mainLayout, 0, -1, -1, Gravity.TOP, 0, topLayoutHeight, 0, bottomLayoutHeight);

		bottomLayout = ui.createFrameLayout(mainLayout, 0, ui.SOURCE_IMAGE_WIDTH, bottomLayoutHeight, Gravity.BOTTOM, 0, 0, 0, 0);
		ui.setViewBackground(bottomLayout, ui.readBitmapDrawableForWR(R.drawable.mask_bottom));

		tv_title = ui.createTextView(topLayout, 0, getString(R.string.camera_files), 36, -2, -2, Color.WHITE, 0, Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);

		fl_back = ui.createFrameLayout(topLayout, 0, 0, 0, Gravity.LEFT|Gravity.CENTER_VERTICAL, 30, 0, 0, 0);
		// The whole frame acts as the back button: ACTION_UP forwards to the icon's click, and
		// returning true consumes every touch.
		fl_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					iv_back.performClick();
				}
				return true;
			}
		});
		iv_back = ui.createImageView(fl_back, 1, R.drawable.back_icon_normal, R.drawable.back_icon_push, 0, 0, 1, Gravity.CENTER, 0, 0, 0, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my.currentMode = MyUnity.MODE_PREVIEW;
				// Back leaves playback by asking the callback to change the camera from playback
				// to preview mode.
				myClientCallback.callback.changeMode(MyUnity.MODE_PLAYBACK, MyUnity.MODE_PREVIEW);
			}
		});

		fl_setting = ui.createFrameLayout(topLayout, 0, 0, 0, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 30, 0);
		fl_setting.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					iv_setting.performClick();
				}
				return true;
			}
		});
		iv_setting = ui.createImageView(fl_setting, 1, R.drawable.setting_btn_normal, R.drawable.setting_btn_push, 0, 0, 1, Gravity.CENTER, 0, 0, 0, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myClientCallback.callback.changeMode(MyUnity.MODE_PLAYBACK, MyUnity.MODE_SETTING);
			}
		});

		fileAdapter = new FileAdapter(context);
		// Starts with 3 columns; myChangeView sets 5 in landscape and 3 in portrait.
		gv_files = ui.createGridView(middleLayout, 3, -1, -1, Gravity.TOP, 0, 20, 0, 0, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(isLocal) {
					Intent intent = new Intent(context, A3_2_FileInfoActivity.class);
					intent.putExtra("path", localList.get(position).getAbsolutePath());
					intent.putExtra("currentPosition", position);
					startActivity(intent);
					MyUnity.setChangeEffects(activity, EFFECTS.ACTIVITY_EFFECTS_NEXT);
				} else {
					downloadFile(remoteList.get(position));
				}
			}
		});
		gv_files.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(isLocal) {
					final File file = localList.get(position);
					confirmDelete(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteLocalFile(file);
						}
					});
				} else {
					RemoteFileInfo file = remoteList.get(position);
					// remove returns false when the file was not selected, so this one call
					// toggles it: selected files are dropped and others are added.
					if(!selectedList.remove(file)) {
						selectedList.add(file);
					}
					fileAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
		gv_files.setAdapter(fileAdapter);
		tv_empty = ui.createTextView(middleLayout, 0, "", 36, -2, -2, Color.GRAY, 0, Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);
		tv_empty.setVisibility(View.GONE);

		batteryLayout = ui.createFrameLayout(bottomLayout, 0, 145, -1, Gravity.LEFT|Gravity.CENTER_VERTICAL, 20, 0, 0, 0);
		spaceLayout = ui.createFrameLayout(bottomLayout, 0, 200, -1, Gravity.LEFT|Gravity.CENTER_VERTICAL, 180, 0, 0, 0);
		// Switching clears the selection and hides the delete button in phone mode, where deletion
		// goes through long press. Phone files are read from the database at once, while camera
		// files are only shown once getFileList arrives.
		iv_switch = ui.createImageView(bottomLayout, 1, R.drawable.btn_remote_normal, R.drawable.btn_remote_push, R.drawable.btn_local_normal, R.drawable.btn_local_push, 2, Gravity.CENTER, 0, 0, 0, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLocal = !isLocal;
				selectedList.clear();
				iv_delete.setVisibility(isLocal ? View.GONE : View.VISIBLE);
				if(isLocal) {
					loadLocalFiles();
					showFiles();
				} else {
					loadCameraFiles();
				}
			}
		});
		iv_delete = ui.createImageView(bottomLayout, 1, R.drawable.delete_btn_normal, R.drawable.delete_btn_push, 0, 0, 1, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 40, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing with an empty selection; a copy goes to deleteFiles because
				// selectedList is cleared right after, and deleteResult relists the grid later.
				if(selectedList.size() > 0) {
					confirmDelete(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							my.socket.deleteFiles(new ArrayList<RemoteFileInfo>(selectedList));
							selectedList.clear();
						}
					});
				}
			}
		});
	}

	//--畫面縮放時執行
	@Override
	void myChangeView(boolean landscape) {
		// topLayout stays null when myCreateView returned early without a socket, so resizing is
		// skipped.
		if(topLayout == null) {
			return;
		}
		BitmapFactory.Options opts_bg = ui.getImageWH(R.drawable.amba_fw20_bg, false);
		BitmapFactory.Options opts_back = ui.getImageWH(R.drawable.back_icon_normal, false);
		BitmapFactory.Options opts_setting = ui.getImageWH(R.drawable.setting_btn_normal, false);

		if(landscape) {
			// The scale is the screen height divided by the background's width in landscape or its
			// height in portrait, then raised by 10%; e.g. screenHeight 1080 and outWidth 1920
			// give 0.5625 × 1.1 ≈ 0.619.
			my.myScale = (float)ui.screenHeight/opts_bg.outWidth;
		} else {
			my.myScale = (float)ui.screenHeight/opts_bg.outHeight;
		}
		my.myScale *= 1.1f;

		ui.setTextView(tv_title, null, 54, Color.WHITE, 0);
		ui.setTextView(tv_empty, null, 46, Color.GRAY, 0);
		ui.set_object_width_height_gravity_position(topLayout, 0, -1, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(bottomLayout, 0, -1, bottomLayoutHeight, Gravity.BOTTOM, 0, 0, 0, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(fl_back, 1, opts_back.outWidth, -1, Gravity.LEFT|Gravity.CENTER_VERTICAL, 0, 0, 0, 0, null, 0, my.myScale);
		ui.set_object_width_height_gravity_position(fl_setting, 1, opts_setting.outWidth, -1, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 20, 0, null, 0, my.myScale);
		gv_files.setNumColumns(landscape ? 5 : 3);
	}

	@Override
	void myStart() {
	}

	@Override
	void myRestart() {
	}

	//--每次畫面出現執行
	@Override
	void myResume() {
		if(my == null || my.socket == null) {
			MyUnity.changeUi(activity, context, A1_LoginActivity.class, EFFECTS.ACTIVITY_EFFECTS_BACK);
			if(my != null) my.currentMode = MyUnity.MODE_NOTHING;
			return;
		}
		my.currentMode = MyUnity.MODE_PLAYBACK;
		// myPause destroys the callback and sets it null, so every resume after a pause builds a
		// new one and registers it with the socket.
		if(myClientCallback == null) {
			my.ui = ui;	// the callback loads its icons with this screen's helper, not with that of the screen created last
			myClientCallback = new MyClientCallback(this, this, my);
			myClientCallback.SetPlaybackFunc(playback);
			batteryLayout.removeAllViews();
			myClientCallback.setBatteryObject(batteryLayout);
			// The SD card indicator is attached only when camera settings exist.
			if(my.cameraSettings != null) {
				spaceLayout.removeAllViews();
				myClientCallback.setSDcardObject(spaceLayout);
			}
			my.socket.setCallback(myClientCallback.callback);
		}
		// The current mode's list is reloaded on every resume.
		if(isLocal) {
			loadLocalFiles();
			showFiles();
		} else {
			loadCameraFiles();
		}
	}

	@Override
	void myPause() {
		if(myClientCallback != null && myClientCallback.callback != null) {
			myClientCallback.callback.onDestroy();
			myClientCallback = null;
		}
	}

	@Override
	void myStop() {
	}

	//--程式終止
	@Override
	void myDestroy() {
		if(getThumb != null) {
			getThumb.stopDownload(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The hardware back key does what the back icon does; before the icon exists the default
		// handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && iv_back != null) {
			iv_back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * 沒有連線時先開啟連線，否則取得相機的檔案數量
	 */
	private void loadCameraFiles() {
		if(my.currentToken < 0) {
			my.socket.open(context);
		} else {
			my.socket.getFileTotalNum(true, my.sRecordFileList);
		}
	}

	/**
	 * 已下載完成且檔案還在的資料
	 */
	private void loadLocalFiles() {
		// Only rows with STATUS 1, which downloadFile sets after a successful retrieve, and whose
		// file still exists are listed; rows still at 0 belong to downloads in progress.
		localList.clear();
		for(Map<String, Object> row : myDatabase.getList()) {
			File file = new File(my.getDownloadDir(), (String)row.get("NAME"));
			if((Integer)row.get("STATUS") == 1 && file.exists()) {
				localList.add(file);
			}
		}
	}

	/**
	 * Call after any list change; the empty text follows the mode and is visible only when the
	 * adapter has no items.
	 */
	private void showFiles() {
		fileAdapter.notifyDataSetChanged();
		tv_empty.setText(isLocal ? R.string.no_downloaded_photo_or_videos : R.string.no_photo_or_videos);
		tv_empty.setVisibility(fileAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Videos (.mp4/.mov names) map to the lowercased ID plus VIDEO_THUMBNAIL_EXT, others to the ID
	 * plus _small_.jpg; e.g. ID ABC with name a.mp4 gives abc.jpg.
	 */
	private File getThumbFile(RemoteFileInfo file) {
		return new File(my.getThumbnailDir(), file.getID().toLowerCase(Locale.getDefault())
				+ (MyData.isMovieFile(file.getName()) ? MyData.VIDEO_THUMBNAIL_EXT : "_small_.jpg"));
	}

	/**
	 * Cancel has a null listener, so it only closes the dialog; the action runs on OK alone.
	 */
	private void confirmDelete(DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
		.setTitle(getString(R.string.warning))
		.setMessage(getString(R.string.confirm_delete))
		.setPositiveButton(getString(R.string.ok), listener)
		.setNegativeButton(getString(R.string.cancel), null)
		.show();
	}

	/**
	 * 下載相機的檔案到手機，小檔品質時有小檔(_thm)就下載小檔
	 */
	private void downloadFile(RemoteFileInfo file) {
		// Captured here so the thread keeps the callback it started with even if myPause sets the
		// field to null meanwhile.
		final MyClientCallback callback = myClientCallback;
		final MyDownloadFile downloadFile = new MyDownloadFile(my.sRecordDownloadUrl + file.getName(), false, file.hasTempFile());
		// With the small download type, files that have a small copy are fetched under the quick
		// download name instead.
		if(my.download_type == SMALL_QUALITY && file.hasTempFile()) {
			downloadFile.setName(downloadFile.getQuickDownloadName());
		}
		// This name, taken after any switch to the small copy, is both the database key and the
		// saved file name.
		final String name = Unity.getFileNameAndExtension(downloadFile.getName());
		// SendDialog(true) is called before the thread starts, and SendDialog(false) at its end
		// after success or failure alike.
		callback.callback.SendDialog(true);
		new Thread() {
			@Override
			public void run() {
				// The row is added with status 0 first; a retrieveImage result of 0 marks it 1 and
				// any other result deletes it, so failed downloads leave no row.
				myDatabase.addList(name, 0);
				if(getFile.retrieveImage(downloadFile, my.getDownloadDir() + "/" + name) == 0) {
					myDatabase.updateList(name, 1);
				} else {
					myDatabase.delList(name);
				}
				callback.callback.SendDialog(false);
			}
		}.start();
	}

	private void deleteLocalFile(final File file) {
		// delFile removes the file and its row; changeUiAfterDel posts the overlay's removal and a
		// reload of the phone list to the UI thread.
		deleteFileView = new DeleteFileView(context, ui, file, new DeleteFileView.callback() {
			@Override
			public void delFile() {
				file.delete();
				myDatabase.delList(file.getName());
			}

			@Override
			public void changeUiAfterDel() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mainLayout.removeView(deleteFileView);
						loadLocalFiles();
						showFiles();
					}
				});
			}
		});
		mainLayout.addView(deleteFileView);
	}

	/**
	 * getCount follows isLocal, so after a mode switch the notifyDataSetChanged in showFiles makes
	 * the grid read the other list.
	 */
	private class FileAdapter extends MyBaseAdapter {
		private Drawable draw_select;

		public FileAdapter(Context context) {
			super(context, R.layout.velbetor, R.id.velbetor_layout);
			draw_select = ui.readBitmapDrawableForWR(R.drawable.select_mask);
		}

		@Override
		public int getCount() {
			return isLocal ? localList.size() : remoteList.size();
		}

		@Override
		public void myView_create(ViewHolder holder, int position) {
			// Four views per cell (frame, thumbnail, name, selection mask) are kept in holder.v
			// and read back by index in myView_setting.
			holder.v = new View[4];
			holder.v[0] = ui.createFrameLayout(holder.main, 0, ITEM_WIDTH, ITEM_HEIGHT, Gravity.CENTER, 0, 0, 0, 0);
			holder.v[1] = ui.createImageView((FrameLayout)holder.v[0], 0, 0, 0, 0, 0, 0, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 10, 10, 10, 70, null);
			((ImageView)holder.v[1]).setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.v[2] = ui.createTextView((FrameLayout)holder.v[0], 0, "", 26, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Color.WHITE, 0, Gravity.CENTER, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0, 0, 15);
			holder.v[3] = ui.createImageView((FrameLayout)holder.v[0], 0, 0, 0, 0, 0, 0, Gravity.CENTER, 0, 0, 0, 0, null);
			ui.setViewBackground(holder.v[3], draw_select);
		}

		@Override
		public void myView_setting(ViewHolder holder, int position) {
			ImageView iv_thumb = (ImageView)holder.v[1];
			TextView tv_name = (TextView)holder.v[2];
			ImageView iv_select = (ImageView)holder.v[3];
			// Guards against a position beyond the current list, which can happen right after a
			// list has shrunk.
			if(position >= getCount()) {
				return;
			}
			File thumb;
			String name;
			// A downloaded file serves as its own thumbnail, and phone mode never shows the
			// selection mask.
			if(isLocal) {
				thumb = localList.get(position);
				name = thumb.getName();
				iv_select.setVisibility(View.GONE);
			} else {
				RemoteFileInfo file = remoteList.get(position);
				thumb = getThumbFile(file);
				name = file.getNameAndExtension();
				iv_select.setVisibility(selectedList.contains(file) ? View.VISIBLE : View.GONE);
			}
			ui.setTextView(tv_name, name, 40, Color.WHITE, 0);
			Bitmap bm = null;
			// A downloaded .mp4 or .mov is never decoded, but a camera video's thumbnail ends in
			// .jpg and is decoded. A missing file or failed decode leaves bm null, and the name
			// then picks the default video or photo image.
			if(thumb.exists() && !MyData.isMovieFile(thumb.getName())) {
				bm = Unity.getBitmapFromFile(thumb, isLocal ? 8 : 1).get();
			}
			if(bm != null) {
				iv_thumb.setImageBitmap(bm);
			} else {
				iv_thumb.setImageResource(MyData.isMovieFile(name) ? R.drawable.thumbnail_default_video : R.drawable.thumbnail_default_photo);
			}
		}
	}
}
