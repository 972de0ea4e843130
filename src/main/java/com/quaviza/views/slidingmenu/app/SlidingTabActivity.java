package com.quaviza.views.slidingmenu.app;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quaviza.views.slidingmenu.SlidingMenu;

/**
 * @Description 带侧滑菜单的 TabActivity。子类在 onCreate 中 setContentView 并 setBehindContentView，
 * onPostCreate 时窗口内容移入 SlidingMenu
 * @ClassName SlidingTabActivity
 */
public class SlidingTabActivity extends TabActivity {
	private SlidingMenu mSlidingMenu;
	private View mBehindView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 把窗口内容换成侧滑菜单，原内容作为上层视图
		ViewGroup content = (ViewGroup) getWindow().findViewById(android.R.id.content);
		View above = content.getChildAt(0);
		content.removeView(above);
		mSlidingMenu.setContent(above);
		content.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(int layoutRes) {
		setBehindContentView(getLayoutInflater().inflate(layoutRes, null));
	}

	public void setBehindContentView(View view) {
		mBehindView = view;
		mSlidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/** 菜单加入窗口前也能找到菜单里的视图 */
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && mBehindView != null) {
			view = mBehindView.findViewById(id);
		}
		return view;
	}

	/** Activity跳转 */
	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// 菜单打开时先收起菜单
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent(true);
		} else {
			super.onBackPressed();
		}
	}
}
