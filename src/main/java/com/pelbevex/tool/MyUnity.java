/*
 * Groups mode, timer, card, switch and battery codes with command and reply strings, plus helpers
 * for switching screens and checking the Wi-Fi connection. changeUi starts the target activity,
 * may finish the current one, then applies one of five transition animation pairs through
 * setChangeEffects. getGateway turns the DHCP gateway integer into dotted text.
 */
package com.pelbevex.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.pelbevex.R;

public class MyUnity {
  public static final int
      MODE_NOTHING                     = 0x00,
      MODE_READY                       = 0x01,
      MODE_REC                         = 0x02,
      MODE_PREVIEW                     = 0x03,
      MODE_CAPTURE                     = 0x04,
      MODE_PHOTO                       = 0x05,
      MODE_PLAYBACK                    = 0x06,
      MODE_SETTING                     = 0x07,
      MODE_REFRESH                     = 0x08,
      MODE_REFRESH_PLAYBACK            = 0x09,
      MODE_ADVANCE_SETTING             = 0x0a;

  public static final int
      TIME_NOTHING                     = 0x00,
      TIME_OFF                         = 0x01,
      TIME_10S                         = 0x02,
      TIME_15S                         = 0x03,
      TIME_20S                         = 0x04,
      TIME_30S                         = 0x05,
      TIME_45S                         = 0x06,
      TIME_60S                         = 0x07,
      TIME_75S                         = 0x08;

  public static final int
      CARD_NOT_EXIST                   = -1,
      CARD_UNKNOW_ERROR                = -2,
      CARD_FORMAT_ERROR                = -3,
      CARD_PROTECTED                   = -4,
      CARD_NOTHING                     = -5,
      CARD_FULL                        = -6;

  public static final int
      SWITCH_NOTHING                   = 0x00,
      SWITCH_OK                        = 0x01,
      SWITCH_NG                        = -1;

  public static final int
      BATTERY_NOTHING                  = -1;

  /**
   * Both tables are indexed by the TIME_ constants: TIME_20S is 4, giving 20 seconds and "20S",
   * while TIME_NOTHING and TIME_OFF both map to 0 seconds, labelled "" and "OFF".
   */
  public static final int[] timerInteger   = {TIME_NOTHING,TIME_NOTHING,10,15,20,30,45,60,75};
  public static final String[] timerString = {"", "OFF", "10S", "15S", "20S", "30S", "45S", "60S", "75S"};
  /**
   * timerCmd refers to the very same array as timerString, so changing an element through one
   * changes the other.
   */
  public static final String[] timerCmd    = timerString;

  /**
   * The command and reply strings have package access, so only classes in this package can use
   * them.
   */
  static final String
      CMD_RUN_APP                      = "RUN APP",
      CMD_PREVIEW_START                = "PREVIEW START",
      CMD_REC_START                    = "REC START",
      CMD_PLAYBACK_START               = "PLAYBACK START",
      CMD_SET_MODE                     = "SET MODE:",
      CMD_SET_TIMER                    = "SET TIMER:",
      CMD_WIFI_RESET                   = "WIFI RESET";

  static final String
      RET_OK                           = "OK",
      RET_NG                           = "NG",
      RET_NO                           = "NO",
      RET_FUNC_OK                      = "FUNC OK",
      RET_BATTERY                      = "BATTERY",
      RET_CARD                         = "CARD",
      RET_CHARGER                      = "CHARGER",
      RET_SWITCH                       = "SWITCH",
      RET_COMMAND_FAIL                 = "COMMAND FAIL",
      RET_ERROR                        = "ERROR",
      RET_PREVIEW_MODE                 = "PREVIEW MODE",
      RET_REC_MODE                     = "REC MODE",
      RET_PLAYBACK_MODE                = "PLAYBACK MODE",
      RET_SELF_TIMER                   = "SELF_TIMER",
      RET_TIMER_START                  = "TIMER START",
      RET_POWER_OFF                    = "POWER OFF",
      RET_OFF                          = "OFF",
      RET_IN                           = "IN",
      RET_OUT                          = "OUT",
      RET_FULL                         = "FULL";

  public enum EFFECTS {ACTIVITY_EFFECTS_BACK, ACTIVITY_EFFECTS_NEXT, ACTIVITY_EFFECTS_ROTATE, ACTIVITY_EFFECTS_ZOOM, ACTIVITY_EFFECTS_ALPHA};

  /**
   * This overload always finishes the calling activity.
   */
  public static void changeUi(Activity activity, Context context, Class<?> cls, EFFECTS type) {
    changeUi(activity, context, cls, type, true);
  }

  public static void changeUi(Activity activity, Context context, Class<?> cls, EFFECTS type, boolean is_finish) {
    Intent intent = new Intent();
    intent.setClass(context, cls);
    activity.startActivity(intent);
    if(is_finish) {
      activity.finish();
    }
    // overridePendingTransition applies to the start or finish just issued, so it has to run after
    // startActivity and finish.
    setChangeEffects(activity, type);
  }

  public static void setChangeEffects(Activity activity, EFFECTS type) {
    if(type == EFFECTS.ACTIVITY_EFFECTS_BACK) {
      activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    } else if(type == EFFECTS.ACTIVITY_EFFECTS_NEXT) {
      activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    } else if(type == EFFECTS.ACTIVITY_EFFECTS_ROTATE) {
      activity.overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
    } else if(type == EFFECTS.ACTIVITY_EFFECTS_ZOOM) {
      activity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    } else {
      // Any other value, ACTIVITY_EFFECTS_ALPHA or null included, falls through to the alpha pair.
      activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
  }

  // Returns true when the active network is missing or is not Wi-Fi
  public static boolean checkWifi(Context context) {
    ConnectivityManager mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = mConnectivity.getActiveNetworkInfo();
    return !(info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
  }

  public static String getGateway(Context context) {
    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    // DhcpInfo stores the gateway with its first octet in the lowest byte, so the octets are read
    // from the low byte upward by shifting 8, 16 and 24 bits.
    DhcpInfo d = wifiManager.getDhcpInfo();
    String gateway = null;
    // A zero gateway means none is known, and the method then returns null.
    if(d.gateway != 0) {
      gateway = (d.gateway & 0xFF) + "." + ((d.gateway >> 8) & 0xFF) + "." + ((d.gateway >> 16) & 0xFF) + "." + ((d.gateway >> 24) & 0xFF);
    }
    return gateway;
  }

}
