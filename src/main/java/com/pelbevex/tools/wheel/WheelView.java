package com.pelbevex.tools.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pelbevex.tools.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of the adapter's items with the current item in the middle, between two lines.
 * Dragging moves the column with the finger, a fling lets it run on; either way it comes to
 * rest on an item, which becomes the current item. Every change of the current item is told
 * to the changing listeners.
 *
 * The place of the column is kept as one number: position = currentItem * itemHeight + offset,
 * where offset (less than half an item) is how far the column is moved past the current item.
 */
public class WheelView extends ViewGroup {
	/** items shown when the wheel's height is not given */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** item height in dp when neither setItemHeight() nor the items give one */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
	/** time to come to rest on the nearest item, ms */
	private static final int SNAP_DURATION = 200;
	/** time between two steps of a moving wheel, ms */
	private static final int FRAME_DELAY = 16;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private int offset = 0;
	/** 0: the height of the first item's view */
	private int itemHeight = 0;
	/**
	 * Height of the first item's view, measured once and cached; it is reset to 0 when the adapter
	 * changes.
	 */
	private int measuredItemHeight = 0;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * Views taken off the wheel in fillItems, handed back to the adapter to be reused.
	 */
	private final List<View> recycled = new ArrayList<View>();

	private final Scroller scroller;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VelocityTracker velocityTracker;
	private final int touchSlop, minFlingVelocity, maxFlingVelocity;
	private boolean dragging;
	private float downY;
	private int downPosition;

	private final Paint linePaint = new Paint();

	/**
	 * One step of a snap or fling. It moves to the scroller's position and posts itself again
	 * every FRAME_DELAY ms. When the run ends between items, it snaps to the nearest one.
	 */
	private final Runnable moving = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			moveTo(scroller.getCurrY());
			if (more && !scroller.isFinished()) {
				handler.postDelayed(this, FRAME_DELAY);
			} else if (offset != 0) {
				snap();
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
	}

	/**
	 * Sets the items; the current item stays if the new items have it, else the last item becomes current.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		// A running snap or fling is stopped before the items change under it.
		stopMoving();
		this.adapter = adapter;
		recycled.clear();
		// Views of the old adapter are dropped, not kept for reuse.
		removeAllViewsInLayout();
		measuredItemHeight = 0;
		offset = 0;
		int count = getItemsCount();
		// With no items, currentItem is kept as it was. When current item 7 meets 5 new items,
		// item 4 becomes current and listeners hear 7 -> 4.
		if (count > 0 && currentItem >= count) {
			int old = currentItem;
			currentItem = count - 1;
			notifyChanging(old, currentItem);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Makes an item the current one at once (without moving there); the changing listeners hear it.
	 * Setting the item that is current already changes nothing.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) return;
		// The index is clamped: -3 gives 0, and anything past the end gives count - 1.
		index = Math.max(0, Math.min(index, count - 1));
		if (index == currentItem) return;
		stopMoving();
		int old = currentItem;
		currentItem = index;
		offset = 0;
		notifyChanging(old, currentItem);
		fillItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		// A listener added twice hears every change twice.
		if (listener != null) changingListeners.add(listener);
	}

	/**
	 * @param height height of one item in pixels; 0: the height of the items' views
	 */
	public void setItemHeight(int height) {
		itemHeight = Math.max(0, height);
		offset = 0;
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight > 0) return itemHeight;
		// The first item's view is measured at its natural size, and the height is cached until
		// the adapter changes.
		if (measuredItemHeight <= 0 && getItemsCount() > 0) {
			View sample = adapter.getItem(0, null, this);
			if (sample != null) {
				sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				measuredItemHeight = sample.getMeasuredHeight();
			}
		}
		if (measuredItemHeight > 0) return measuredItemHeight;
		// 40 dp is 80 px at density 2.
		return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	private void notifyChanging(int oldValue, int newValue) {
		// The loop runs over a copy, so a listener may add listeners while being told.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * Moves the column to a position (pixels from the first item), keeping it within the items.
	 */
	private void moveTo(int position) {
		int count = getItemsCount();
		if (count == 0) return;
		int h = getItemHeight();
		// The position is kept within the items: with 10 items of 40 px it ranges over 0..360.
		position = Math.max(0, Math.min(position, (count - 1) * h));
		// Rounds to the nearest item, so offset lies within about half an item either way. With h
		// 40, position 95 gives item 2 and offset 15, and position 100 gives item 3 and offset
		// -20.
		int item = (position + h / 2) / h;
		offset = position - item * h;
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			notifyChanging(old, item);
		}
		fillItems();
	}

