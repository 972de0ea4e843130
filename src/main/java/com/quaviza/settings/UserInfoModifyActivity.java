/*
 * Lets the user edit one profile field (real name, nickname or ID number), chosen by the
 * "modify_type" int extra the caller passes. onCreate reads that type, initView sets the title,
 * hint and input limits for it, and onClick checks the trimmed text before modifyUserInfo posts
 * it. On a successful reply, the same type value decides which field of the application-wide user
 * object gets the new text, and then the screen closes.
 */
package com.quaviza.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quaviza.http.HttpAPI;
import com.quaviza.login.LoginActivity;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.util.CheckFormat;
import com.quaviza.util.Logger;
import com.quaviza.views.ClearEditText;
import com.quaviza.views.ToastMaker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoModifyActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String TAG = UserInfoModifyActivity.class.getSimpleName();
	private ClearEditText inputView;
	/**
	 * Set once in onCreate and read again inside the response callback, so the request and the
	 * local update always act on the same field.
	 */
	private int type = 0;//0-real name,1-nickname,4-ID number
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_modify_layout);
		// Falls back to 0 when the caller supplies no extra.
		type = getIntent().getIntExtra("modify_type", 0);
		initView(type);
	}
	
	private void initView(int type){
		inputView = (ClearEditText) findViewById(R.id.input_info);
		inputView.setShakeAnimation();
		findViewById(R.id.btn_confirm).setOnClickListener(this);

		// A type with no case here keeps the layout's default title and hint.
		switch (type) {
		case HttpAPI.REAL_NAME:
			setActionTitle(R.string.modify_realname);
			inputView.setHint(R.string.input_realname);
			break;
		case HttpAPI.NICK_NAME:
			setActionTitle(R.string.modify_nickname);
			inputView.setHint(R.string.input_nickname);
			// Only nicknames are capped, at 10 characters as typed.
			inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
			break;
		case HttpAPI.ID_NUMBER:
			setActionTitle(R.string.modify_id_num);
			inputView.setHint(R.string.input_idnum);
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		default:
			break;
		}
	}
	
	private void modifyUserInfo(final String input){
		// Every reply path dismisses this dialog: the success listener in its finally block, and
		// the error listener directly.
		final Dialog dialog = GetDialog(getString(R.string.submitting));
		dialog.show();
		try {
			JSONObject jsonObject = new JSONObject();
			// The same input fills Name, IdentityNumber and UserName, so whichever field Type
			// selects carries it. The image and password fields are sent empty.
			jsonObject.put("Type", type);
			jsonObject.put("Name", input);
			jsonObject.put("Img", "");
			jsonObject.put("OldPassword", "");
			jsonObject.put("NewPassword", "");
			jsonObject.put("IdentityNumber", input);
			jsonObject.put("UserName", input);
			Map<String, String> param = LocalApplication.getInstance().httpUtils.getRequestParams(jsonObject);
			LocalApplication.getInstance().httpUtils.getStringForPost(HttpAPI.MODIFY_USER_INFO, param,
					new Response.Listener<String>() {
						
						@Override
						public void onResponse(String response) {
							Logger.d(TAG, "modifyUserInfo:"+response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								String code = jsonObject.getString("RetCode");
								if(HttpAPI.RESPONSE_OK.equals(code)){
									ToastMaker.showShortToast(R.string.modify_successed);
									// The cached user changes only after RetCode matches
									// RESPONSE_OK. Any type other than real name or ID number,
									// including nickname, updates the user name.
									switch (type) {
									case HttpAPI.REAL_NAME:
										LocalApplication.getInstance().user.setName(input);
										break;
									case HttpAPI.ID_NUMBER:
										LocalApplication.getInstance().user.setIdNum(input);
										break;
									default:
										LocalApplication.getInstance().user.setUserName(input);
										break;
									}
									finish();
								}else if(HttpAPI.RESPONSE_TOKEN_TIME_OUT.equals(code)){
									ToastMaker.showShortToast(R.string.token_over_time);
									openActivity(LoginActivity.class);
								}else{
									ToastMaker.showShortToast(jsonObject.getString("RetMsg"));
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}finally {
								dialog.dismiss();
							}
						}
					}, new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError error) {
					      dialog.dismiss();
						  if (error.networkResponse != null && error.networkResponse.data != null) {
							  // Only a body returned by the server is shown; a failure with no
							  // network response just closes the dialog.
							  ToastMaker.showShortToast(new String(error.networkResponse.data));
						  }
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			String input = inputView.getText().toString().trim();
			// Input that is empty after trimming stops here with a toast, and nothing is sent.
			if(input.isEmpty())ToastMaker.showShortToast(R.string.input_nickname);
			else {
				// ID numbers must pass CheckFormat.IDCardValidate before upload; the other types
				// are sent as typed.
				if(type == HttpAPI.ID_NUMBER){
					if(CheckFormat.IDCardValidate(input))modifyUserInfo(input);
					else ToastMaker.showShortToast(R.string.toast_input_correct_idnum);
				}else modifyUserInfo(input);
			}
			break;

		default:
			break;
		}
	}
	
}
