/*
 * Sends form-encoded POST requests through one shared Volley queue and builds the signed parameter
 * map those requests carry. A caller first passes its JSON body to getRequestParams. That method
 * builds a fresh header, signs header plus body with getSign, and flattens both into "Header[key]"
 * and "Body[key]" entries. The caller then hands the map to getStringForPost. The queue is static
 * and created on first use, and each request is tagged with the instance that sent it so
 * cancelRequests can drop them together.
 */
package com.quaviza.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.util.AppConfig;
import com.quaviza.util.DeviceUuidFactory;
import com.quaviza.util.MD5;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    private static final String TAG = "NetworkUtils";

    private static HttpUtils instance = null;

    private Context mContext;
    /**
     * Static, so every HttpUtils instance shares this one queue, including instances made through
     * the public constructor.
     */
    private static RequestQueue mRequestQueue;

    /**
     * Once the instance exists, the Context passed on later calls is ignored and the first
     * caller's Context is kept.
     */
    public static HttpUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils(context);
                }
            }
        }
        return instance;
    }

    public HttpUtils(Context context) {
        this.mContext = context;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Cancels only requests tagged with this instance. Requests queued by another instance on the
     * shared queue stay live, and nothing happens if no request has been queued yet.
     */
    public void cancelRequests() {
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(this);
    }

    /**
     * 发送一个 POST 请求，参数以表单形式提交.
     *
     * @param url           请求地址
     * @param params        请求参数
     * @param success       请求成功，返回 String
     * @param error         请求失败，状态码
     */
    public void getStringForPost(String url, final Map<String, String> params,
                                 Response.Listener<String> success, Response.ErrorListener error) {
        try {
            // Volley calls getParams when it encodes the body, so the map is read at send time
            // rather than when the request is built.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, success, error) {
                @Override
                protected Map<String, String> getParams() {
                    // 只记录参数名，避免将 Token、密码等写入日志
                    Log.d(TAG, params.keySet().toString());
                    return params;
                }
            };
            // The timeout is 60000 ms with one retry and multiplier 1.0. On retry Volley adds
            // timeout times multiplier, so the retry waits up to 120000 ms, about 180 s in the
            // worst case.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            stringRequest.setTag(this);
            addToRequestQueue(stringRequest);
        } catch (Exception e) {
            // In this case the error is only printed, and neither listener is called.
            e.printStackTrace();
        }
    }

    /**
     * 判断 String 是否为空
     *
     * @param content the string content
     * @return the result
     */
    private boolean isEmpty(String content) {
        return TextUtils.isEmpty(content) || content.equals("null");
    }

    /**
     * 把 Header 与 Body 的　Key-Value 转成以 String 为　Key-Value　的 Map
     *
     * @param body 请求参数
     */
    public Map<String, String> getRequestParams(JSONObject body) throws JSONException {
        String key;
        String value;
        // Sign is computed before it is put into header, so the signature never covers its own
        // value.
        JSONObject header = initHeaderParams();
        header.put("Sign", getSign(header, body));
        Map<String, String> params = new HashMap<String, String>();

        // 循环将 Header 参数添加到 Map 中
        if (header != null) {
            Iterator iterator = header.keys();
            while (iterator.hasNext()) {
                try {
                    key = iterator.next().toString();
                    value = header.getString(key);
                    params.put("Header[" + key + "]", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // 循环将 Body 参数添加到 Map 中
        if (body != null) {
            Iterator iterator = body.keys();
            while (iterator.hasNext()) {
                try {
                    key = iterator.next().toString();
                    value = body.getString(key);
                    // Values are read with getString, so numbers arrive as text; for example
                    // UserCode becomes the field "Body[UserCode]".
                    params.put("Body[" + key + "]", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

    /**
     * 按 Key 排序拼接 Header 与 Body 参数并计算 MD5 签名
     *
     * @param header 请求的头部参数
     * @param body   请求的body参数
     */
    private String getSign(JSONObject header, JSONObject body) throws JSONException {
        String key;
        String value;
        // TreeMap orders keys in natural String order, which the server must reproduce. A body key
        // equal to a header key replaces the header value in the signed text, yet both are still
        // sent.
        Map<String, String> paramsMap = new TreeMap<String, String>();
        StringBuilder paramsStringBuilder = new StringBuilder();
        if (header != null) {
            Iterator iterator = header.keys();
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                value = header.getString(key);
                paramsMap.put(key, value);
            }
        }

        if (body != null) {
            Iterator iterator = body.keys();
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                value = body.getString(key);
                paramsMap.put(key, value);
            }
        }

        // Each key is followed directly by its value with no separator, so A=1 and B=2 give "A1B2"
        // before the salt is appended.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            paramsStringBuilder.append(entry.getKey());
            paramsStringBuilder.append(entry.getValue());
        }
        return MD5.getMD5(paramsStringBuilder.toString() + "SIGN_SALT_PLACEHOLDER");
    }

    /**
     * 设置默认头部 UserId、Token、Timestamp、Version、AppVersion、DeviceId、DeviceType、DeviceName、PageCode
     *
     * @return the JSONObject header
     */
    private JSONObject initHeaderParams() throws JSONException {
        JSONObject header = new JSONObject();
        header.put("UserId", LocalApplication.getInstance().user.getUserId());
        header.put("Token", LocalApplication.getInstance().user.getToken());
        // Milliseconds since the epoch; because it changes on every call, two requests with the
        // same body get different signs.
        header.put("Timestamp", System.currentTimeMillis());
        header.put("Version", AppConfig.API_VERSION);
        header.put("AppVersion", AppConfig.APP_VERSION);
        header.put("DeviceId", new DeviceUuidFactory(mContext).getDeviceUuid().toString());
        header.put("DeviceType", AppConfig.DEVICE_TYPE);
        header.put("DeviceName", Build.MANUFACTURER);
        // Every request carries "Login" as PageCode, whatever endpoint it goes to.
        header.put("PageCode", "Login");
        return header;
    }
}
