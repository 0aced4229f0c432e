/*
 * Numbers the advanced camera settings from 0 to 23 and maps each number to its settings key
 * through PARAMS, which is indexed by that same number. The 24 PARAMS entries line up one to one
 * with the constants, so reordering either one breaks the mapping. Non-null keys match the
 * CameraSettings tags: PARAMS[EXPOSURE] is "exposure" and PARAMS[SDCARD_FULL] is "SD_card_full".
 */
package com.pelbevex.tool;

public interface AdvancedSettingType {
	public final static int IMAGE_SETTINGS = 0;
	public final static int EXPOSURE = 1;
	public final static int AE_METERING = 2;
	public final static int WHITE_BALANCE = 3;
	public final static int SHARPNESS = 4;
	public final static int CONTRAST = 5;
	public final static int SATURATION = 6;
	public final static int UI_SETTINGS = 7;
	public final static int ONE_TOUCH_RECORDING = 8;
	public final static int REPOWER_AUTO_START = 9;
	public final static int POWER_DOWN_DELAY = 10;
	public final static int FILE_TRIM = 11;
	public final static int NO_SDCARD_SHOTDOWN = 12;
	public final static int NO_ACTIVITY_SHUTDOWN = 13;
	public final static int SDCARD_FULL = 14;
	public final static int HDMI_SETTINGS = 15;
	public final static int LIVEVIEW_RESOLUTION = 16;
	public final static int LIVEVIEW_SIGNAL = 17;
	public final static int LIVEVIEW_AUDIO_OUTPUT = 18;
	public final static int GENERAL = 19;
	public final static int VIDEO_STAMP = 20;
	public final static int PHOTO_STAMP = 21;
	public final static int SD_CARD = 22;
	public final static int FORMAT_SDCARD = 23;
	/**
	 * Entries 0, 7, 15, 19, 22 and 23 are null, so those numbers have no key; callers must check
	 * for null before looking up a value.
	 */
	public final static String[] PARAMS = {null, "exposure", "ae_metering", "white_balance",
		"sharpness", "contrast", "saturation", null, "one_touch_recording", "repower_auto_start_stop",
		"power_down_delay", "file_trim_function", "no_card_shutdown", "no_activity_shutdown", "SD_card_full",
		null, "liveview_resolution", "liveview_signal", "liveview_audio_output",
		null, "general_video_stamp", "general_photo_stamp", null, null};
}
