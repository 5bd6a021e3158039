/*
 * A vertical picker drawn directly on a canvas: five rows around the centre, with the middle row
 * in bold between two lines. A drag adds the finger's movement to scrollingOffset. doScroll turns
 * each half-row past centre into a step of currentItem, so the value changes while the finger
 * moves. On release the offset snaps to zero, with no fling or animation. In cyclic mode indexes
 * wrap both in drawing and in setCurrentItem.
 */
package com.jalvovo.ifindyou.commerce.timeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvovo.ifindyou.commerce.day.WheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮控件：中间一行是当前项。手指拖动时逐项移动，每移动一项（以及 setCurrentItem）都通知
 * changing listeners，此时 getCurrentItem() 已是新值；拖动的开始和结束通知 scrolling listeners。
 */
public class WheelView extends View {
	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	/** 各行相对静止位置向下移动的像素 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private float lastTouchY;

	private final int itemHeight;
	private final Paint itemPaint;
	private final Paint valuePaint;
	private final Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF9E9E9E);
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(0xFF212121);
		valuePaint.setFakeBoldText(true);
		linePaint = new Paint();
		linePaint.setColor(0xFFF57C00);
		linePaint.setStrokeWidth(2 * density);
		// Rows are twice the text size: 18sp at scaled density 2 gives 36px text and 72px rows.
		itemHeight = (int) (itemPaint.getTextSize() * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Only the drag offset is reset. currentItem keeps its old value with the new adapter.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 循环时第一项之前接最后一项
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 越界的序号：循环时取模，不循环时忽略
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps both ways: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = (index % count + count) % count;
		}
		// Setting the same index does nothing: no listener call and no redraw.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** 第 index 项的文字，没有这一项时为 null */
	private String itemText(int index) {
		// Expects an adapter to be set. onDraw checks for one before calling.
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (cyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is one row height plus a full text-size width per character of the longest item.
		// Height is five rows.
		int width = itemHeight;
		if (adapter != null) {
			width += (int) (adapter.getMaximumLength() * itemPaint.getTextSize());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		// The lines mark the centre row's top and bottom edges. They are drawn even when there is
		// no adapter.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null) {
			return;
		}
		float textOffset = (itemPaint.ascent() + itemPaint.descent()) / 2;
		// One extra row above and below the five visible rows covers rows sliding into view during
		// a drag: i runs from -3 to 3.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			String text = itemText(currentItem + i);
			if (text != null) {
				// Subtracting the middle of ascent and descent centres the text on the row. For
				// example, with centre 180, 72px rows, i = 1 and offset 10, the text centres at
				// 262.
				float y = centerY + i * itemHeight + scrollingOffset - textOffset;
				canvas.drawText(text, getWidth() / 2, y, i == 0 ? valuePaint : itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed) {
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// Down is positive: dragging down raises the offset, and doScroll then moves to
			// earlier items.
			scrollingOffset += (int) (event.getY() - lastTouchY);
			lastTouchY = event.getY();
			doScroll();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps back to the centre row without animation. The item reached during the
			// drag stays selected.
			scrollingOffset = 0;
			invalidate();
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		// Every event is consumed, even when disabled or empty, so touches never reach views
		// beneath.
		return true;
	}

	/**
	 * 偏移超过半行就换到相邻的一项；不循环时停在首尾项
	 */
	private void doScroll() {
		int count = adapter.getItemsCount();
		// With 72px rows, an offset of 50 passes 36, moves to the previous item and leaves -22.
		// The rows are then drawn shifted up 22px.
		while (scrollingOffset > itemHeight / 2) {
			if (!cyclic && currentItem <= 0) {
				// At the first item the offset is held at half a row, so the list can be pulled no
				// further.
				scrollingOffset = itemHeight / 2;
				break;
			}
			// Each step notifies the changing listeners, so a fast drag across three rows gives
			// three calls.
			setCurrentItem(currentItem - 1);
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -itemHeight / 2) {
			// With no items, count - 1 is -1, so the clamp always applies and no step is tried.
			if (!cyclic && currentItem >= count - 1) {
				scrollingOffset = -itemHeight / 2;
				break;
			}
			setCurrentItem(currentItem + 1);
			scrollingOffset += itemHeight;
		}
	}
}
