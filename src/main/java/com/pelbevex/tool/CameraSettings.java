/*
 * Holds camera state in two forms. String settings live in a map keyed by the TAG_ constants and
 * are filled in bulk from a JSON reply by parseJSON or one at a time by setValue. Device numbers
 * and strings (space, battery, file counts, modes, firmware version) live in plain fields with
 * their own setters and getters. getResolution and getPhotoSize pull substrings out of stored
 * values with regular expressions. The app-status and op-mode methods convert between indexes and
 * the string arrays in MyMessage.
 */
package com.pelbevex.tool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSettings {
	public static final String TAG_EXPOSURE = "exposure";
	public static final String TAG_PHOTO_SIZE = "photo_size";
	public static final String TAG_WHITE_BALANCE = "white_balance";
	public static final String TAG_AE_METERING = "ae_metering";
	public static final String TAG_PHOTO_QUALITY = "photo_quality";
	public static final String TAG_TIMELAPSE_PHOTO = "timelapse_photo";
	public static final String TAG_VIDEO_RESOLUTION = "video_resolution";
	public static final String TAG_VIDEO_FPS = "video_fps";
	public static final String TAG_VIDEO_QUALITY = "video_quality";
	public static final String TAG_VIDEO_ASPECT_RATIO = "video_aspect_ratio";
	public static final String TAG_VIDEO_FOV = "video_fov";
	public static final String TAG_VIDEO_SLOW_MOTION = "video_slow_motion";
	public static final String TAG_FILE_TRIM_FUNCTION = "file_trim_function";
	public static final String TAG_ONE_TOUCH_RECORDING = "one_touch_recording";
	public static final String TAG_REPOWER_AUTO_START = "repower_auto_start_stop";
	public static final String TAG_NO_ACTIVITY = "no_activity_shutdown";
	public static final String TAG_SERIAL_NUMBER = "serial_number";
	public static final String TAG_REMAIN_TIME = "status_remaining_time";
	public static final String TAG_REMAIN_PHOTO = "status_remaining_photo";
	public static final String TAG_WIFI_MAC = "wifi_mac";
	public static final String TAG_STREAM_OUT_TYPE = "stream_out_type";
	public static final String TAG_WIFI_PW = "wifi_password";
	public static final String TAG_CAMERA_CLOCK = "camera_clock";
	public static final String TAG_SHARPNESS = "sharpness";
	public static final String TAG_CONTRAST = "contrast";
	public static final String TAG_APP_STATUS = "app_status";
	public static final String TAG_SATURATION = "saturation";
	public static final String TAG_SSID = "wifi_ssid";
	public static final String TAG_AUTO_SET_DATE_TIME = "auto_set_date_time";
	public static final String TAG_POWER_DOWN_DELAY = "power_down_delay";
	public static final String TAG_SD_CARD_FULL = "SD_card_full";
	public static final String TAG_NO_CARD_SHUTDOWN = "no_card_shutdown";
	public static final String TAG_GENERAL_VIDEO_STAMP = "general_video_stamp";
	public static final String TAG_LIVEVIEW_SIGNAL = "liveview_signal";
	public static final String TAG_LIVEVIEW_AUDIO_OUTPUT = "liveview_audio_output";
	public static final String TAG_LIVEVIEW_RESOLUTION = "liveview_resolution";
	public static final String TAG_GENERAL_PHOTO_STAMP = "general_photo_stamp";
	public static final String TAG_GENERAL_CUSTOM_FILENAME = "general_custom_filename";

	/**
	 * PRECISE, PRECISE_CONT and BURST_CONT index this array, so PRECISE_CONT selects "precise
	 * quality cont.".
	 */
	public static final String[] CAPTURE_TYPE = { "precise quality", "precise quality cont.", "burst quality cont."};
	public static final int PRECISE = 0;
	public static final int PRECISE_CONT = 1;
	public static final int BURST_CONT = 2;
	public static final int RECORD_TIME = 8;

	public static final String FW_VERSION_TAG ="hd13ew_fw_version";
	public static final String OP_MODE_TAG = "hd13ew_op_mode";
	public static final String TIME_MODE_TAG = "hd13ew_time_mode";

	public static final String ON = "On";
	public static final String OFF = "Off";

	public static final int FW_VERSION = 10;
	public static final int TIME_MODE = 7;
	public static final int OP_MODE = 6;

	/**
	 * Stores the caller's list itself, and getSubDirectory returns that same list.
	 */
	private List<String> subDirectory;

	/**
	 * Holds one value per key; parseJSON and setValue overwrite any earlier value.
	 */
	private Map<String, String> settingMap = new HashMap<String, String>();
	
	//DEVICE
	private long total_space;
	private long free_space;
	private int battery_level;
	private int total_video, total_photo;
	
	private String time_mode;
	private String op_mode;
	private String fw_version;
	
	/**
	 * Expects {"param":[{"k":"v",...},...]} and copies every pair of every object into the map, so
	 * a later duplicate key wins. On a JSONException the stack trace is printed and the pairs
	 * already copied stay in the map.
	 */
	public void parseJSON(JSONObject obj){
		try {
			JSONArray array = obj.getJSONArray("param");
			for (int i=0; i<array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				Iterator<?> iter = object.keys();
				while(iter.hasNext())
				{
					String key = (String)iter.next();
					String value = object.getString(key);
					settingMap.put(key, value);
				}					
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setValue(String tag, String value){
		settingMap.put(tag, value);
	}
	
	/**
	 * Returns null for an unknown tag.
	 */
	public String getValue(String tag){
		if(settingMap.containsKey(tag))
			return settingMap.get(tag);
		else
			return null;
	}

	/**
	 * Extracts the middle of a resolution string: "1920x1080 30P 16:9" returns "1080 30P". Returns
	 * null when the setting is absent or does not match; the pattern is compiled on each call.
	 */
	public String getResolution(){
		if(getValue(TAG_VIDEO_RESOLUTION)!=null){
			Pattern pattern = Pattern.compile("\\d+x(\\d+\\s\\d+P)\\s\\w+");
			Matcher matcher = pattern.matcher(getValue(TAG_VIDEO_RESOLUTION));
			if (matcher.find())
				return matcher.group(1);
		}
		return null;
	}

	/**
	 * Returns the word before a space and an opening parenthesis, so "12M (4000x3000)" gives
	 * "12M"; returns null when the setting is absent or does not match.
	 */
	public String getPhotoSize(){
		if(getValue(TAG_PHOTO_SIZE)!=null){
			Pattern pattern = Pattern.compile("(\\w+)\\s\\(\\w+");
			Matcher matcher = pattern.matcher(getValue(TAG_PHOTO_SIZE));
			if (matcher.find())
				return matcher.group(1);
		}
		return null;
	}
	
	//DEVICE
	public void setAppStatus(int app_status){
		// An index at or past the end of MyMessage.app_mode is ignored and the stored status is
		// left unchanged.
		if (app_status < MyMessage.app_mode.length) {
			setValue(TAG_APP_STATUS, MyMessage.app_mode[app_status]);
		}
	}
	
	
	public void setTotalSpace(long total_space){
		this.total_space = total_space;
	}
	
	public void setFreeSpace(long free_space){
		this.free_space = free_space;
	}
	
	public void setBatteryLevel(int battery_level){
		this.battery_level = battery_level;
	}
	
	public void setTotalVideoNum(int total){
		this.total_video = total;
	}
	public void setTotalPhotoNum(int total){
		this.total_photo = total;
	}
	
	public void setTimeMode(String time_mode){
		this.time_mode = time_mode;
	}
	
	public void setOpMode(String op_mode){
		this.op_mode = op_mode;
	}
	
	public void setOpMode(int op_mode){
		// An index past the end of MyMessage.op_mode leaves the previous op mode in place; the
		// String overload stores its argument as given.
		if (op_mode < MyMessage.op_mode.length) {
			this.op_mode = MyMessage.op_mode[op_mode];
		}
	}

	public void setSubDirectory(List<String> directories){
		this.subDirectory = directories;
	}


	public void setFWversion(String version){
		this.fw_version = version;
	}
	
	public long getTotalSpace(){
		return total_space;
	}
	
	public long getFreeSpace(){
		return free_space;
	}
	
	public int getBattery(){
		return battery_level;
	}
	
	/**
	 * Sum of the video and photo counts as last set; both start at 0.
	 */
	public int getTotalFilesNum(){
		return total_video + total_photo;
	}
	
	public int getTotalVideoNum(){
		return total_video;
	}
	
	public int getTotalPhotoNum(){
		return total_photo;
	}
	
	public String getFWversion(){
		return fw_version;
	}
	
	/**
	 * Finds the stored status by linear search in MyMessage.app_mode. A missing status, a status
	 * not in the array and the first entry all return 0.
	 */
	public int getAppStatusIndex(){
		String app_status = getValue(CameraSettings.TAG_APP_STATUS);
		if(app_status!=null){
			for(int i=0; i<MyMessage.app_mode.length; i++){
				if(app_status.equals(MyMessage.app_mode[i]))
					return i;
			}
		}		
		return 0;
	}

	public List<String> getSubDirectory(){
		return subDirectory;
	}
}
