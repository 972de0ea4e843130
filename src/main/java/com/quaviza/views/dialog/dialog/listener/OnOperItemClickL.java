package com.quaviza.views.dialog.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * @Description 列表对话框条目点击
 * @ClassName OnOperItemClickL
 */
public interface OnOperItemClickL {
	void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
