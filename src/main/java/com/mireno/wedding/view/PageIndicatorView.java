/*
 * Draws one dot per page in a horizontal row centred in the view, with the dot at the current
 * index in COLOR_CURRENT and the rest in COLOR_NORMAL. Both setters store their value and call
 * invalidate, so onDraw repaints from the two fields. Dot size and spacing are fixed in dp and
 * converted to pixels once, in the constructor.
 */
package com.mireno.wedding.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of totalPage dots; the dot of currentPage is drawn in the highlight colour.
 */
public class PageIndicatorView extends View {
	private static final int COLOR_CURRENT = 0xFFFF6699;
	private static final int COLOR_NORMAL = 0xFFCCCCCC;

	protected int totalPage;
	protected int currentPage;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float space; // distance between dot centres

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// A 3 dp radius and a 12 dp centre spacing: at density 2 that is 6 px and 24 px, which
		// leaves 12 px between neighbouring dots.
		radius = 3 * density;
		space = 12 * density;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The dots are centred in the width given; wrap_content height is just the dot row.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (4 * radius), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This is the left-most centre, placed so the row's midpoint falls at half the width. For
		// a width of 100 px, 3 pages and a space of 12, x = (100 - 24) / 2 = 38 and the dots sit
		// at 38, 50 and 62. With 0 pages nothing is drawn, and a currentPage outside
		// 0..totalPage-1 highlights no dot.
		float x = (getWidth() - (totalPage - 1) * space) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < totalPage; i++) {
			paint.setColor(i == currentPage ? COLOR_CURRENT : COLOR_NORMAL);
			canvas.drawCircle(x + i * space, y, radius, paint);
		}
	}
}
