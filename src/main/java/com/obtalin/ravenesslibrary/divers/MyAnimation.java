/*
 * Animates a view's layout height over 300 ms and always finishes through endHeight, leaving
 * wrap_content height and the requested visibility. showHeight and hideHeight choose the start and
 * end heights, and animateHeight writes each frame into the layout params.
 */
package com.obtalin.ravenesslibrary.divers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Expands or collapses a view's height. A shown view ends at wrap_content height, a hidden one
 * is GONE.
 */
public class MyAnimation {

	public static void showHeight(View v, boolean animated) {
		// A view that is not yet visible starts from 0, so the height must be read before the next
		// line makes it VISIBLE.
		int from = v.getVisibility() == View.VISIBLE ? v.getHeight() : 0;
		v.setVisibility(View.VISIBLE);
		if (!animated) {
			endHeight(v, View.VISIBLE);
			return;
		}
		// Measures at the parent's current width with unbounded height to learn the wrap_content
		// target height.
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		animateHeight(v, from, v.getMeasuredHeight(), View.VISIBLE);
	}

	public static void hideHeight(View v, boolean animated) {
		// A view that is already hidden has no height to shrink, so it is set GONE at once.
		if (!animated || v.getVisibility() != View.VISIBLE) {
			endHeight(v, View.GONE);
			return;
		}
		animateHeight(v, v.getHeight(), 0, View.GONE);
	}

	private static void animateHeight(final View v, int from, int to, final int endVisibility) {
		ValueAnimator anim = ValueAnimator.ofInt(from, to);
		anim.setDuration(300);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame writes the animated pixel height straight into the layout params, and
				// requestLayout applies it.
				v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				v.requestLayout();
			}
		});
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				endHeight(v, endVisibility);
			}
		});
		anim.start();
	}

	private static void endHeight(View v, int visibility) {
		v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		v.setVisibility(visibility);
		v.requestLayout();
	}
}
