package com.quaviza.views.dialog.animation.BounceEnter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.quaviza.views.dialog.animation.BaseAnimatorSet;

/**
 * @Description 从上方落下并回弹
 * @ClassName BounceTopEnter
 */
public class BounceTopEnter extends BaseAnimatorSet {

	public BounceTopEnter() {
		duration = 700;
	}

	@Override
	protected Animator[] createAnimators(View view) {
		float density = view.getResources().getDisplayMetrics().density;
		return new Animator[] {
				ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1, 1, 1),
				ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -250 * density, 30, -10, 0) };
	}
}
