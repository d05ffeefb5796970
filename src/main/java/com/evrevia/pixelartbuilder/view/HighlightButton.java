/*
 * ImageButton that, while highlighted, paints a dark red frame over its normal image.
 */
package com.evrevia.pixelartbuilder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Button with a red border drawn around its edges when highlighted
 * 
 */
public class HighlightButton extends ImageButton {
	
	private boolean isHighlight;
	private Paint p = new Paint();

	public HighlightButton(Context context) {
		super(context);
	}

	public HighlightButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HighlightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * invalidate() forces a redraw so the frame appears or disappears at once.
	 */
	public void setHighlight(boolean isHighlight) {
		this.isHighlight = isHighlight;
		invalidate();
	}
	
	public boolean isHighlight() {
		return isHighlight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The frame is drawn after super.onDraw so it sits on top of the image; it is four 6-pixel
		// bars along the inside of each edge, covering part of the content rather than adding
		// size.
		super.onDraw(canvas);
		if(isHighlight){
			int width = getWidth();
			int height = getHeight();
			p.setColor(Color.argb(255, 163, 0, 0));
			int l = 6;
			canvas.drawRect(0, 0, l, height, p);
			canvas.drawRect(0, 0, width, l, p);
			canvas.drawRect(0, height-l, width, height, p);
			canvas.drawRect(width-l, 0, width, height, p);
			
		}
	}

}
