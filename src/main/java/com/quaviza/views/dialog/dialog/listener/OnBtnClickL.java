package com.quaviza.views.dialog.dialog.listener;

/**
 * @Description 对话框按钮点击
 * @ClassName OnBtnClickL
 */
public interface OnBtnClickL {
	void onBtnClick();
}
