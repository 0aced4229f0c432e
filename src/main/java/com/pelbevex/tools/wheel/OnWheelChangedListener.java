package com.pelbevex.tools.wheel;

/**
 * Hears every change of a WheelView's current item, while it is dragged or flung too.
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel the wheel whose current item changed
	 * @param oldValue the item that was current
	 * @param newValue the item that is current now
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
