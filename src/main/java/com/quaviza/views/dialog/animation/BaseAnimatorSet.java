package com.quaviza.views.dialog.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * @Description 对话框进出动画基类
 * @ClassName BaseAnimatorSet
 */
public abstract class BaseAnimatorSet {
	protected long duration = 500;

	/** 子类创建作用在 view 上的动画 */
	protected abstract Animator[] createAnimators(View view);

	/** listener 可为 null */
	public void playOn(View view, Animator.AnimatorListener listener) {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(createAnimators(view));
		animatorSet.setDuration(duration);
		if (listener != null) {
			animatorSet.addListener(listener);
		}
		animatorSet.start();
	}
}
