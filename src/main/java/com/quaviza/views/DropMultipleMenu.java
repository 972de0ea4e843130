/*
 * A horizontal row of toggle buttons, each tied to the view at the same index; checking a button
 * shows its view in one shared popup below the row. onPressBack unchecks the open button and
 * closes the popup, and every click calls it first, so at most one view is ever shown.
 */
package com.quaviza.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.quaviza.nbvolunteer.R;

import java.util.ArrayList;

/**
 * @Description 多个筛选按钮一行，选中的按钮在下方弹出对应的筛选视图
 * @ClassName DropMultipleMenu
 */
public class DropMultipleMenu extends LinearLayout {
	private ArrayList<View> mViews;
	private ArrayList<ToggleButton> mToggles = new ArrayList<ToggleButton>();
	private PopupWindow mPopup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	// 当前展开的按钮
	private ToggleButton mSelected;

	public DropMultipleMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** 每个视图对应一个按钮 */
	public void setValue(ArrayList<View> views) {
		mViews = views;
		removeAllViews();
		mToggles.clear();
		for (int i = 0; i < views.size(); i++) {
			final ToggleButton toggle = (ToggleButton) LayoutInflater.from(getContext()).inflate(
					R.layout.toggle_button, this, false);
			addView(toggle);
			mToggles.add(toggle);
			toggle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle has already flipped by now. A click on the open button leaves it
					// unchecked, and the popup just closes; a click on another button closes the
					// old one, then opens this one.
					onPressBack();
					if (toggle.isChecked()) {
						mSelected = toggle;
						mPopup.setContentView(mViews.get(mToggles.indexOf(toggle)));
						mPopup.showAsDropDown(DropMultipleMenu.this);
					}
				}
			});
		}
	}

	public void setTitle(String text, int index) {
		ToggleButton toggle = mToggles.get(index);
		toggle.setText(text);
		// ToggleButton shows textOn or textOff after a check change, so all three are set to keep
		// the title.
		toggle.setTextOn(text);
		toggle.setTextOff(text);
	}

	public String getTitle(int index) {
		return mToggles.get(index).getText().toString();
	}

	/** 收起弹出的视图 */
	public void onPressBack() {
		if (mSelected != null) {
			mSelected.setChecked(false);
			mSelected = null;
		}
		mPopup.dismiss();
	}
}
