/*
 * Describes one file on the remote side: name, path, date text, format, resolution, sizes,
 * duration and a temp-file flag. parseMediaInfo fills several fields from a JSON media record, the
 * name helpers derive base names through Unity, and getID builds an identifier from the name and
 * the parsed date.
 */
package com.pelbevex.tool;

import com.pelbevex.MyData;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import velbetor.lib.Unity;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFileInfo {
  private String name;
  private String remotePath;
  private String time;
  private String format;
  private String resolution;
  private boolean hasTempFile = false;
  private long size;
  private long duration;
  private long small_size;
  
  public void parseMediaInfo(JSONObject media_data) {
    try {
      time = media_data.getString("date");
      size = media_data.getLong("size");
      resolution = media_data.getString("resolution");
      format = media_data.getString("media_type");
      // Only "mov" records have their duration read; for other formats duration keeps whatever it
      // held before.
      if(format.equals("mov")) {
        duration = media_data.getLong("duration");
      }
    } catch(JSONException e) {
      e.printStackTrace();
    }
  }
  
  public void setRemotePath(String path) {
    remotePath = path;
  }
  
  public String getRemotePath() {
    return remotePath;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getNameAndExtension() {
    return Unity.getFileNameAndExtension(this.name);
  }

  public String getTempName() {
    return Unity.getFileName(this.name) + MyData.TEMP_TYPE_NAME;
  }

  public String getFileName() {
    return Unity.getFileName(this.name);
  }

  public void setSize(long size) {
    this.size = size;
  }

  public long getSize() {
    return size;
  }
  
  public void setSmallSize(long small_size) {
    this.small_size = small_size;
  }

  public long getSmallSize() {
    return small_size;
  }
  
  public void setTempFileFlag(boolean tempFileFlag) {
    hasTempFile = tempFileFlag;
  }
  
  public boolean hasTempFile() {
    return hasTempFile;
  }
  
  public void setDuration(long duration) {
    this.duration = duration;
  }
  
  public long getDuration() {
    return duration;
  }
  
  public void setResolution(String resolution) {
    this.resolution = resolution;
  }
  
  public String getResolution() {
    return resolution;
  }
  
  public void setFormat(String format) {
    this.format = format;
  }
  
  public String getFormat() {
    return format;
  }
  
  public void setTime(String time) {
    this.time = time;
  }
  
  public String getTime() {
    return time;
  }
  
  /**
   * Example: name DCIM/A001.MP4 with an empty or unparsable time gives DCIM_A001; when the time
   * parses, an underscore and its epoch milliseconds, read in the default time zone, are appended.
   */
  public String getID() {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    long time_milsec = 0;
    if(getTime().length() > 0) {
      try {
        time_milsec = simpleDateFormat.parse(getTime()).getTime();
      } catch(ParseException e) {
        e.printStackTrace();
      }
    }
    // The regex removes everything from the first dot followed only by non-space characters to the
    // end, so a.b.mp4 becomes a; a zero time adds no suffix.
    return name.replace("/", "_").replaceAll("\\.\\S+$", "") + 
        ((time_milsec != 0) ? "_" + time_milsec : "");
  }
}
