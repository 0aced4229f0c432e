/*
 * Holds one file to download: its name, size, whether it is a temporary file, whether a quick
 * version exists, and an optional id in which the empty string means none. getQuickDownloadName
 * derives the quick file's path for movie files.
 */
package com.pelbevex.tool;

import com.pelbevex.MyData;

import velbetor.lib.Unity;

public class MyDownloadFile {
  private String id = "";
  private String name;
  private long size;
  private boolean isTempFile;
  private boolean hasQuickFile;
  
  public MyDownloadFile() {
    isTempFile = false;
  }
  
  public MyDownloadFile(String name, boolean isTempFile, boolean hasQuickFile) {
    this.name = name;
    this.isTempFile = isTempFile;
    this.hasQuickFile = hasQuickFile;
  }
  
  public MyDownloadFile(String name, boolean isTempFile, boolean hasQuickFile, String id) {
    this.name = name;
    this.isTempFile = isTempFile;
    this.hasQuickFile = hasQuickFile;
    this.id = id;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public String getName() {
    return name;
  }

  /**
   * For movie names the file part is rebuilt with "_thm" before the extension and substituted into
   * the path; if the Unity helpers give clip, mp4 and clip.mp4 for dir/clip.mp4, the result is
   * dir/clip_thm.mp4. Other names come back unchanged.
   */
  public String getQuickDownloadName() {
    if(MyData.isMovieFile(name)) {
      String os_name = name;
      String file_name = Unity.getFileName(os_name) + "_thm." + Unity.getFileExtension(os_name);
      return os_name.replace(Unity.getFileNameAndExtension(os_name), file_name);
    } else {
      return name;
    }
  }
  
  public void setSize(long size) {
    this.size = size;
  }
  
  public long getSize() {
    return size;
  }
  
  public void setTempFlag(boolean isTempFile) {
    this.isTempFile = isTempFile;
  }
  
  public boolean isTempFile() {
    return isTempFile;
  }
  
  public boolean hasQuickFile() {
    return hasQuickFile;
  }
  
  /**
   * Any id other than the empty string counts as present.
   */
  public boolean hasId() {
    if(!id.equals("")) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Returns null instead of the empty string when no id was given.
   */
  public String getId() {
    return !id.equals("") ? id : null;
  }
}
