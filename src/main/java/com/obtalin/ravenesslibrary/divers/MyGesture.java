package com.obtalin.ravenesslibrary.divers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns flings into swipe callbacks. Subclasses override the swipes they
 * need; a mostly horizontal fling is a left or right swipe, a mostly vertical downward one a
 * bottom swipe.
 */
public class MyGesture implements View.OnTouchListener {
	private static final int SWIPE_DISTANCE = 100;
	private final GestureDetector gestureDetector;

	public MyGesture(Context ctx) {
		gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claims the gesture so the following move and up events arrive.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_DISTANCE) {
					if (dx > 0)
						onSwipeRight();
					else
						onSwipeLeft();
					return true;
				} else if (dy > SWIPE_DISTANCE) {
					onSwipeBottom();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public void onSwipeBottom() {
	}
}
