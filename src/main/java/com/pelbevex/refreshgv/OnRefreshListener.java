/*
 * Callback interface whose only method, onRefresh, takes no arguments and returns nothing.
 */
package com.pelbevex.refreshgv;

public interface OnRefreshListener {
	public void onRefresh();
}
