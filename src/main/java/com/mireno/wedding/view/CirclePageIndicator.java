/*
 * Mirrors a ViewPager's position as dots. It takes over the pager's page-change callback, updates
 * the current page when a page is selected and redraws. Every callback is then passed on to one
 * optional listener.
 */
package com.mireno.wedding.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Dots indicator bound to a ViewPager: one dot per adapter page, the selected page highlighted.
 * It becomes the pager's page change listener and forwards the events to its own listener.
 */
public class CirclePageIndicator extends PageIndicatorView implements PageIndicator {
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// ViewPager keeps a single such listener, so any listener set on the pager earlier is
		// replaced; callers give theirs to this indicator instead.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs setViewPager first; otherwise viewPager is null and this throws
		// NullPointerException.
		viewPager.setCurrentItem(item);
		setCurrentPage(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// A redraw is enough because onDraw reads the page count from the adapter every time.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The page count is read from the adapter on every draw.
		totalPage = (viewPager != null && viewPager.getAdapter() != null) ? viewPager.getAdapter().getCount() : 0;
		super.onDraw(canvas);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The indicator updates before forwarding, so its state is already current when the
		// listener runs.
		setCurrentPage(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
