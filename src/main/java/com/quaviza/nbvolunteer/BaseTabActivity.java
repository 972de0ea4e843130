/*
 * Base for tab pages that extends Activity directly but reuses BaseActivity's loading dialog
 * factory. It caches one dialog per page and starts other activities, asking for a result only
 * when the request code is not zero.
 */
package com.quaviza.nbvolunteer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * MainActivity中Tab页的基础Activity
 * 
 */
public class BaseTabActivity extends Activity {

	/**
	 * Null until the first getDialog call, then reused.
	 */
	private Dialog dialog;

	/**
	 * 获取Dialog
	 * 
	 * @param msg
	 * @return
	 */
	public Dialog getDialog(String msg) {
		// Made once per activity, as in BaseActivity.GetDialog; later calls ignore msg.
		if (dialog == null) {
			dialog = BaseActivity.createLoadingDialog(this, msg);
		}
		return dialog;
	}

	/**
	 * Activity跳转
	 * 
	 * @param pClass
	 */
	public void openActivity(Class<?> pClass) {
		// No extras and request code 0, so this is a plain start.
		openActivity(pClass, null, 0);
	}

	/**
	 * startActivityForResult跳转
	 * 
	 * @param pClass
	 * @param pBundle
	 * @param requestCode
	 */
	public void openActivity(Class<?> pClass, Bundle pBundle, int requestCode) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		// A requestCode of 0 means a plain start, as in BaseActivity.
		if (requestCode == 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, requestCode);
		}
	}
}
