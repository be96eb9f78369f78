/*
 * A HorizontalScrollView that adds no behaviour: its one constructor, the form used when inflating
 * from layout XML, only passes context and attributes on to the superclass.
 */
package com.mireno.wedding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling container; FinderDetailActivity only declares a field of this type.
 */
public class HorizontalListView extends HorizontalScrollView {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
