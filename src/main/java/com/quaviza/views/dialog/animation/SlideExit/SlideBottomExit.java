package com.quaviza.views.dialog.animation.SlideExit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.quaviza.views.dialog.animation.BaseAnimatorSet;

/**
 * @Description 向下滑出并淡出
 * @ClassName SlideBottomExit
 */
public class SlideBottomExit extends BaseAnimatorSet {

	@Override
	protected Animator[] createAnimators(View view) {
		float density = view.getResources().getDisplayMetrics().density;
		return new Animator[] {
				ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, 250 * density),
				ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0) };
	}
}
