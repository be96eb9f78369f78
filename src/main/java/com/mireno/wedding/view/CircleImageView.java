/*
 * Clips an ImageView's drawing to a circle: the image is drawn into an offscreen layer, then
 * everything outside a circular path is cleared.
 */
package com.mireno.wedding.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is clipped to the largest circle centred in the view (used for heads).
 */
public class CircleImageView extends ImageView {
	private final Path outside = new Path();
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Everything outside the circle is cleared after the image is drawn.
		outside.setFillType(Path.FillType.INVERSE_WINDING);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		outside.reset();
		// Example: a 100x80 view gets centre (50, 40) and radius 40, so the circle touches the top
		// and bottom edges.
		outside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn into its own layer so clearing the corners leaves the background.
		int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// CLEAR makes the covered pixels of the layer transparent, and the inverse fill makes the
		// covered area everything except the circle.
		canvas.drawPath(outside, clearPaint);
		// Restoring to the saved count composites the layer back and pops any saves that
		// super.onDraw left behind.
		canvas.restoreToCount(count);
	}
}
