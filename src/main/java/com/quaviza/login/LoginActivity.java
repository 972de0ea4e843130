/*
 * Login screen that fills the account field from saved data, checks input on the login button, and
 * posts the account with an MD5-hashed password. The body goes through getRequestParams to gain
 * signed header fields before getStringForPost sends it. On a RESPONSE_OK RetCode it stores the
 * account, hash, token and user object, then closes the screen. The register and forget-password
 * buttons open WebViewActivity with a pageId from HttpAPI, and a touch outside a focused text
 * field hides the soft keyboard.
 */
package com.quaviza.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quaviza.cache.SharedUtils;
import com.quaviza.http.HttpAPI;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.nbvolunteer.WebViewActivity;
import com.quaviza.util.Logger;
import com.quaviza.util.MD5;
import com.quaviza.views.ClearEditText;
import com.quaviza.views.ToastMaker;
import com.quaviza.views.dialog.animation.BounceEnter.BounceTopEnter;
import com.quaviza.views.dialog.animation.SlideExit.SlideBottomExit;
import com.quaviza.views.dialog.dialog.entity.DialogMenuItem;
import com.quaviza.views.dialog.dialog.listener.OnOperItemClickL;
import com.quaviza.views.dialog.dialog.widget.NormalListDialog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private ClearEditText accountEditText;
    private ClearEditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);

        accountEditText = (ClearEditText) findViewById(R.id.edit_account);
        passwordEditText = (ClearEditText) findViewById(R.id.edit_password);
        accountEditText.setShakeAnimation();
        passwordEditText.setShakeAnimation();

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_forget_password).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);

        // "user_account_key" is written only after a successful login, so this shows the last
        // account that logged in; the "" default leaves the field blank.
        String account = SharedUtils.getData(this, "user_account_key", "").toString();
        if (!account.isEmpty()) {
            accountEditText.setText(account);
        }
    }

    private void showRegisterDialog() {
        final ArrayList<DialogMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new DialogMenuItem(getString(R.string.register_normal_volunteers), 0));
        menuItems.add(new DialogMenuItem(getString(R.string.register_profession_volunteers), 0));

        final NormalListDialog dialog = new NormalListDialog(this, menuItems);

        dialog.title(R.string.register)
                .titleBgColor(Color.parseColor("#00b3b3"))
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit())
                .show();

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                Bundle bundle = new Bundle();
                // Position 0 opens PAGE_REGISTER; any other position, here the second item, sends
                // PAGE_SPECIALTY (8).
                if (position == 0) {
                    bundle.putInt("pageId", HttpAPI.PAGE_REGISTER);
                } else {
                    bundle.putInt("pageId", HttpAPI.PAGE_SPECIALTY);
                }
                openActivity(WebViewActivity.class, bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: {
                // Both values are trimmed, so a password of only spaces counts as empty and outer
                // spaces are dropped before hashing.
                String account = accountEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                if (validateEdit(account, password)) {
                    hideSoftInput();
                    login(account, password);
                }
                break;
            }
            case R.id.btn_register:
                showRegisterDialog();
                break;
            case R.id.btn_forget_password: {
                Bundle bundle = new Bundle();
                bundle.putInt("pageId", HttpAPI.PAGE_FIND_PASSWORD);
                openActivity(WebViewActivity.class, bundle);
                break;
            }
        }
    }

    private void login(final String account, final String password) {
        // Every response and error path below dismisses this dialog.
        final Dialog dialog = GetDialog("正在登陆...");
        dialog.show();

        // The plain password is used only to compute this hash, and the hash is what gets sent and
        // later stored.
        final String encryptPassword = MD5.getMD5(password);
        try {
            JSONObject body = new JSONObject();
            body.put("Password", encryptPassword);
            body.put("UserCode", account);
            // Signing must come after the body is complete, because the sign covers every body
            // key.
            Map<String, String> params = LocalApplication.getInstance().httpUtils.getRequestParams(body);

            LocalApplication.getInstance().httpUtils.getStringForPost(HttpAPI.LOGIN, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        String retCode = result.getString("RetCode");
                        // 响应中含有 Token，只记录返回码
                        Logger.d(TAG, "retCode = " + retCode);
                        if (HttpAPI.RESPONSE_OK.equals(retCode)) {
                            // Account and hash are saved only on success, so a failed attempt
                            // keeps the previously saved values.
                            SharedUtils.saveData(getApplicationContext(), "user_account_key", account);
                            SharedUtils.saveData(getApplicationContext(), "user_password_key", encryptPassword);

                            // A missing "Token" or "Msg" throws JSONException. That skips updating
                            // the user, shows loading_error and leaves the screen open.
                            String token = result.getString("Token");
                            JSONObject userInfoObject = result.getJSONObject("Msg");
                            LocalApplication.getInstance().user.setToken(token);
                            LocalApplication.getInstance().user.setUser(userInfoObject);
                            ToastMaker.showShortToast(R.string.login_success);
                            finish();
                        } else {
                            ToastMaker.showShortToast(result.getString("RetMsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastMaker.showShortToast(R.string.loading_error);
                    } finally {
                        // finally runs after success, an error code or a parse failure alike, so
                        // the dialog never stays open after a response.
                        dialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e(TAG, "error = " + error);
                    // 超时或无网络时没有 networkResponse
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        ToastMaker.showShortToast(new String(error.networkResponse.data));
                    }
                    dialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**输入窗口以外隐藏输入法*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a gesture that starts inside the field keeps the
        // keyboard open.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * bounds. For a field at left 40 with width 200, x strictly between 40 and 240 keeps the
     * keyboard, and x exactly 40 or 240 counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {

                return false;
            } else {
                return true;
            }
        }
        // No focus, or focus on something other than an EditText, never hides the keyboard.
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null token means there is no window to act on, so the call is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**账号与密码的验证*/
    private boolean validateEdit(String account, String password) {
        // The account is checked first, so only one toast appears, for the first empty field.
        boolean result = false;
        if (account.length() == 0) {
            ToastMaker.showShortToast(R.string.input_mobile_number);
        } else if (password.length() == 0) {
            ToastMaker.showShortToast(R.string.input_pwd);
        } else {
            result = true;
        }
        return result;
    }
}
