/*
 * An EditText that shows a clear icon as its right compound drawable while it has focus and text,
 * and empties itself when that icon is tapped. Focus changes and text changes both recompute the
 * icon, and setShakeAnimation sets a horizontal shake.
 */
package com.quaviza.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.quaviza.nbvolunteer.R;

/**
 * @Description 带清除按钮的输入框
 * @ClassName ClearEditText
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.icon_edittext_clear);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		updateClearIcon();
	}

	/** 获得焦点且有内容时显示清除图标 */
	private void updateClearIcon() {
		// 父类构造时 setText 会先回调 onTextChanged
		if (mClearDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are passed back unchanged; only the right one is
		// swapped.
		setCompoundDrawables(drawables[0], drawables[1], isFocused() && length() > 0 ? mClearDrawable : null,
				drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点在清除图标上则清空内容
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			// Clearing calls onTextChanged, which hides the icon again.
			setText("");
		}
		return super.onTouchEvent(event);
	}

	/** 设置左右晃动动画 */
	public void setShakeAnimation() {
		Animation shake = new TranslateAnimation(0, 10, 0, 0);
		// The interpolator swings the offset between -10 and 10 px, five times over the 1000 ms.
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(1000);
		setAnimation(shake);
	}
}
