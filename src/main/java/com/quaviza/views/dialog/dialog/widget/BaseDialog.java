package com.quaviza.views.dialog.dialog.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quaviza.views.dialog.animation.BaseAnimatorSet;

/**
 * @Description 对话框基类：视图由子类代码创建，支持宽度比例和进出动画。setter 返回具体类型以便链式调用
 * @ClassName BaseDialog
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
	private float mWidthScale = 0.88f;
	private BaseAnimatorSet mShowAnim;
	private BaseAnimatorSet mDismissAnim;
	private View mView;

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** 按已设置的属性创建视图，第一次 show 时调用 */
	protected abstract View onCreateView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = onCreateView();
		setContentView(mView);
		getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * mWidthScale),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mShowAnim != null) {
			mShowAnim.playOn(mView, null);
		}
	}

	/** 有退出动画时播放完再关闭 */
	@Override
	public void dismiss() {
		if (mDismissAnim == null) {
			super.dismiss();
			return;
		}
		mDismissAnim.playOn(mView, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				BaseDialog.super.dismiss();
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected T self() {
		return (T) this;
	}

	/** 宽度占屏幕宽度的比例 */
	public T widthScale(float scale) {
		mWidthScale = scale;
		return self();
	}

	public T showAnim(BaseAnimatorSet showAnim) {
		mShowAnim = showAnim;
		return self();
	}

	public T dismissAnim(BaseAnimatorSet dismissAnim) {
		mDismissAnim = dismissAnim;
		return self();
	}

	protected int dp(float dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
