/*
 * Base for fragments, with one helper that inflates their layout for onCreateView and another that
 * starts an activity through the host, with optional extras and request code.
 */
package com.quaviza.nbvolunteer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基础Fragment
 * 
 */
public class BaseFragment extends Fragment {

	/**
	 * Inflates layoutRes without attaching it; the fragment manager adds it to container.
	 */
	public View initView(LayoutInflater inflater, ViewGroup container, int layoutRes) {
		// Passing container still lets the root's layout parameters be built for it.
		return inflater.inflate(layoutRes, container, false);
	}

	/**
	 * startActivityForResult跳转
	 * 
	 * @param pClass
	 * @param pBundle
	 * @param requestCode
	 */
	public void openActivity(Class<?> pClass, Bundle pBundle, int requestCode) {
		// getActivity() is the host, so the fragment must be attached when this runs.
		Intent intent = new Intent(getActivity(), pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		// A requestCode of 0 means a plain start, as in BaseActivity. The host activity starts it, so
		// a result goes to the activity, not the fragment.
		if (requestCode == 0) {
			getActivity().startActivity(intent);
		} else {
			getActivity().startActivityForResult(intent, requestCode);
		}
	}
}
