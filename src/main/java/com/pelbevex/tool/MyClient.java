/*
 * Drives a camera over a line-based JSON command connection: public methods write requests built
 * by MyMessage with the session token, and parse_read(String) decodes each reply by msg_id,
 * updates the shared MyData and reports to the Callback. Many replies chain the next request. The
 * connect handshake runs START_SESSION, then a camera_clock set and an app_status query, then a
 * mode-specific command, and status answers go on to ask for the battery level. Batch jobs (file
 * deletion, sub-directory listing, media info, thumbnails) run on background threads that send one
 * request at a time and pace themselves with sleeps or with flags and counters that the reply
 * handlers change. Thumbnail bytes arrive on a second socket to port 8787, and ReadSocketThread
 * writes them to files while the thumbnail thread waits.
 */
package com.pelbevex.tool;

import android.content.Context;
import android.util.Log;

import com.pelbevex.MyData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import velbetor.lib.MyLogger;
import velbetor.lib.Socket_Client;
import velbetor.lib.Unity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClient extends Socket_Client {

  private final static String TAG = "MyClient";
  private static final boolean isDebug = true;
  /**
   * Milliseconds to pause after some replies, and the unit for pacing: media info requests go out
   * every 4 × 100 = 400 ms and the thumbnail wait polls every 10 × 100 = 1000 ms.
   */
  private static final int SLEEP_TIME = 100;
  private MyData my;
  private Callback callback;
  /**
   * Set true by parse_write on each connection and cleared only by watchFirstMode; while it is
   * true, a record-mode status answer goes through watchFirstMode and a viewfinder status answer
   * fetches all settings.
   */
  public boolean firstFlag = true;
  private boolean watch_f = false;
  private boolean watchPreview_f = false;
  private boolean refreshFlag = false;
  private int watchSendMode = 0;
  private int sendMode = 0;
  /**
   * Counts error replies passed to handle_error; it goes back to 0 only in open() and when the
   * limit is hit, not on a successful reply.
   */
  private int retry_count = 0;
  /**
   * delete_count is the number of DEL_FILE answers still awaited and max_count is the batch size,
   * so max_count - delete_count is the progress shown.
   */
  private int delete_count = 0;
  /**
   * Media info answers still awaited; getFilesInfo sets it, each GET_MEDIA_INFO answer decrements
   * it, and the dialog closes at 0.
   */
  private int getInfo_count = 0;
  private int max_count = 0;
  /**
   * Index in allFileList of the file whose media info was last requested; the info thread writes
   * it and the GET_MEDIA_INFO handler reads it, -1 before any request.
   */
  private int selectedPosition = -1;
  private int sendRecMode = 0;
  private int sendTimer = 1;
  private boolean setFunc = false;
  private boolean takePhoto = false;
  /**
   * Files gathered from every sub-directory listing, kept sorted newest first; getFileTotalNum
   * clears it and getFilesInfo replaces it with the list it is given.
   */
  private List<RemoteFileInfo> allFileList = new ArrayList<>();
  private List<String> deleteList = new ArrayList<>();
  private Thread getThumbThread;
  private Thread readSocketThread;
  private Socket dataSocket;
  /**
   * Queue that the thumbnail thread empties from the front; a new call to getThumbFromSocket swaps
   * in a new list, which a running thread picks up on its next pass.
   */
  private List<RemoteFileInfo> noThumbList;
  /**
   * When set, stops both the thumbnail loop and the byte-reading loop; the thumbnail thread resets
   * it to false each time it starts.
   */
  private boolean isCanceled = false;
  /**
   * Byte count from the GET_THUMB reply, -1 until that reply arrives; ReadSocketThread stops
   * reading once it holds this many bytes.
   */
  private long thumbFileSize;
  /**
   * Handshake flag: the thumbnail thread clears it before each file and waits until
   * ReadSocketThread sets it.
   */
  private boolean getThumbComplete = false;
  /**
   * Tells which count the next GET_TOTAL_FILES_NUM answer holds: VIDEO_TYPE first, then
   * PHOTO_TYPE.
   */
  private int totalType;
  private Context context;

  /**
   * Takes my.ip and 7878, the same host and number that open() later passes to
   * setSocketClientInfo. The MyData object is kept as the shared state that every handler writes.
   */
  public MyClient(MyData my) {
    super(my.ip, 7878, 3000, 1024000, isDebug ? 1 : 0);
    this.my = my;
  }

  /**
   * Must be called before any request or reply, because every handler uses callback without a null
   * check.
   */
  public void setCallback(Callback callback) {
    this.callback = callback;
    watchPreview_f = false;
  }

  @Override
  public void parse_read(byte[] buf) {

  }

  @Override
  public void parse_write() {
    MyLogger.log(Log.INFO, "first write");
    setTimeout(3000);

    firstFlag = true;

    // A negative token means no session yet, so the handshake begins with START_SESSION; with a
    // token it goes straight to the app_status query. firstFlag is reset first so that the next
    // status answer takes the first-connection path.
    if (my.currentToken < 0) {
      startSession(false);
    } else {
      getSetting(false, "app_status");
    }
  }

  public void open(Context context) {
    // noNetwork comes from MyUnity.checkWifi. connectStatus is 1 while connecting, 2 once a
    // session or status answer arrives, and 0 here when there is no network.
    my.noNetwork = MyUnity.checkWifi(context);

    my.connectStatus = 1;
    this.context = context;
    // Only with a network is the host switched to the gateway address; without one the previous ip
    // stays, but super.open() still runs and retry_count starts again at 0.
    if(!my.noNetwork) {
      my.ip = MyUnity.getGateway(context);
      super.setSocketClientInfo(my.ip, 7878);
    } else {
      my.connectStatus = 0;
    }
    retry_count = 0;
    super.open();

  }

  /**
   * type is the reply's rval. With fewer than 3 prior errors, SYSTEM_BUSY reports a timeout at
   * once, an invalid token or a failed session start resends START_SESSION, and any other code is
   * only counted. Example: errors arriving with retry_count at 0, 1 and 2 are handled and leave it
   * at 3; the fourth sees 3, resets it to 0 and calls timeout().
   */
  private void handle_error(int type) {
    // Retries up to 3 times before reporting a timeout
    if (retry_count < 3) {

      switch (type) {
        case ErrorType.SYSTEM_BUSY:
          callback.socketTimeout();
          break;
        case ErrorType.INVALID_TOKEN:
        case ErrorType.SESSION_START_FAIL:
          // Token 0 is sent because the current token is the one that failed; the START_SESSION
          // answer stores the new one.
          write(MyMessage.getJSONString(MyMessage.START_SESSION, 0) + "\r\n");
          break;
      }

      retry_count++;
    } else {
      retry_count = 0;
      timeout();
    }
  }

  @Override
  public void timeout() {
    callback.socketTimeout();
  }

  /**
   * Every reply is a JSON object with msg_id and usually rval, where 0 means success and other
   * values are ErrorType codes passed to handle_error. A missing key throws JSONException, which
   * ends handling of that message with only a stack trace. The sleeps below run on the thread that
   * delivered the message, so they delay the next one.
   */
  @Override
  public void parse_read(String msg) {
    if (isDebug) {
      MyLogger.log(MyLogger.getCallBy() + ", msg: " + msg);
    }

    try {

      JSONObject obj = new JSONObject(msg);
      int id = obj.getInt("msg_id");

      switch (id) {
        case MyMessage.GET_SETTING: {
          if (obj.getInt("rval") == 0) {

            int mode = 0;

            // The param string is looked up in MyMessage.app_mode and its index becomes the mode;
            // an unknown string leaves mode 0.
            if (obj.getString("type").equals("app_status")) {

              for (int i = 0; i < MyMessage.app_mode.length; i++) {
                if (obj.getString("param").equals(MyMessage.app_mode[i])) {
                  mode = i;
                  break;
                }
              }

              // Any successful app_status answer marks the link connected, whichever screen asked
              // for it.
              my.noNetwork = false;
              my.connectStatus = 2;
              my.currentAppMode = mode;
              my.cameraSettings.setAppStatus(mode);

              MyLogger.log("first: " + firstFlag + ", current mode: " + my.currentMode + " mode: " + mode);


              // On the settings screen, the full settings are fetched whatever the camera's mode.
              if (my.currentMode == MyUnity.MODE_SETTING) {
                sendCommand(MyMessage.GET_ALL_SETTING);
              } else {
                switch (mode) {
                  // On success, the RESET_VIEW_FINDER answer sets preview mode and fetches all
                  // settings, so idle and photo modes both end in preview.
                  case MyMessage.IDLE_APP_MODE:
                    sendCommand(MyMessage.RESET_VIEW_FINDER);
                    break;
                  case MyMessage.RECORD_APP_MODE:
                    // Only while firstFlag is set does the answer pass through watchFirstMode,
                    // which clears the flag; later answers just switch screens.
                    if (firstFlag) {
                      watchFirstMode(MyUnity.MODE_REC);
                    } else {
                      watchMode(MyUnity.MODE_REC);
                    }
                    break;
                  case MyMessage.VF_APP_MODE:
                    my.currentMode = MyUnity.MODE_PREVIEW;
                    // While firstFlag is set the settings are fetched; otherwise the cached
                    // settings are reused, or fetched if there are none.
                    if (firstFlag) {
                      sendCommand(MyMessage.GET_ALL_SETTING);
                    } else if (my.cameraSettings != null) {
                      callback.resetCameraSettings(my.cameraSettings);
                    } else {
                      sendCommand(MyMessage.GET_ALL_SETTING);
                    }

                    break;
                  case MyMessage.PHOTO_APP_MODE:
                    sendCommand(MyMessage.RESET_VIEW_FINDER);
                    break;
                }
              }
            } else if (obj.getString("type").equals("stream_out_type")) {
              String out_type = obj.getString("param");
              my.cameraSettings.setValue("stream_out_type", out_type);
            } else if (obj.getString("type").equals("status_remaining_time")) {
              String time = obj.getString("param");
              my.cameraSettings.setValue("status_remaining_time", time);

              callback.cardFree(0);
              callback.setRemainTime(time);

              write(MyMessage.getJSONString(MyMessage.GET_BATTERY_LEVEL, my.currentToken) + "\r\n");
            } else if (obj.getString("type").equals("status_remaining_photo")) {
              String photo = obj.getString("param");
              my.cameraSettings.setValue("status_remaining_photo", photo);
              callback.cardFree(0);
              write(MyMessage.getJSONString(MyMessage.GET_BATTERY_LEVEL, my.currentToken) + "\r\n");
            } else if(obj.getString("type").equals("hd13ew_op_mode")){
              String op_mode = obj.getString("param");
              my.cameraSettings.setOpMode(op_mode);
              my.socket.getSetting(false, "hd13ew_time_mode");
            } else if(obj.getString("type").equals("hd13ew_time_mode")){
              String time_mode = obj.getString("param");
              my.cameraSettings.setTimeMode(time_mode);
              callback.setOPAndTimeMode();
            }
            else if(obj.getString("type").equals("wifi_ssid")){
                String ssid = obj.getString("param");
                my.cameraSettings.setValue("wifi_ssid", ssid);
                callback.setSSID(ssid);

            }
              else if(obj.getString("type").equals("hd13ew_fw_version")){
                String fw = obj.getString("param");
                my.cameraSettings.setFWversion(fw);
                callback.setFWVersion(fw);
            }
          } else {
            handle_error(obj.getInt("rval"));
          }
        }
        break;
        case MyMessage.SET_SETTING:
          // Changing the SSID or the password sends RESET_WIFI; the camera_clock set made at
          // session start gives no result callback.
          if (obj.getInt("rval") == 0) {
            callback.SendDialog(false);
            if (obj.getString("type").equals("wifi_ssid")) {
              MyLogger.e(TAG,"set ssid");
              callback.resetWifi();
              my.socket.sendCommand(MyMessage.RESET_WIFI);
            } else if (obj.getString("type").equals("wifi_password")) {
              MyLogger.e(TAG,"set pw");
              callback.resetWifi();
              my.socket.sendCommand(MyMessage.RESET_WIFI);
            } else if(!obj.getString("type").equals("camera_clock")){
                callback.setResult();
            }



          } else {
            handle_error(obj.getInt("rval"));
          }
          break;
        // A successful answer replaces my.cameraSettings as a whole before the callback runs.
        case MyMessage.GET_ALL_SETTING: {
          if (obj.getInt("rval") == 0) {
            CameraSettings cameraSettings = new CameraSettings();
            cameraSettings.parseJSON(obj);
            if (cameraSettings != null) {
              my.cameraSettings = cameraSettings;
            }
            callback.resetCameraSettings(cameraSettings);
              callback.SendDialog(false);
          } else {
            handle_error(obj.getInt("rval"));
          }
        }
        break;
        case MyMessage.FORMAT_SDCARD: {

          // The dialog closes before rval is checked. Busy, token and session codes are handled
          // here without counting retries, and every other code, 0 included, goes to formatResult.
          callback.SendDialog(false);

          switch (obj.getInt("rval")) {
            case ErrorType.SYSTEM_BUSY:
              callback.socketTimeout();
              break;
            case ErrorType.INVALID_TOKEN:
            case ErrorType.SESSION_START_FAIL:
              write(MyMessage.getJSONString(MyMessage.START_SESSION, 0) + "\r\n");
              break;
            default:
              callback.formatResult(obj.getInt("rval"));
              break;
          }
        }
        break;
        case MyMessage.GET_SPACE: {
          if (obj.getInt("rval") == 0) {
            // Without cached settings, nothing is stored and no battery query follows.
            if (my.cameraSettings != null) {
              long free = obj.getLong("param");

              MyLogger.e(TAG, "free: " + free);

              my.cameraSettings.setFreeSpace(free);
              // Below 80000 the card counts as full and the stored free space is replaced by the
              // CARD_FULL marker; otherwise the raw value stays.
              if (free < 80000) {
                my.cameraSettings.setFreeSpace(MyUnity.CARD_FULL);
                callback.cardFull();
              } else {
                callback.cardFree(0);
              }
              write(MyMessage.getJSONString(MyMessage.GET_BATTERY_LEVEL, my.currentToken) + "\r\n");
            }

          } else {
            // The settings record an unknown card error before handle_error runs.
            my.cameraSettings.setFreeSpace(MyUnity.CARD_UNKNOW_ERROR);
            callback.cardUnknownError(0);
            handle_error(obj.getInt("rval"));
          }
        }
        break;
        // Counts arrive in two steps. getFileTotalNum asks for videos; that answer is stored,
        // totalType switches to PHOTO_TYPE and photos are asked for; the second answer is stored
        // and totalFileNum() fires. Example: answers of 3 then 5 leave 3 videos and 5 photos. An
        // answer without param stops the chain.
        case MyMessage.GET_TOTAL_FILES_NUM: {
          if (obj.getInt("rval") == 0) {
            if (obj.has("param")) {
              int total_files_num = obj.getInt("param");
              if (totalType == MyMessage.VIDEO_TYPE) {
                my.cameraSettings.setTotalVideoNum(total_files_num);
                totalType = MyMessage.PHOTO_TYPE;

                MyLogger.log(Log.INFO, "after set video type amount, then get photo type amount");

                write(MyMessage.getJSONStringWithType(MyMessage.GET_TOTAL_FILES_NUM, my.currentToken, MyMessage.total_type[totalType]) + "\r\n");
              } else {
                MyLogger.log(Log.INFO, "set photo type amount");
                my.cameraSettings.setTotalPhotoNum(total_files_num);

                callback.totalFileNum();
              }
            }
          } else {
            handle_error(obj.getInt("rval"));
          }
        }
        break;
        // Unsolicited events; no rval is read.
        case MyMessage.NOTIFICATION:

          if (obj.getString("type").equals("vf_stop")) {
            MyLogger.log(Log.WARN, "Notify VF_STOP");
          } else if (obj.getString("type").equals("vf_start")) {
            MyLogger.log(Log.WARN, "Notify VF_START");
            callback.recordStatus(false);
          } else if (obj.getString("type").equals("video_record_complete")) {
            callback.setRecordStop(0);
          } else if (obj.getString("type").equals("STORAGE_RUNOUT")) {
            callback.setRecordStop(MyMessage.SDCARD_FULL);
          } else if (obj.getString("type").equals("starting_video_record") ||
            obj.getString("type").equals("start_video_record")) {
            callback.setRecordStart();
            callback.timerStart();
          } else if(obj.getString("type").equals("continue_burst_complete")){
            MyLogger.log("take photo finish.");
            // Once a burst completes, the viewfinder is stopped.
            sendRecMode = 5;
            sendCommand(MyMessage.STOP_VIEW_FINDER);
          }
          break;
        case MyMessage.GET_SETTING_OPTION:
          if (obj.getInt("rval") == 0) {
            JSONArray jArray = obj.getJSONArray("options");

            MyLogger.e(TAG, "array len: " + jArray.length());

            List<String> list = new ArrayList<>();
            for (int i = 0; i < jArray.length(); i++) {
              list.add(jArray.getString(i));
            }

            MyLogger.e(TAG, "list size: " + list.size());

            callback.setSettingOptions(list);
          } else {
            handle_error(obj.getInt("rval"));
          }
          break;
        case MyMessage.GET_DEVICE_INFO: {
          if (obj.getInt("rval") == 0) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.parseJSON(obj);

            callback.setDeviceInfo(deviceInfo);
          } else {
            handle_error(obj.getInt("rval"));
          }
        }
        break;
        // When type is "adapter", the level is still stored but only setBatteryCharger is called,
        // and the return leaves parse_read at once.
        case MyMessage.GET_BATTERY_LEVEL: {
          if (obj.getInt("rval") == 0) {
            if (obj.has("param")) {
              int level = obj.getInt("param");
              my.battery = level;
              if (my.cameraSettings != null) {
                my.cameraSettings.setBatteryLevel(level);
              }

              if (obj.has("type")) {
                if (obj.getString("type").equals("adapter")) {
                  my.batteryCharger = true;
                  callback.setBatteryCharger(my.batteryCharger);
                  return;
                }
              }

              my.batteryCharger = false;
              callback.setBatteryLevel(level);
            }
          } else {
            handle_error(obj.getInt("rval"));
          }
        }
        break;
        // Second step of the handshake: store the token, set the camera clock to the phone's time,
        // wait 400 ms, then ask for app_status, whose answer picks the mode.
        case MyMessage.START_SESSION:
          if (obj.getInt("rval") == 0) {
            my.currentToken = obj.getInt("param");
            my.noNetwork = false;
            my.connectStatus = 2;

            setSetting(false, "camera_clock", MyData.getCurrentTimeString());

            MyLogger.log(Log.INFO, "sleep 400 ms");
            Thread.sleep(400);

              getSetting(false, "app_status");
          } else {
            handle_error(obj.getInt("rval"));
          }

          break;
        case MyMessage.SESSION_HOLDER:
          // Dropping the token makes the next parse_write start a new session.
          my.currentToken = -1;
          break;
        case MyMessage.RESET_VIEW_FINDER:

          MyLogger.log(Log.WARN, "RSET_VIEW_FINDER");

          // Success, or INVALID_OPERATION while a session token is held, both count as the
          // viewfinder being reset: after a short pause, preview mode is set and all settings are
          // fetched.
          if (obj.getInt("rval") == 0) {

            MyLogger.log(Log.INFO, "sleep " + SLEEP_TIME + " ms");
            Thread.sleep(SLEEP_TIME);

            my.currentMode = MyUnity.MODE_PREVIEW;
              sendCommand(MyMessage.GET_ALL_SETTING);

          } else if(obj.getInt("rval") == ErrorType.INVALID_OPERATION && my.currentToken > 0){
            MyLogger.log(Log.INFO, "sleep " + SLEEP_TIME + " ms");
            Thread.sleep(SLEEP_TIME);

            my.currentMode = MyUnity.MODE_PREVIEW;
              sendCommand(MyMessage.GET_ALL_SETTING);
          } else if(obj.getInt("rval") == ErrorType.INVALID_OPERATION && my.currentToken > 0){

          }
          else {
            handle_error(obj.getInt("rval"));
          }
          break;
        case MyMessage.STOP_VIEW_FINDER:
          if (obj.getInt("rval") == 0) {

          } else {
            handle_error(obj.getInt("rval"));
          }

          break;
        // No rval check: any answer closes the dialog and starts the timer.
        case MyMessage.RECORD_START:
          MyLogger.e(TAG, "RECORD START");
          callback.SendDialog(false);
          callback.recordStatus(true);
          callback.timerStart();

          break;
        case MyMessage.RECORD_STOP: {
          MyLogger.log("RECORD STOP");
          MyLogger.log(Log.INFO, "sleep " + SLEEP_TIME + " ms");
          Thread.sleep(SLEEP_TIME);
          callback.SendDialog(false);
          callback.recordStatus(false);

          break;
        }
        case MyMessage.GET_RECORD_TIME: {
          if (obj.getInt("rval") == 0) {
            long time = obj.getLong("param");
            callback.setRecordTime(time);
          } else {
            handle_error(obj.getInt("rval"));
          }

          break;
        }
        case MyMessage.TAKE_PHOTO:
          // Only success is acted on; any other rval is ignored without handle_error.
          if (obj.getInt("rval") == 0) {
            MyLogger.log("TAKE PHOTO DONE");
            takePhoto = false;
            sendRecMode = 0;
            setFunc = false;
            MyLogger.log(Log.INFO, "sleep " + SLEEP_TIME + " ms");
            Thread.sleep(SLEEP_TIME);
            callback.SendDialog(false);
            callback.takePhotoResult();

          }
          break;
        case MyMessage.GET_THUMB: {
          // The size lets ReadSocketThread stop once the whole thumbnail has been read.
          if(obj.getInt("rval") == 0)
            thumbFileSize = obj.getLong("size");
        }
        break;
        case MyMessage.GET_MEDIA_INFO:

          if (obj.getInt("rval") == 0) {

            // selectedPosition may not match the current list, so out-of-range indexes are
            // skipped.
            if (selectedPosition >= 0 && selectedPosition < allFileList.size()) {

              RemoteFileInfo file = allFileList.get(selectedPosition); // before the sort moves it
              file.parseMediaInfo(obj);

              if (isDebug) {
                MyLogger.log("getInfo_count: " + getInfo_count);
              }

              // Sorts newest first by comparing time strings, which gives time order only when all
              // of them share one fixed-width format.
              Collections.sort(allFileList, new Comparator<RemoteFileInfo>() {
                public int compare(RemoteFileInfo file1, RemoteFileInfo file2) {
                  return file2.getTime().compareTo(file1.getTime());
                }
              });

              // The dialog closes when the last outstanding answer arrives; setAdapterItem still
              // fires for every answer whose index is in range.
              getInfo_count -= 1;

              if (getInfo_count == 0) {
                callback.SendDialog(false);
              }

              callback.setAdapterItem(file);
            }
          } else {
            handle_error(obj.getInt("rval"));
          }
          break;
        case MyMessage.DEL_FILE: {
          if (obj.getInt("rval") == 0) {
            // Example: deleting 3 files, the first success leaves delete_count at 2 and progress
            // at 3 - 2 = 1. The dialog closes at 0, or as soon as my.isDeleting has been cleared.
            delete_count--;

            MyLogger.e(TAG, "delete_count: " + delete_count);

            callback.setDeletingProgress(max_count - delete_count);

            if (!my.isDeleting || delete_count == 0) {
              callback.setDeleteDialogVisibility(false, 0);
              callback.deleteResult();
            } else if (max_count >= delete_count) {
              MyLogger.e(TAG, "count: " + (max_count - delete_count));
            }

          } else {
            handle_error(obj.getInt("rval"));
          }
        }
        break;
        case MyMessage.GET_ALL_FILE: {
          if (obj.getInt("rval") == 0) {
            JSONArray jsonArray = obj.getJSONArray("listing");

            if (isDebug) {
              MyLogger.log("jsonArray: " + jsonArray.length());
            }

            List<RemoteFileInfo> list = getFileListFromJsonArray(jsonArray);

            // The root listing only collects sub-directory names (those ending in "/") and starts
            // the sub-directory thread; files come from the sub-directory listings.
            if (my.currentDirectory.equals(my.sRecordFileList)) {
              List<String> subDirList = new ArrayList<String>();

              for (RemoteFileInfo f : list) {
                if (f.getName().endsWith("/")) {
                  MyLogger.log(Log.INFO, "sub dir: " + f.getName());
                  subDirList.add(f.getName());
                }
              }

              my.cameraSettings.setSubDirectory(subDirList);

              MyLogger.log(Log.INFO, "sub list size: " + subDirList.size());

              if (subDirList.size() > 0) {
                getFileListOfSubDirectory();
              }
            } else {
              // Names are prefixed with the directory path below the root. Example: root "R/" and
              // current directory "R/A/" give the prefix "A/", so "x.mp4" becomes "A/x.mp4".
              MyLogger.log(Log.INFO, "child directory: " + my.currentDirectory.substring(my.sRecordFileList.length()));

              for (RemoteFileInfo f : list) {
                if (MyData.isImageFile(f.getName()) || MyData.isMovieFile(f.getName())) {
                  f.setName(my.currentDirectory.substring(my.sRecordFileList.length()) + f.getName());
                  MyLogger.log(Log.INFO, "add name: " + f.getName());
                  allFileList.add(f);
                }
              }

              // Clearing isListing releases the sub-directory thread to request the next
              // directory.
              my.isListing = false;

              MyLogger.log(Log.INFO, "total :" + my.cameraSettings.getTotalFilesNum() + " allFileList size: " + allFileList.size());

              Collections.sort(allFileList, new Comparator<RemoteFileInfo>() {
                public int compare(RemoteFileInfo file1, RemoteFileInfo file2) {
                  return file2.getTime().compareTo(file1.getTime());
                }
              });

              // Each sub-directory answer reports the whole gathered list and starts a media info
              // pass over it.
              callback.SendDialog(false);

              MyLogger.log(Log.INFO, "sleep " + SLEEP_TIME + " ms");
              Thread.sleep(SLEEP_TIME);
              callback.fileList(allFileList);
              getFilesInfo(allFileList);
            }
          } else {
            // Clearing isListing on failure also lets the sub-directory thread move on.
            my.isListing = false;
            handle_error(obj.getInt("rval"));
          }
        }
        break;
        default:
          break;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Each array item is an object whose keys are entry names and whose values read "size...|time":
   * the first space-separated word before "|" is the size and the text after it is the time. An
   * entry with a different number of "|" parts gets no size or time. Names matching
   * TEMP_NAME_FORMAT add no entry; instead they mark the movie with the same name minus "_thm" as
   * having a temporary file and record its small size, which works only if that movie came earlier
   * in this array.
   */
  private List<RemoteFileInfo> getFileListFromJsonArray(JSONArray jsonArray) {

    List<RemoteFileInfo> list;
    list = new ArrayList<>();
    try {
      for (int i = 0; i < jsonArray.length(); ++i) {
        JSONObject jobject = jsonArray.getJSONObject(i);
        Iterator<?> keys = jobject.keys();

        while (keys.hasNext()) {
          String name = (String) keys.next();

          MyLogger.log("getFileListFromJsonArray name: " + name);

          String _info = jobject.getString(name);

          String[] param = _info.split("\\|");

          if (name.matches(MyData.TEMP_NAME_FORMAT)) {
            for (int j = 0; j < list.size(); ++j) {

              RemoteFileInfo originFile = list.get(j);

              if (MyData.isMovieFile(originFile.getName()) && param.length == 2) {
                if (originFile.getName().equals(name.replaceAll("_thm", ""))) {
                  list.get(j).setTempFileFlag(true);
                  list.get(j).setSmallSize(Long.parseLong(param[0].split(" ")[0]));
                  break;
                }
              }
            }
          } else {
            RemoteFileInfo info = new RemoteFileInfo();
            info.setName(name);
            if (param.length == 2) {
              info.setSize(Long.parseLong(param[0].split(" ")[0]));
              info.setTime(param[1]);
            }

            list.add(info);
          }

          // Every non-directory name, temporary ones included, goes into my.allFileNameList with
          // its relative path; deleteFiles matches against this list.
          if (!name.endsWith("/")) {
            my.allFileNameList.add(my.currentDirectory.substring(my.sRecordFileList.length()) + name);
          }

        }

      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return list;
  }

  /**
   * Tells the callback the old and new modes before storing the new one, then closes any dialog.
   */
  private void watchMode(int mode) {
    callback.changeMode(my.currentMode, mode);
    my.currentMode = mode;
    callback.SendDialog(false);
  }

  /**
   * Clears firstFlag so this runs once per connection. Coming from the refresh-playback mode, a
   * non-playback target re-sends the playback switch. Otherwise record and preview switch screens
   * directly, and playback asks for preview after 100 ms on a Timer thread. In this class it is
   * only called with MODE_REC.
   */
  private void watchFirstMode(int mode) {
    firstFlag = false;

    if (my.currentMode == MyUnity.MODE_REFRESH_PLAYBACK) {
      if (mode != MyUnity.MODE_PLAYBACK) {
        sendPlaybackMode(false);
      } else {
        watchMode(mode);
      }
    } else {
      switch (mode) {
        case MyUnity.MODE_REC:
          watchMode(mode);
          break;
        case MyUnity.MODE_PREVIEW:
          watchMode(mode);
          break;
        case MyUnity.MODE_PLAYBACK:
          Timer timer = new Timer();
          timer.schedule(new TimerTask() {
            @Override
            public void run() {
              sendPreviewMode(false);
            }
          }, 100);
          break;
      }
    }

  }

  /**
   * flag shows the waiting dialog; the token is 0 because no session exists yet.
   */
  public void startSession(boolean flag) {
    if (flag) {
      callback.SendDialog(true);
    }

    write(MyMessage.getJSONString(MyMessage.START_SESSION, 0) + "\r\n");
  }

  public void stopSession() {
    write(MyMessage.getJSONString(MyMessage.STOP_SESSION, 0) + "\r\n");
  }

  /**
   * Sends a request made of the id and the current token only.
   */
  public void sendCommand(int msg_id) {
    MyLogger.log(MyLogger.getCallBy() + ", send command: (" + msg_id + ")");
    write(MyMessage.getJSONString(msg_id, my.currentToken));
  }

  /**
   * flag shows the waiting dialog; the answer comes back through the GET_SETTING case with this
   * type.
   */
  public void getSetting(boolean flag, String type) {

    MyLogger.log(MyLogger.getCallBy() + ", get setting: (" + flag + ", " + type + ")");

    if (flag) {
      callback.SendDialog(true);
    }
    write(MyMessage.getJSONStringWithType(MyMessage.GET_SETTING, my.currentToken, type) + "\r\n");

  }

  /**
   * The SET_SETTING answer closes the dialog, so a dialog shown through flag is closed by that
   * answer.
   */
  public void setSetting(boolean flag, String type, String param) {

    MyLogger.log(MyLogger.getCallBy() + ", set setting: (" + flag + ", " + type + ")");

    if (flag) {
      callback.SendDialog(true);
    }
    write(MyMessage.getJSONStringWithTypeAndParam(MyMessage.SET_SETTING,
      my.currentToken, type, param) + "\r\n");
  }

  /**
   * The battery level follows on its own, because the status answer requests it.
   */
  public void getRemainTimeAndBattery(boolean isPhotoMode) {
    String type = isPhotoMode ? "status_remaining_photo" : "status_remaining_time";
    getSetting(false, type);
  }

  /**
   * Starts the file count chain: it records the directory, clears both counts and allFileList, and
   * asks for the video count first; the GET_TOTAL_FILES_NUM answers finish the chain.
   */
  public void getFileTotalNum(boolean flag, String path) {

    MyLogger.log(Log.INFO, MyLogger.getCallBy() + " init");


    if (flag) {
      callback.SendDialog(true);
    }

    my.currentDirectory = path;

    my.cameraSettings.setTotalPhotoNum(0);
    my.cameraSettings.setTotalVideoNum(0);

    allFileList.clear();

    totalType = MyMessage.VIDEO_TYPE;

    MyLogger.log(Log.INFO, "get video type amount");

    write(MyMessage.getJSONStringWithType(MyMessage.GET_TOTAL_FILES_NUM, my.currentToken, MyMessage.total_type[totalType]) + "\r\n");

  }

  /**
   * Needs the counts from getFileTotalNum. With none, the current list is reported and the dialog
   * closed without asking the camera. Otherwise the root listing is requested with " -D -S", and
   * my.allFileNameList is emptied so the listings rebuild it.
   */
  public void getFileList() {
    if (my.cameraSettings.getTotalFilesNum() > 0) {

      if (my.allFileNameList != null) {
        my.allFileNameList.clear();
      } else {
        my.allFileNameList = new ArrayList<>();
      }

      write(MyMessage.getJSONStringWithParam(MyMessage.GET_ALL_FILE, my.currentToken,
        my.sRecordFileList + " -D -S") + "\r\n");
    } else {
      callback.SendDialog(false);
      callback.fileList(allFileList);

    }

  }

  public void getSettingOptions(String setting) {
    write(MyMessage.getJSONStringWithParam(MyMessage.GET_SETTING_OPTION, my.currentToken, setting) + "\r\n");
  }

  /**
   * The FORMAT_SDCARD answer closes the dialog whatever its rval.
   */
  public void formatSdcard() {
    callback.SendDialog(true);
    write(MyMessage.getJSONStringWithParam(MyMessage.FORMAT_SDCARD, my.currentToken, "D:") + "\r\n");
  }

  /**
   * Every name in list must contain "." and my.allFileNameList must exist. deleteList gets each
   * stored name that starts with a chosen file's name minus its extension; the DEL_FILE requests
   * use the names in list.
   */
  public void deleteFiles(final List<RemoteFileInfo> list) {

    MyLogger.log("select list amount: " + list.size());

    deleteList.clear();
    MyLogger.log("my.allFileNameList amount: " + my.allFileNameList.size());

    for (RemoteFileInfo info : list) {
      MyLogger.log("info Name: " + info.getName());
      String delete_name = info.getName().substring(0, info.getName().lastIndexOf('.'));
      MyLogger.log("delete_name: " + delete_name);
      for (String name : my.allFileNameList) {
        MyLogger.log("in all file list name: " + name);
        if (name.startsWith(delete_name)) {
          deleteList.add(name);
        }
      }
    }

    MyLogger.log("deleteList amount: " + deleteList.size());

    // Progress and completion count the chosen files, one answer each.
    max_count = delete_count = list.size();

    callback.setDeleteDialogVisibility(true, max_count);

    // Sends one request per second. Clearing my.isDeleting stops the sending and closes the dialog
    // here, while the answers also close it at 0. Afterwards, the local thumbnail and temporary
    // copies of every chosen file are removed, including files never sent when stopped early.
    new Thread(new Runnable() {
      @Override
      public void run() {
        my.isDeleting = true;
        for (int i = 0; i < list.size(); i++) {

          if (!my.isDeleting) {
            callback.setDeleteDialogVisibility(false, 0);
            callback.deleteResult();
            break;
          }

          write(MyMessage.getJSONStringWithParam(MyMessage.DEL_FILE, my.currentToken,
            my.sRecordFileList + list.get(i).getName()) + "\r\n");

          try {
            MyLogger.log(Log.INFO, "sleep 1000 ms");
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        for (int j = 0; j < list.size(); ++j) {
          // Thumbnail files are named by ID: movies use VIDEO_THUMBNAIL_EXT and other files use
          // "_small_.jpg".
          File smallFile = new File(my.getThumbnailDir(),
            list.get(j).getID() +
              (MyData.isMovieFile(list.get(j).getName()) ? MyData.VIDEO_THUMBNAIL_EXT : "_small_.jpg"));
          if (smallFile != null) {
            if (smallFile.exists()) {
              smallFile.delete();
            }
          }

          // Only images have a local copy, named by file name and extension in the recent temp
          // directory.
          if (MyData.isImageFile(list.get(j).getName())) {

            File tempFile = new File(my.getRecenttmpDir(),
              Unity.getFileNameAndExtension(list.get(j).getName()));

            if (tempFile != null) {
              if (tempFile.exists()) {
                tempFile.delete();
              }
            }
          }
        }
      }
    }).start();

  }

  /**
   * Lists the sub-directories one at a time. For each, currentDirectory is set before the request
   * so the reply handler can prefix names, and the thread sleeps in 100 ms steps until the handler
   * clears isListing, on success or failure.
   */
  private void getFileListOfSubDirectory() {
    my.isListing = false;
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (my.cameraSettings.getSubDirectory() != null &&
          my.cameraSettings.getSubDirectory().size() > 0) {
          my.isListing = true;
          for (int i = 0; i < my.cameraSettings.getSubDirectory().size(); i++) {
            my.isListing = true;
            my.currentDirectory = my.sRecordFileList + my.cameraSettings.getSubDirectory().get(i);
            write(MyMessage.getJSONStringWithParam(MyMessage.GET_ALL_FILE, my.currentToken,
              my.currentDirectory + " -D -S") + "\r\n");
            while (my.isListing) {
              try {
                MyLogger.log(Log.INFO, "sleep 100 ms");
                Thread.sleep(100);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }).start();
  }

  /**
   * Called from the listing answer with allFileList itself. getInfo_count is set to the list size
   * so the dialog closes after the last answer; an empty list is reported at once.
   */
  private void getFilesInfo(final List<RemoteFileInfo> list) {
    getInfo_count = list.size();
    allFileList = list;
    if (allFileList.size() > 0) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          List<RemoteFileInfo> files = new ArrayList<RemoteFileInfo>(list); // the answers sort the list meanwhile
          for (int i = 0; i < files.size(); ++i) {
            // indexOf finds the file's place in the list as currently sorted. Each answer must
            // arrive within the 400 ms pause, before the next request overwrites selectedPosition.
            selectedPosition = allFileList.indexOf(files.get(i));
            write(MyMessage.getJSONStringWithParam(MyMessage.GET_MEDIA_INFO, my.currentToken,
              my.sRecordFileList + files.get(i).getName()) + "\r\n");
            try {
              MyLogger.log(Log.INFO, "sleep 400 ms");
              Thread.sleep(SLEEP_TIME * 4);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      }).start();
    } else {
      callback.SendDialog(false);
      callback.fileList(allFileList);
    }
  }

  /**
   * Sends one media info request without changing selectedPosition, so the answer updates
   * whichever file that index names.
   */
  public void getFileInfo(String name) {
    write(MyMessage.getJSONStringWithParam(MyMessage.GET_MEDIA_INFO, my.currentToken,
      my.sRecordFileList + name) + "\r\n");
  }

  /**
   * The status answer routes by the camera's mode.
   */
  public void watchPreviewMode_Setting() {
    watchPreview_f = true;
    getSetting(false, "app_status");
  }

  /**
   * Does nothing if already in preview. From record mode it stops recording, and the RECORD_STOP
   * answer reports recording off; otherwise it asks for app_status, whose answer routes by the
   * camera's mode.
   */
  public void sendPreviewMode(boolean watch_f) {
    this.watch_f = watch_f;
    if (my.currentMode != MyUnity.MODE_PREVIEW) {
      sendMode = MyUnity.MODE_PREVIEW;
      if (my.currentMode == MyUnity.MODE_REC) {
        MyLogger.e(TAG, "stop record");
        write(MyMessage.getJSONString(MyMessage.RECORD_STOP, my.currentToken) + "\r\n");
      } else {
        MyLogger.e(TAG, "get camera settings");
        getSetting(false, "app_status");
      }
    }
  }

  /**
   * With watch_f, only the status is queried. Otherwise, unless already in playback, a plain text
   * line rather than JSON is sent.
   */
  public void sendPlaybackMode(boolean watch_f) {
    this.watch_f = watch_f;

    if (watch_f) {
      getSetting(false, "app_status");
      watchSendMode = MyUnity.MODE_PLAYBACK;
    } else {
      if (my.currentMode != MyUnity.MODE_PLAYBACK) {
        sendMode = MyUnity.MODE_PLAYBACK;
        write("PLAYBACK START" + "\r\n");
      }
    }
  }

  /**
   * Does nothing if already recording; the RECORD_START answer closes the dialog and starts the
   * timer.
   */
  public void sendRecordMode(boolean watch_f) {

    this.watch_f = watch_f;

    if (my.currentMode != MyUnity.MODE_REC) {
      sendMode = MyUnity.MODE_REC;
      write(MyMessage.getJSONString(MyMessage.RECORD_START, my.currentToken) + "\r\n");
    }
  }

  /**
   * Opens the data socket on port 8787 when needed, with keep-alive, a 600000 ms (10 minute) read
   * timeout and a 1024000-byte receive buffer; if opening fails, the exception is only printed.
   * Only one worker thread exists: a call while it runs just replaces the queue.
   */
  public void getThumbFromSocket(List<RemoteFileInfo> list) {
    noThumbList = list;

    if (dataSocket == null || dataSocket.isClosed()) {
      try {
        MyLogger.e(TAG, "open socket port: 8787");
        dataSocket = new Socket(my.ip, 8787);
        dataSocket.setKeepAlive(true);
        dataSocket.setSoTimeout(600000);
        dataSocket.setReceiveBufferSize(1024000);
      } catch (UnknownHostException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if (getThumbThread == null) {
      getThumbThread = new Thread() {
        public void run() {
          MyLogger.e(TAG, "get thumb thread");
          isCanceled = false;

          // For each file, the reader starts before GET_THUMB is sent so it is already waiting on
          // the socket, and the loop checks once a second until the reader signals completion.
          while (!isCanceled && noThumbList.size() > 0) {
            getThumbComplete = false;
            RemoteFileInfo remoteFile = noThumbList.remove(0);
            if (dataSocket == null || dataSocket.isClosed()) getThumbFromSocket(noThumbList); // reading a thumbnail closes the data socket: open a new one
            readSocketThread = new Thread(new ReadSocketThread(remoteFile.getFileName()));
            readSocketThread.start();

            write(MyMessage.getJSONStringWithTypeAndParam(MyMessage.GET_THUMB,
              my.currentToken, "idr", my.sRecordFileList + remoteFile.getName()) + "\r\n");

            while (!getThumbComplete) {
              try {

                MyLogger.log(Log.INFO, "sleep 1000 ms");
                Thread.sleep(SLEEP_TIME * 10);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }

          }

          // Closing and nulling the socket and the thread lets the next call open a fresh
          // connection and start a new worker.
          MyLogger.e(TAG, "Close Socket");
          try {
            if (dataSocket != null) dataSocket.close(); // null when it could not be opened
          } catch (IOException e) {
            e.printStackTrace();
          }
          dataSocket = null;
          getThumbThread = null;
        }
      };

      getThumbThread.start();
    }
  }

  /**
   * Receives every result and state change; calls come both from parse_read and from the delete
   * worker thread.
   */
  public interface Callback {

    void socketTimeout();

    void commandFail();

    void totalFileNum();

    void changeMode(int oldMode, int currentMode);

    void SendDialog(boolean showDialog);

    void fileList(List<RemoteFileInfo> list);

    void setAdapterItem(RemoteFileInfo remoteFileInfo);

    void resetCameraSettings(CameraSettings settings);

    void cardNotExist();

    void setRecordTime(long secs);

    void setDeletingProgress(int count);

    void timerStart();

    void setRecordStart();

    void takePhotoResult();

    void formatResult(int flag);

    void setDeleteDialogVisibility(boolean flag, int max);

    void cardFull();

    void cardUnknownError(int free);

    void cardFormatError(int err);

    void powerOff();

    void recordStatus(boolean isStart);

    void funcOk(int setFunc, int recMode);

    void setRecordStop(int type);

    void deleteResult();

    void setBatteryLevel(int level);

    void setBatteryCharger(boolean charger);

    void setRemainTime(String time);

    void cardFree(int free);

    void setResult();

    void onDestroy();

    void setDeviceInfo(DeviceInfo deviceInfo);

    void setSettingOptions(List<String> list);

    void resetWifi();

    void setSSID(String ssid);
    void  setFWVersion(String fw);

    void setOPAndTimeMode();
  }

  /**
   * Copies one thumbnail from the data socket into the thumbnail directory, named after the file
   * plus VIDEO_THUMBNAIL_EXT, then sets getThumbComplete whatever happened, so the waiting
   * thumbnail thread always moves on.
   */
  private class ReadSocketThread implements Runnable {


    private String thumbName;

    public ReadSocketThread(String name) {
      thumbName = name + MyData.VIDEO_THUMBNAIL_EXT;
    }

    public void run() {
      InputStream inputStream = null;
      OutputStream writer = null;

      File file = new File(my.getThumbnailDir(), thumbName);
      MyLogger.e(TAG, "thumb path: " + file.getAbsolutePath());

      // Reads at most 100 × 1024 = 102400 bytes at a time.
      byte[] buffer = new byte[100 * 1024];

      int _size = 0, count_size = 0;

      // Resets the size so a value from the previous thumbnail is not used; the GET_THUMB answer
      // sets the new one.
      thumbFileSize = -1;

      if (dataSocket != null && dataSocket.isConnected()) { // null when it could not be opened: this thumbnail is done
        try {
          inputStream = dataSocket.getInputStream();
          try {
            writer = new FileOutputStream(file);

            // Read until the stream ends or the expected thumbnail size is reached
            while (!isCanceled && inputStream != null) {
              _size = inputStream.read(buffer);
              if (_size > 0) {
                writer.write(buffer, 0, _size);
                count_size += _size;
                // Without the size answer (still -1), reading goes on until the stream ends, the
                // read times out or the job is cancelled.
                if (thumbFileSize > 0 && count_size >= thumbFileSize)
                  break;
              } else {
                break;
              }
            }

            writer.flush();
            writer.close();

            MyLogger.e(TAG, "count_size: " + count_size);

          } catch (SocketTimeoutException e) {
            e.printStackTrace();
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            if (writer != null) {
              try {
                writer.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
            if (inputStream != null) {
              try {
                inputStream.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }

      getThumbComplete = true;
      MyLogger.e(TAG, " read finish");
      readSocketThread = null;
    }
  }
}
