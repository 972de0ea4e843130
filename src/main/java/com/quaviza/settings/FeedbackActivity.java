/*
 * Collects free-text feedback and posts it to the feedback endpoint. The confirm item of the
 * options menu trims the text, asks for input when it is empty, and otherwise calls feedback. That
 * method shows a progress dialog, builds a JSON body with empty Name and Mobile fields and the
 * message as Content, and sends it through the shared HTTP helper. The response callback closes
 * the screen on success, opens login when the token has expired, and otherwise shows the server
 * message.
 */
package com.quaviza.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quaviza.http.HttpAPI;
import com.quaviza.login.LoginActivity;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.util.Logger;
import com.quaviza.views.ToastMaker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

    public static final String TAG = FeedbackActivity.class.getName();
    private EditText feedback;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setActionTitle(R.string.feedback);
        feedback = (EditText) findViewById(R.id.feedback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.confirm_setting, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_confirm:
                // Input made only of whitespace trims to empty and is rejected like empty input.
                String feedbackMsg=feedback.getText().toString().trim();
                if (feedbackMsg.isEmpty()) {
                    ToastMaker.showShortToast(R.string.input_feedback_msg);
                } else {
                    feedback(feedbackMsg);
                }
                break;
            default:
                // Other items, including home, are handled by the base class.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void feedback(String msg) {
        final Dialog dialog = GetDialog("正在提交反馈...");
        dialog.show();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Name", "");
            jsonObject.put("Mobile", "");
            jsonObject.put("Content", msg);


            // The helper turns the JSON body into the form parameters that are posted to the
            // endpoint.
            Map<String, String> params = LocalApplication.getInstance().httpUtils.getRequestParams(jsonObject);
            LocalApplication.getInstance().httpUtils.getStringForPost(HttpAPI.FEEDBACK, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.d(TAG,"feedback:"+response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without RetCode throws JSONException, which is only printed; the
                        // finally block still dismisses the dialog.
                        String RetCode = jsonObject.getString("RetCode");
                        if (HttpAPI.RESPONSE_OK.equals(RetCode)) {
                            ToastMaker.showShortToast("反馈成功");
                            finish();
                        } else if (HttpAPI.RESPONSE_TOKEN_TIME_OUT.equals(RetCode)) {
                            // This screen is not finished here, unlike the success branch.
                            openActivity(LoginActivity.class);
                        } else {
                            ToastMaker.showShortToast(jsonObject.getString("RetMsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        dialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    // Without a network response the dialog closes with no message; otherwise the
                    // raw body bytes are decoded with the platform charset and shown.
                    if (error.networkResponse != null) {
                        ToastMaker.showShortToast(new String(error.networkResponse.data));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
