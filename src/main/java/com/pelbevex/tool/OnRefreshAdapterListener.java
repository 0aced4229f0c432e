/*
 * Callback interface whose single method receives an integer download status value.
 */
package com.pelbevex.tool;

public interface OnRefreshAdapterListener {
  void OnRefresh(int down_status);
}
