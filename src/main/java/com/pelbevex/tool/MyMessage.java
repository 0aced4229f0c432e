/*
 * Collects the integer message ids, mode codes, label tables and JSON key names of a JSON message
 * protocol, and builds request strings from them. Each builder puts msg_id and token into a new
 * JSONObject, optionally adds type and param, and returns its text form. Constant groups reuse the
 * same values, for instance NOTHING, VIDEO_TYPE and IDLE_APP_MODE are all 0, so a code only has
 * meaning together with the message or field it is read from.
 */
package com.pelbevex.tool;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessage {
  public final static int NOTHING                     = 0;
  
  //File Type
  public final static int VIDEO_TYPE                  = 0;
  public final static int PHOTO_TYPE                  = 1;
  public final static int TOTAL_TYPE                  = 2;
  
  //----DevControlEntry Message Type
  public final static int RESET_VIEW_FINDER           = 0x0103;
  /**
   * Ids in this block share the high byte 0x01; the blocks below are grouped the same way (0x02
   * record, 0x03 photo, 0x04 media, 0x05 files, 0x06 Wi-Fi, 0x07 token).
   */
  public final static int START_SESSION               = 0x0101;
  public final static int STOP_SESSION                = 0x0102;
  public final static int STOP_VIEW_FINDER            = 0x0104;
  
  //Media info
  public final static int GET_MEDIA_INFO              = 0x0402;
  public final static int GET_THUMB                   = 0x0401;
  
  public final static int GET_ALL_FILE                = 0x0502;
  public final static int DEL_FILE                    = 0x0501;
  
  //----Msg Token
  public final static int TAKE_PHOTO                  = 0x0301;
  
  public final static int RECORD_START                = 0x0201;
  public final static int RECORD_STOP                 = 0x0202;
  public final static int GET_RECORD_TIME             = 0x0203;

  //----Get setting
  public final static int GET_SETTING                 = 0x01;
  public final static int SET_SETTING                 = 0x02;
  public final static int GET_ALL_SETTING             = 0x03;
  
  //----Format sdcard
  public final static int FORMAT_SDCARD               = 0x04;

  public final static int GET_SETTING_OPTION           = 0x09;
  public final static int GET_DEVICE_INFO              = 0x0B;

  public final static int GET_SPACE                    = 0x05;
  public final static int GET_TOTAL_FILES_NUM          = 0x06;
  public final static int NOTIFICATION                 = 0x07;
  
  //----Get battery
  public final static int GET_BATTERY_LEVEL            = 0x0d;
  
  public final static int RESET_WIFI                   = 0x0601;

  //----Get Token
  public final static int SESSION_HOLDER               = 0x0701;
  
  //----Error code
  public static final int SDCARD_FULL                  = -1;
  
  //----APP Mode
  public final static int IDLE_APP_MODE                = 0x00;
  public final static int RECORD_APP_MODE              = 0x01;
  public final static int VF_APP_MODE                  = 0x02;
  public final static int CAPTURE_APP_MODE             = 0x03;
  public final static int PHOTO_APP_MODE               = 0x04;
  public final static int PHOTO_BURST_MODE             = 0x05;
  
  //----Operation Mode
  public final static int COACH_MODE                   = 0x01;
  public final static int TRAIN_MODE                   = 0x02;
  public final static int GAME_MODE                    = 0x03;
  public final static int SLOW_MODE                    = 0x04;

  /**
   * total_type is indexed by VIDEO_TYPE, PHOTO_TYPE and TOTAL_TYPE, so total_type[PHOTO_TYPE] is
   * "photo".
   */
  public final static String[] total_type = new String[]{"video","photo","total"};
  /**
   * app_mode holds labels for app mode values 0 to 4, e.g. app_mode[RECORD_APP_MODE] is "record".
   */
  public final static String[] app_mode = new String[]{"idle","record","vf","capture","photo_mode"};
  /**
   * Index 0 is left empty so the operation mode values index op_mode directly, e.g.
   * op_mode[GAME_MODE] is "GAME"; index 5 holds "PHOTO BURST".
   */
  public final static String[] op_mode = new String[]{"","COACH","TRAIN","GAME","SLOW","PHOTO BURST"};
  
  //----Key word
  public final static String MSG_ID                    = "msg_id";
  public final static String TOKEN                     = "token";
  public final static String STORAGE_RUNOUT            = "STORAGE_RUNOUT";
  public final static String STARTING_VIDEO_RECORD     = "starting_video_record";
  public final static String START_VIDEO_RECORD        = "start_video_record";
  public final static String RECORD_COMPLETE           = "video_record_complete";
  public final static String CONTINUE_BURST_COMPLETE   = "continue_burst_complete";
  
  public final static String RVAL                      = "rval";
  public final static String TOTAL                     = "total";
  public final static String TYPE                      = "type";
  public final static String THUMB                     = "thumb";
  public final static String SIZE                      = "size";
  public final static String OPTIONS                   = "options";
  public final static String PARAM                     = "param";
  public final static String IDR                       = "idr";
  public final static String LISTING                   = "listing";
  public final static String FREE                      = "free";
  public final static String VIDEO                     = "video";
  public final static String PHOTO                     = "photo";
  
  public final static String BATTERY                   = "battery";
  public final static String ADAPTER                   = "adapter";
  public final static String VF_START                  = "vf_start";
  public final static String VF_STOP                   = "vf_stop";
  
  //----SESSION
  public final static String NONE                      = "none";
  public final static String OFF                       = "OFF";
  
  /**
   * The builders write only MSG_ID, TOKEN, TYPE and PARAM as keys; for GET_BATTERY_LEVEL and token
   * 5 this gives text such as {"msg_id":13,"token":5}.
   */
  public static String getJSONString(int msg_id, int token) {
    JSONObject obj = new JSONObject();
    try {
      obj.put(MSG_ID, msg_id);
      obj.put(TOKEN, token);
    } catch(JSONException e) {
      e.printStackTrace();
    }
    return obj.toString();
  }
  
  public static String getJSONStringWithType(int msg_id, int token, String type) {
    JSONObject obj = new JSONObject();
    try {
      obj.put(MSG_ID, msg_id);
      obj.put(TOKEN, token);
      obj.put(TYPE, type);
    } catch(JSONException e) {
      e.printStackTrace();
    }
    return obj.toString();
  }
  
  /**
   * Adds both type and param; passing null for either makes JSONObject.put drop that key instead
   * of storing a null.
   */
  public static String getJSONStringWithTypeAndParam(int msg_id, int token, String type, String param) {
    JSONObject obj = new JSONObject();
    try {
      obj.put(MSG_ID, msg_id);
      obj.put(TOKEN, token);
      obj.put(TYPE, type);
      obj.put(PARAM, param);
    } catch(JSONException e) {
      e.printStackTrace();
    }
    return obj.toString();
  }
  
  public static String getJSONStringWithParam(int msg_id, int token, String param) {
    JSONObject obj = new JSONObject();
    try {
      obj.put(MSG_ID, msg_id);
      obj.put(TOKEN, token);
      obj.put(PARAM, param);
    } catch(JSONException e) {
      e.printStackTrace();
    }
    return obj.toString();
  }
}
