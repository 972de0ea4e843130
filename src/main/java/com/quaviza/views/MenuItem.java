/*
 * Holds a menu title and an icon, loaded from a drawable resource when the item is made, both as
 * public fields.
 */
package com.quaviza.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * @Description MenuPopup 的菜单项
 * @ClassName MenuItem
 */
public class MenuItem {
	public CharSequence mTitle;
	public Drawable mDrawable;

	public MenuItem(Context context, String title, int drawableRes) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableRes);
	}
}
