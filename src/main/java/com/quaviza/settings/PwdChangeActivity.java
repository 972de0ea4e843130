/*
 * Lets the signed-in user change the password. onClick reads the three trimmed fields, and only
 * when validateEdit accepts them does pwdChange send the old and new passwords, each hashed with
 * MD5.getMD5, to the user-info endpoint. The request sets Type to the password kind and leaves the
 * other profile fields empty. On success the hashed new password is stored locally and the token
 * returned in RetMsg replaces the current user's token. An expired token opens login, and other
 * codes show the server message.
 */
package com.quaviza.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quaviza.cache.SharedUtils;
import com.quaviza.http.HttpAPI;
import com.quaviza.login.LoginActivity;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.util.Logger;
import com.quaviza.util.MD5;
import com.quaviza.views.ClearEditText;
import com.quaviza.views.ToastMaker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdChangeActivity extends BaseActivity implements View.OnClickListener {

  private final static String TAG = PwdChangeActivity.class.getSimpleName();
	private ClearEditText currentPwd;

	private ClearEditText newPwd;

	private ClearEditText newPwd2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psw_change);
		setActionTitle(R.string.pwd_change);
	initView();

	}
	
	private void initView(){
	currentPwd = (ClearEditText) findViewById(R.id.old_pwd);
	newPwd = (ClearEditText) findViewById(R.id.new_pwd);
	newPwd2 = (ClearEditText) findViewById(R.id.new_pwd2);
	currentPwd.setShakeAnimation();
    newPwd.setShakeAnimation();
    newPwd2.setShakeAnimation();
    // Only the confirm button uses this listener, so onClick's switch has one real case.
    findViewById(R.id.btn_confirm).setOnClickListener(this);
	}
	
	
	 /**
	  * newPwd1 is final because the response callback stores its hash after a success; Pwd is only
	  * hashed into the body.
	  */
	 private void pwdChange(String Pwd,final String newPwd1){
		final Dialog dialog = GetDialog("");
		dialog.show();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Type", HttpAPI.PASS_WORD);
			jsonObject.put("Name", "");
			jsonObject.put("Img", "");
			// Both passwords are sent as MD5.getMD5 results, and the copy stored after success
			// uses the same hash.
			jsonObject.put("OldPassword", MD5.getMD5(Pwd));
			jsonObject.put("NewPassword", MD5.getMD5(newPwd1));			
			jsonObject.put("IdentityNumber", "");
			jsonObject.put("UserName", "");
			Map<String, String> params=LocalApplication.getInstance().httpUtils.getRequestParams(jsonObject);
			LocalApplication
					.getInstance()
					.httpUtils
					.getStringForPost(HttpAPI.MODIFY_USER_INFO,
							params, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										JSONObject jsonObject = new JSONObject(
												response);
										// the response carries the new token, so its body is not logged
										Logger.d(TAG, "respon received");
										String RetCode = jsonObject
												.getString("RetCode");
										if (HttpAPI.RESPONSE_OK.equals(RetCode)) {
										    // On success RetMsg carries the new token rather than
										    // a message, so it is read as the token here.
										    String token=jsonObject
					                                .getString("RetMsg");
											// Saved with the three-argument saveData, not under a
											// per-user file name.
											SharedUtils.saveData(
													PwdChangeActivity.this,
													"user_password_key",
													MD5.getMD5(newPwd1));
											// The in-memory user also takes the new token, so both
											// the stored hash and the current token reflect the
											// change.
											LocalApplication.getInstance().user.setToken(token);
											ToastMaker
													.showShortToast(R.string.pwd_modify_success);
											finish();
										} else if (HttpAPI.RESPONSE_TOKEN_TIME_OUT.equals(RetCode)) {
											openActivity(LoginActivity.class);
										} else {
											ToastMaker
													.showShortToast(jsonObject
															.getString("RetMsg"));
										}
									} catch (JSONException e) {
										// A reply that is not JSON or has no RetCode is only
										// printed; the dialog is still dismissed in finally.
										e.printStackTrace();
									} finally {
										dialog.dismiss();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									dialog.dismiss();
									if (error.networkResponse != null) {
										ToastMaker
												.showShortToast(new String(error.networkResponse.data));
									}
								}
							});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	 
	 /**
	  * Returns true only when all three fields are non-empty, the new password has 6 to 32
	  * characters inclusive and the confirmation matches. The checks run in that order and each
	  * failure shows one toast; for example, a new "abc12" fails on length before the match is
	  * checked.
	  */
	 private boolean validateEdit(String pwd1,String pwd2,String pwd3){
		
		 boolean result = false;
		 if (pwd1.isEmpty() || pwd2.isEmpty() || pwd3.isEmpty()) {
                ToastMaker.showShortToast("请输入完整信息");
            } else if (pwd2.length() >= 6 && pwd2.length() <= 32) {
                if (pwd2.equals(pwd3)) {
                    result = true;
                } else {
                    ToastMaker.showShortToast("两次密码输入不一致");
                }
            } else {
                ToastMaker.showShortToast("密码长度必须在6到32位之间");
            }
	     return result;
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Fields are trimmed first, so surrounding spaces never become part of a password and
			// a field holding only spaces counts as empty.
			String pwd1=currentPwd.getText().toString().trim();
			String pwd2=newPwd.getText().toString().trim();
			String pwd3=newPwd2.getText().toString().trim();
			if(validateEdit(pwd1,pwd2,pwd3))
			pwdChange(pwd1, pwd2);
			break;

		default:
			break;
		}
		
	}
}
