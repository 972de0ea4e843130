package com.quaviza.views.dialog.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviza.nbvolunteer.R;
import com.quaviza.views.dialog.dialog.listener.OnBtnClickL;

/**
 * @Description 标题、内容加左右两个按钮的对话框，按钮栏由子类排列
 * @ClassName BaseAlertDialog
 */
public abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> extends BaseDialog<T> {
	private String mTitle;
	private boolean mTitleShow = true;
	private String mContent;
	private String[] mBtnTexts;
	private int mBgColor = Color.WHITE;
	private float mCornerRadius = 3;
	private int mContentGravity = Gravity.CENTER_VERTICAL;
	private int mContentTextColor = Color.parseColor("#383838");
	private float[] mBtnTextSizes = { 15f, 15f };
	private int[] mBtnTextColors = { Color.parseColor("#00b3b3"), Color.parseColor("#00b3b3") };
	private int mBtnPressColor = Color.parseColor("#E3E3E3");
	private OnBtnClickL[] mBtnListeners = new OnBtnClickL[0];

	public BaseAlertDialog(Context context) {
		super(context);
		mBtnTexts = new String[] { context.getString(R.string.cancel), context.getString(R.string.ok) };
	}

	/** 把 createButton(0)、createButton(1) 加到 root 底部 */
	protected abstract void addButtons(LinearLayout root);

	@Override
	protected View onCreateView() {
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(mBgColor);
		bg.setCornerRadius(dp(mCornerRadius));
		root.setBackgroundDrawable(bg);

		TextView title = new TextView(getContext());
		title.setText(mTitle);
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		title.setPadding(dp(20), dp(20), dp(20), 0);
		title.setVisibility(mTitleShow ? View.VISIBLE : View.GONE);
		root.addView(title);

		TextView content = new TextView(getContext());
		content.setText(mContent);
		content.setTextSize(15);
		content.setGravity(mContentGravity);
		content.setTextColor(mContentTextColor);
		content.setPadding(dp(20), dp(20), dp(20), dp(20));
		root.addView(content);

		addButtons(root);
		return root;
	}

	/** index 0 为左按钮，1 为右按钮；没有监听的按钮点击后关闭对话框 */
	protected TextView createButton(final int index) {
		TextView btn = new TextView(getContext());
		btn.setText(mBtnTexts[index]);
		btn.setTextSize(mBtnTextSizes[index]);
		btn.setTextColor(mBtnTextColors[index]);
		btn.setGravity(Gravity.CENTER);
		btn.setPadding(dp(15), dp(12), dp(15), dp(12));
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(mBtnPressColor));
		bg.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		btn.setBackgroundDrawable(bg);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < mBtnListeners.length && mBtnListeners[index] != null) {
					mBtnListeners[index].onBtnClick();
				} else {
					dismiss();
				}
			}
		});
		return btn;
	}

	public T title(String title) {
		mTitle = title;
		return self();
	}

	public T isTitleShow(boolean show) {
		mTitleShow = show;
		return self();
	}

	public T content(String content) {
		mContent = content;
		return self();
	}

	/** 左按钮、右按钮的文字 */
	public T btnText(String... texts) {
		mBtnTexts = texts;
		return self();
	}

	public T bgColor(int color) {
		mBgColor = color;
		return self();
	}

	/** 圆角，单位 dp */
	public T cornerRadius(float radius) {
		mCornerRadius = radius;
		return self();
	}

	public T contentGravity(int gravity) {
		mContentGravity = gravity;
		return self();
	}

	public T contentTextColor(int color) {
		mContentTextColor = color;
		return self();
	}

	/** 单位 sp */
	public T btnTextSize(float left, float right) {
		mBtnTextSizes = new float[] { left, right };
		return self();
	}

	public T btnTextColor(int left, int right) {
		mBtnTextColors = new int[] { left, right };
		return self();
	}

	public T btnPressColor(int color) {
		mBtnPressColor = color;
		return self();
	}

	/** 依次为左按钮、右按钮的监听 */
	public void setOnBtnClickL(OnBtnClickL... listeners) {
		mBtnListeners = listeners;
	}
}
