package com.quaviza.views.dialog.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * @Description 两个按钮平分底部，用分隔线隔开
 * @ClassName NormalDialog
 */
public class NormalDialog extends BaseAlertDialog<NormalDialog> {
	private int mDividerColor = Color.parseColor("#DCDCDC");

	public NormalDialog(Context context) {
		super(context);
	}

	public NormalDialog dividerColor(int color) {
		mDividerColor = color;
		return this;
	}

	@Override
	protected void addButtons(LinearLayout root) {
		root.addView(divider(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		LinearLayout bar = new LinearLayout(getContext());
		bar.addView(createButton(0), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(divider(), new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
		bar.addView(createButton(1), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar);
	}

	private View divider() {
		View divider = new View(getContext());
		divider.setBackgroundColor(mDividerColor);
		return divider;
	}
}
