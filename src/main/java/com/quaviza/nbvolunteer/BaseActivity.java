/*
 * Base Activity that installs a custom action bar title view and reports page start and end to the
 * analytics agent on resume and pause. It also offers helpers for a cached loading dialog, a
 * stored-credential login check, hiding the soft keyboard and starting other activities.
 * Subclasses must call super.onCreate before any setActionTitle call, because titleView and
 * actionBar are assigned only there.
 */
package com.quaviza.nbvolunteer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviza.cache.SharedUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础Activity
 * 
 */
public class BaseActivity extends Activity {

	private TextView titleView;
	private ActionBar actionBar;

	public void setActionTitle(int res) {
		titleView.setText(res);
	}

	public void setActionTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Shows the action bar, puts resNavi in its built-in title and resTitle in the custom title
	 * view.
	 */
	public void setActionTitle(int resNavi, int resTitle) {
		actionBar.show();
		actionBar.setTitle(resNavi);
		titleView.setText(resTitle);
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.circle_progress_dialog, null);// 得到加载view
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// msg must not be null. An empty msg hides the tip text and keeps the layout's default
		// background; any other text is shown and gets circle_progress_dialog_bg as its
		// background.
		if (msg.isEmpty()) {
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(msg);// 设置加载信息
			layout.setBackgroundResource(R.drawable.circle_progress_dialog_bg);
		}

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;

	}
	
	/**
	 * Created lazily by GetDialog and reused for the life of the activity.
	 */
	private Dialog dialog;

	/**
	 * 获取Dialog
	 * 
	 * @param msg
	 * @return
	 */
	public Dialog GetDialog(String msg) {
		// Only the first call's msg is used: GetDialog("Loading") followed by GetDialog("Saving")
		// returns the same dialog, still showing "Loading".
		if (dialog == null) {
			dialog = createLoadingDialog(this, msg);
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 自定义actionbar
		actionBar = getActionBar();
		// getActionBar returns null when the theme has no action bar, so these calls need a theme
		// that provides one.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.icon_indicator);
		actionBar.setCustomView(R.layout.actionbar_title);
		titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
		actionBar.setTitle(R.string.back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	/**
	 * 判断当前是否已经有用户登录
	 * 
	 * @return
	 */
	public int isUserLogined() {
		// Returns 1 only when both the stored account and the stored password are non-empty,
		// otherwise 0. JavaScriptObject repeats the same check as a boolean.
		String userName = SharedUtils.getData(this, "user_account_key", "").toString();
		String password = SharedUtils.getData(this, "user_password_key", "").toString();

		if (userName.isEmpty() || password.isEmpty() || password.equals("")) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The keyboard is hidden before going back so that it does not stay open over the
			// previous screen.
			hideSoftInput();
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 隐藏输入法软键盘
	 */
	public void hideSoftInput() {
		InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		boolean isOpen = mInputMethodManager.isActive();
		if (isOpen) {
			// getCurrentFocus can be null, and the window token needed to hide the keyboard comes
			// from the focused view.
			if (getCurrentFocus() != null) {
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Activity跳转
	 * 
	 * @param pClass
	 */
	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null, 0);
	}

	/**
	 * Activity跳转
	 * 
	 * @param pClass
	 * @param pBundle
	 */
	public void openActivity(Class<?> pClass, Bundle pBundle) {
		openActivity(pClass, pBundle, 0);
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
		// A requestCode of 0 means a plain start, so 0 cannot be used to receive a result; the two
		// shorter overloads rely on this.
		if (requestCode == 0) {
			this.startActivity(intent);
		} else {
			this.startActivityForResult(intent, requestCode);
		}
	}
}
