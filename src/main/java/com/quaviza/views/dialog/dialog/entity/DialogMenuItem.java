package com.quaviza.views.dialog.dialog.entity;

/**
 * @Description 列表对话框的一项，resId 为 0 时不显示图标
 * @ClassName DialogMenuItem
 */
public class DialogMenuItem {
	public String operName;
	public int resId;

	public DialogMenuItem(String operName, int resId) {
		this.operName = operName;
		this.resId = resId;
	}
}
