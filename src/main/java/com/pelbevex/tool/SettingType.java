/*
 * Numbers the setting entries 0 to 18 and maps each one through PARAMS to its parameter key, or to
 * null where the entry has no key.
 */
package com.pelbevex.tool;

public interface SettingType {
  public final static int VIDEO                   = 0;
  public final static int VIDEO_RESOLUTION        = 1;
  public final static int FPS                     = 2;
  public final static int ASPECT_RATIO            = 3;
  public final static int VIDEO_QUALITY           = 4;
  public final static int FOV                     = 5;
  public final static int SLOW_MOTION             = 6;
  public final static int SLOW_MOTION_DESC        = 7;
  public final static int PHOTO                   = 8;
  public final static int PHOTO_RESOLUTION        = 9;
  public final static int PHOTO_QUALITY           = 10;
  public final static int TIME_LAPSE_INTERVAL     = 11;
  public final static int GENERAL                 = 12;
  public final static int AUTO_SET_DATE           = 13;
  public final static int AUTO_SET_DATE_DESC      = 14;
  public final static int WIFI_SETTINGS           = 15;
  public final static int DEVICE_INFO             = 16;
  public final static int ADVANCED_SETTING        = 17;
  public final static int VIEW_ADVANCED_SETTING   = 18;

  /**
   * PARAMS has one slot per constant above, 19 in all, so PARAMS[FPS] is "video_fps" and
   * PARAMS[PHOTO_QUALITY] is "photo_quality", while VIDEO, SLOW_MOTION_DESC, PHOTO, GENERAL and
   * every entry from AUTO_SET_DATE_DESC on map to null.
   */
  public final static String[] PARAMS = new String [] {
    null,                   //"VIDEO"
    "video_resolution",
    "video_fps",            //"FPS"
    "video_aspect_ratio",
    "video_quality",
    "video_fov",
    "video_slow_motion",
    null,                   //"SLOW MOTION"
    null,                   //"PHOTO"
    "photo_size",
    "photo_quality",
    "timelapse_photo",
    null,                   //general
    "auto_set_date_time",
    null,
    null,
    null,
    null,
    null
  };
}
