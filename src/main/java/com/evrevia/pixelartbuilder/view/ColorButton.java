package com.evrevia.pixelartbuilder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button showing the current drawing colour as a solid band under its text.
 * 
 */
public class ColorButton extends Button {

	private int currentColor = Color.BLACK;
	private Paint p = new Paint();

	public ColorButton(Context context) {
		super(context);
	}

	public ColorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentColor(int currentColor) {
		this.currentColor = currentColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The band fills the lower half inside the padding, leaving the text above it readable.
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		int top = getHeight() / 2;
		p.setColor(currentColor);
		canvas.drawRect(left, top, right, bottom, p);
	}

}
