package velbetor.lib;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 每次滑動(fling)只換一頁的 Gallery
 * 從按下時的那一頁往滑動方向移一頁 (手指往左: 下一頁, 往右: 上一頁), 不會像 Gallery 一樣一次滑過好幾頁
 */
public class HorizonSinglePageGallery extends Gallery {

	/** 換頁所需的最小水平速度 (像素/秒) */
	private double minFlingVelocity;
	/** 按下時選取的頁 */
	private int downPosition = INVALID_POSITION;

	/**
	 * @param context
	 * @param minFlingVelocity 換頁所需的最小水平速度 (像素/秒); 較慢的滑動不換頁, 只停回最近的頁. 0: 每次滑動都換頁
	 */
	public HorizonSinglePageGallery(Context context, double minFlingVelocity) {
		super(context);
		this.minFlingVelocity = minFlingVelocity;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Remember the page at press time so the fling moves one page from it, even if dragging
		// already changed the selection.
		downPosition = getSelectedItemPosition();
		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (velocityX == 0 || Math.abs(velocityX) < minFlingVelocity) {
			// 不換頁: 放開時 Gallery 會停回最近的頁
			return false;
		}
		int start = downPosition != INVALID_POSITION ? downPosition : getSelectedItemPosition();
		// Negative velocity (finger moving left) goes to the next page. The target is clamped to
		// the first and last page.
		int target = start + (velocityX < 0 ? 1 : -1);
		target = Math.max(0, Math.min(target, getCount() - 1));
		int now = getSelectedItemPosition();
		// 拖曳途中可能已選到目標頁, 這時只需停正 (放開時 Gallery 會停回選取的頁)
		if (target > now) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		} else if (target < now) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		}
		// Consuming the fling stops Gallery from running its own multi-page fling.
		return true;
	}

	/**
	 * Gallery 移動(換頁、停回頁)時每一步都立即 post 下一步; 改為在下一個畫面(frame)執行,
	 * 移動依畫面的節奏前進, 不會在同一時刻一直執行下去
	 */
	@Override
	public boolean post(Runnable action) {
		postOnAnimation(action);
		return true;
	}
}