	private int getPosition() {
		return currentItem * getItemHeight() + offset;
	}

	/** Comes to rest on the nearest item. */
	private void snap() {
		handler.removeCallbacks(moving);
		if (offset == 0) return;
		int from = getPosition();
		// Scrolls by -offset, ending exactly on the current item.
		scroller.startScroll(0, from, 0, currentItem * getItemHeight() - from, SNAP_DURATION);
		handler.post(moving);
	}

	/** Runs on with a velocity (pixels per second, positive: towards later items) and stops on an item. */
	private void fling(int velocity) {
		handler.removeCallbacks(moving);
		int h = getItemHeight();
		int max = (getItemsCount() - 1) * h;
		scroller.fling(0, getPosition(), 0, velocity, 0, 0, 0, max);
		// The fling's end is moved to a whole item so that it comes to rest on one. With h 40, a
		// final position of 130 becomes 120.
		int end = Math.max(0, Math.min(Math.round((float) scroller.getFinalY() / h) * h, max));
		scroller.setFinalY(end);
		handler.post(moving);
	}

	private void stopMoving() {
		handler.removeCallbacks(moving);
		scroller.forceFinished(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the wheel is disabled or has no items, touches are not taken.
		if (!isEnabled() || getItemsCount() == 0) return false;
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopMoving();
			dragging = false;
			downY = event.getY();
			downPosition = getPosition();
			// Keeps a scrolling parent from taking the drag away from the wheel.
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive distance, which means later items.
			float distance = downY - event.getY();
			// Movement within touchSlop counts as a tap. Once dragging, the distance is measured
			// from the down point, slop included.
			if (!dragging && Math.abs(distance) > touchSlop) dragging = true;
			if (dragging) moveTo(downPosition + Math.round(distance));
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// 1000 gives pixels per second, capped at maxFlingVelocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					// The tracker's velocity is positive when the finger moves down, which means
					// earlier items, so the sign is flipped.
					fling(-Math.round(velocity));
				} else {
					snap();
				}
			} else {
				// A tap comes to rest on the nearest item.
				snap();
			}
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			snap();
			releaseVelocityTracker();
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width takes the screen width.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
		// The wheel asks for five items of height: h 80 gives 400, and resolveSize lets the parent
		// reduce it.
		int height = resolveSize(getItemHeight() * DEFAULT_VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fillItems();
	}

	/**
	 * Puts the views of the items that can be seen at their places: the current item's
	 * centre at the wheel's centre, moved up by offset, the others above and below it.
	 */
	private void fillItems() {
		// Every child goes back to recycled, and views are handed out again from its end.
		for (int i = 0; i < getChildCount(); i++) recycled.add(getChildAt(i));
		removeAllViewsInLayout();
		int count = getItemsCount();
		int width = getWidth();
		int height = getHeight();
		if (count > 0 && width > 0 && height > 0) {
			int h = getItemHeight();
			// Top of the current item's view. With height 400, h 80 and offset 15, it is 145.
			int top = height / 2 - h / 2 - offset;
			// Items needed above to cover top, plus one spare: (145 + 79) / 80 + 1 = 3.
			int above = (top + h - 1) / h + 1;
			// Items needed below: (400 - 145) / 80 + 1 = 4.
			int below = (height - top) / h + 1;
			int first = Math.max(0, currentItem - above);
			int last = Math.min(count - 1, currentItem + below);
			for (int i = first; i <= last; i++) {
				View cached = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
				View item = adapter.getItem(i, cached, this);
				if (item == null) continue;
				// addViewInLayout does not request another layout, which matters because this runs
				// from onLayout.
				addViewInLayout(item, -1, new LayoutParams(LayoutParams.MATCH_PARENT, h), true);
				item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				int itemTop = top + (i - currentItem) * h;
				item.layout(0, itemTop, width, itemTop + h);
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getItemsCount() == 0) return;
		int h = getItemHeight();
		// The lines frame the current item's rest slot and do not move with offset.
		float top = getHeight() / 2 - h / 2;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Posted steps are removed so that the handler stops moving a detached wheel.
		stopMoving();
		super.onDetachedFromWindow();
	}
}
