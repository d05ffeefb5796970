package com.evrevia.pixelartbuilder.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a two-finger pinch into a zoom factor. curScale changes by the ratio of the finger
 * distance to the one at the previous event, so a factor pinned by the caller is followed at once
 * when the pinch turns back. After every call lastScale equals curScale; a caller that reads
 * lastScale before the call sees a change only when this event zoomed.
 */
public class PinchDirector {

	public float curScale = 1.0f;
	public float lastScale = 1.0f;

	// distance between the two fingers at the previous event, 0 when no pinch is going on
	private float lastDistance = 0;

	public void onPinch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			lastDistance = distance(event);
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (event.getPointerCount() >= 2 && lastDistance > 0) {
				float newDistance = distance(event);
				curScale = curScale * newDistance / lastDistance;
				lastDistance = newDistance;
			}
		} else {
			// a new touch, a lifted finger or a cancel: no pinch is going on
			lastDistance = 0;
		}
		lastScale = curScale;
	}

	/** callers make sure that at least two fingers are down */
	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

}
