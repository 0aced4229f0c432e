package com.pelbevex.tools.wheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a WheelView from an array: one TextView per item showing the item's text.
 * A subclass styles the TextView in configureTextView().
 */
public class ArrayWheelAdapter<T> {
	private static final int DEFAULT_TEXT_SIZE = 24;

	private final Context context;
	/**
	 * The array is kept as passed, so a change to it shows the next time getItem() builds a view.
	 */
	private final T[] items;
	/** text size in sp */
	private int textSize = DEFAULT_TEXT_SIZE;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * @return how many items the wheel has
	 */
	public int getItemsCount() {
		// A null array counts as no items.
		return items == null ? 0 : items.length;
	}

	/**
	 * The view of one item.
	 * @param index the item
	 * @param cachedView a view this adapter made before that may be used again, or null
	 * @param parent the wheel
	 * @return a TextView with the item's text, or null when index is outside the items
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) return null;
		// Only a TextView is reused; any other cached view is replaced by a new TextView.
		TextView view = (cachedView instanceof TextView) ? (TextView) cachedView : new TextView(context);
		T item = items[index];
		// A null item shows as empty text.
		view.setText(item == null ? "" : item.toString());
		// Styling runs on every call, so a reused view also picks up the current text size.
		configureTextView(view);
		return view;
	}

	/**
	 * Styles an item's TextView; called each time getItem() hands one out.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine(true);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	/**
	 * @param textSize text size of the items in sp
	 */
	public void setTextSize(int textSize) {
		// Applies to views handed out afterwards; views already shown keep their size until the
		// wheel fills them again.
		this.textSize = textSize;
	}
}
