package com.quaviza.views.dialog.dialog.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * @Description Material 风格：按钮靠右排列，无分隔线
 * @ClassName MaterialDialog
 */
public class MaterialDialog extends BaseAlertDialog<MaterialDialog> {

	public MaterialDialog(Context context) {
		super(context);
	}

	@Override
	protected void addButtons(LinearLayout root) {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.RIGHT);
		bar.setPadding(0, 0, dp(8), dp(8));
		bar.addView(createButton(0));
		bar.addView(createButton(1));
		root.addView(bar);
	}
}
