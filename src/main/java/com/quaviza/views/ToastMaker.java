/*
 * Shows short toasts, from a string resource or from text, using the application context from
 * LocalApplication, so no activity is needed.
 */
package com.quaviza.views;

import android.widget.Toast;

import com.quaviza.nbvolunteer.LocalApplication;

/**
 * @Description 短时提示
 * @ClassName ToastMaker
 */
public class ToastMaker {

	public static void showShortToast(int resId) {
		Toast.makeText(LocalApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(String msg) {
		Toast.makeText(LocalApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
}
