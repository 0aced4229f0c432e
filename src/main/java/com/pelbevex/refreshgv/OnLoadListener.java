/*
 * Callback interface whose only method, onLoadMore, takes no arguments and returns nothing.
 */
package com.pelbevex.refreshgv;

public interface OnLoadListener {
	public void onLoadMore();
}
