/*
 * Holds the state all screens share within one app process: the camera connection, the current
 * mode, download quality, battery and recording fields, and the scaling helper. download_type is
 * read from the private preference file in onCreate and written back by restorePref. The folder
 * getters create their folder under the app's external files dir on every call. Static helpers
 * format sizes, dates, durations, Wi-Fi channels and security types, and filter Wi-Fi name input.
 */
package com.pelbevex;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.Spanned;

import com.pelbevex.tool.CameraSettings;
import com.pelbevex.tool.MyClient;
import com.pelbevex.tool.MyMessage;
import com.pelbevex.tool.MyUnity;

import velbetor.lib.Velbetor_UI;

/**
 * 全域變數：各界面共用的狀態與設定
 */
public class MyData extends Application {
	public static final String VIDEO_THUMBNAIL_EXT = ".jpg";	//影片縮圖 <ID>.jpg
	public static final String TEMP_TYPE_NAME = ".THM";		//相機的 JPEG 縮圖
	public static final String TEMP_NAME_FORMAT = ".+_thm\\.[A-Za-z0-9]+";	//相機的小檔 <name>_thm.<ext>
	public static final String RECORD_TEMP_NAME = "record_temp.jpg";
	private static final String PREF_NAME = "pref";
	private static final String PREF_DOWNLOAD_TYPE = "download_type";

	public MyClient socket = null;
	public CameraSettings cameraSettings = new CameraSettings();
	public String ip = "";			//只從 Wi-Fi gateway 取得
	public String rtspUrl = "";
	public String sRecordFileList = "";
	public String sRecordDownloadUrl = "";
	public String currentDirectory = "";
	public List<String> allFileNameList = new ArrayList<String>();
	public int currentMode = MyUnity.MODE_NOTHING;
	public int currentAppMode = MyMessage.IDLE_APP_MODE;
	/**
	 * Starts negative; while it stays below 0 the playback screen opens the socket instead of
	 * asking for the file list.
	 */
	public int currentToken = -1;
	/**
	 * The playback screen treats any value other than 2 as no connection.
	 */
	public int connectStatus = 0;
	public int currentTimer = MyUnity.TIME_NOTHING;
	public int download_type = 0;
	public int battery = 0;
	public long recStartTime = 0;
	public boolean noNetwork = true;
	public boolean batteryCharger = false;
	public boolean isListing = false;
	public boolean isDeleting = false;
	public float myScale = 1f;
	public float font_scale = 0;
	public int realWidth = 0, realHeight = 0, realWidth_v = 0, realHeight_v = 0;
	Velbetor_UI ui = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// A missing key gives 0, the same as the field's default.
		download_type = getSharedPreferences(PREF_NAME, MODE_PRIVATE).getInt(PREF_DOWNLOAD_TYPE, 0);
	}

	/**
	 * 儲存使用者的選擇(下載品質)
	 */
	public void restorePref(Context context) {
		// commit writes synchronously and returns once the value is saved.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
		editor.putInt(PREF_DOWNLOAD_TYPE, download_type);
		editor.commit();
	}

	public Velbetor_UI setVelbetorUI(Activity activity, Context context) {
		ui = new Velbetor_UI(activity, context, 1280, 1920);
		return ui;
	}

	public Velbetor_UI getVelbetorUI() {
		return ui;
	}

	/**
	 * mkdirs runs on every call, so a folder removed meanwhile is recreated before its path is
	 * returned; its result is not checked.
	 */
	private String getAppDir(String name) {
		File dir = new File(getExternalFilesDir(null), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public String getThumbnailDir() {
		return getAppDir("thumbnail");
	}

	public String getRecenttmpDir() {
		return getAppDir("recenttmp");
	}

	public String getDownloadDir() {
		return getAppDir("download");
	}

	/**
	 * @param remain 剩餘秒數
	 * @return HH:mm:ss
	 */
	public String getRemainTimeString(String remain) {
		try {
			// A null remain throws on trim and is caught, giving ""; other non-numbers are
			// returned unchanged. Example: " 3725 " → 01:02:05.
			return getDuration(Long.parseLong(remain.trim()));
		} catch (Exception e) {
			return remain == null ? "" : remain;
		}
	}

	public static boolean isImageFile(String name) {
		return name != null && name.toLowerCase(Locale.US).endsWith(".jpg");
	}

	public static boolean isMovieFile(String name) {
		if (name == null) return false;
		String n = name.toLowerCase(Locale.US);
		return n.endsWith(".mp4") || n.endsWith(".mov");
	}

	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		// Values below one unit, negatives included, print as plain bytes.
		if (bytes < unit) return bytes + "B";
		// exp is the largest whole power of unit not above bytes and picks the prefix from KMGTPE;
		// e.g. 1536 with si false gives exp 1, "Ki", 1536/1024 → 1.5KiB, and with si true 1.5KB.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = "KMGTPE".charAt(exp - 1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f%sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * @param date MediaMetadataRetriever 的日期 (yyyyMMdd'T'HHmmss)
	 */
	public static String getFileDateFormat(String date) {
		if (date == null) return "";
		try {
			// Text that does not parse is returned as given; parsed text is shown in the device's
			// default date-time style.
			Date d = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).parse(date);
			return DateFormat.getDateTimeInstance().format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	public static String getDuration(long seconds) {
		// Hours are not wrapped: 3725 → 01:02:05, and 360000 → 100:00:00.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	public static String getCurrentTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String convertFrequencyToChannel(int freq) {
		// 2484 is the one exception that is channel 14; below it 2.4 GHz channels step 5 from 2407
		// (2437 → 6), 5 GHz ones step 5 from 5000 (5180 → 36), and any other value comes back
		// unchanged.
		if (freq == 2484) return "14";
		if (freq >= 2412 && freq < 2484) return String.valueOf((freq - 2407) / 5);
		if (freq >= 5000) return String.valueOf((freq - 5000) / 5);
		return String.valueOf(freq);
	}

	public static String convertCapabilitiesToSecure(String capabilities) {
		if (capabilities == null) return "";
		// WPA2 is tested before WPA because a WPA2 string also contains WPA.
		if (capabilities.contains("WPA2")) return "WPA2";
		if (capabilities.contains("WPA")) return "WPA";
		if (capabilities.contains("WEP")) return "WEP";
		return "Open";
	}

	/**
	 * Wi-Fi 名稱只接受英數字與 - _
	 */
	public static final InputFilter[] ValidInputFilter = new InputFilter[] { new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = new StringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				// The c < 128 test limits letters and digits to ASCII, so accented letters and
				// other scripts are dropped.
				if ((c < 128 && Character.isLetterOrDigit(c)) || c == '-' || c == '_') sb.append(c);
			}
			// Returning null keeps the typed text unchanged; otherwise only the kept characters
			// are inserted, e.g. typing "a b" inserts "ab".
			return sb.length() == end - start ? null : sb.toString();
		}
	} };
}
