/*
 * Keeps the signed-in user's profile and token in memory and mirrors them in SharedUtils storage:
 * the profile as one JSON string under "user_info_key" and the token under "token_key". initUser
 * and initUserToken load the stored values, and setUser replaces the profile from server JSON.
 * Each profile setter patches one key of the stored JSON so that the next initUser sees the
 * change. clearUser blanks the profile and removes its stored copy.
 */
package com.quaviza.model;

import android.content.Context;

import com.quaviza.cache.SharedUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 * 
 */
public class User {

	private static User instance = null;
	private String token;// token
	/**
	 * Every SharedUtils call goes through this context; LocalApplication passes the application
	 * itself.
	 */
	private Context context;// 上下文

	private String userId;
	private String userName;
	private String name;
	private String areaId;
	private String areaName;
	private String mobile;
	private String email;
	private String score;
	private String headImg;
	private String userType;
	private String userCode;
	private String workServiceTime;
	private String schoolServiceTime;
	private String retireServiceTime;
	private String idNum;
	private String isAuth;

	public User(Context context) {
		this.context = context;
	}

	/**
	 * 获取缓存中的User
	 */
	public void initUser() {
		// Fields are read with the same keys that setUser writes, so a profile saved by setUser
		// round-trips here.
		JSONObject jsonObject = SharedUtils.getJsonObject(context, "user_info_key");
		if (jsonObject != null && !jsonObject.toString().isEmpty()) {
			// A missing key throws JSONException, which is only printed: fields read before it are
			// filled and the rest keep their values, which are null if nothing was loaded yet.
			try {
				userId = jsonObject.getString("UserId");
				userName = jsonObject.getString("UserName");
				name = jsonObject.getString("Name");
				areaId = jsonObject.getString("AreaId");
				areaName = jsonObject.getString("AreaName");
				mobile = jsonObject.getString("Mobile");
				email = jsonObject.getString("Email");
				score = jsonObject.getString("Score");
				headImg = jsonObject.getString("HeadImg");
				userType = jsonObject.getString("UserType");
				userCode = jsonObject.getString("UserCode");
				idNum = jsonObject.getString("IdentityNumber");
				workServiceTime = jsonObject.getString("WorkServiceTime");
				retireServiceTime = jsonObject.getString("RetireServiceTime");
				schoolServiceTime = jsonObject.getString("SchoolServiceTime");
				isAuth = jsonObject.getString("IsAuth");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// With no stored profile, clearUser also sets the in-memory token to "", even when
			// initUserToken loaded one just before.
			clearUser();
		}
	}

	/**
	 * 设置user
	 */
	public void setUser(JSONObject jsonObject) {
		if (jsonObject != null && !jsonObject.toString().isEmpty()) {
			try {
				// The raw JSON is stored before any field is read, so the cache keeps the whole
				// object even if parsing below stops at a missing key.
				SharedUtils.saveData(context, "user_info_key", jsonObject.toString());
				this.userId = jsonObject.getString("UserId");
				this.userName = jsonObject.getString("UserName");
				this.name = jsonObject.getString("Name");
				this.areaId = jsonObject.getString("AreaId");
				this.areaName = jsonObject.getString("AreaName");
				this.mobile = jsonObject.getString("Mobile");
				this.email = jsonObject.getString("Email");
				this.score = jsonObject.getString("Score");
				this.headImg = jsonObject.getString("HeadImg");
				this.userType = jsonObject.getString("UserType");
				this.userCode = jsonObject.getString("UserCode");
				this.idNum = jsonObject.getString("IdentityNumber");
				this.workServiceTime = jsonObject.getString("WorkServiceTime");
				this.schoolServiceTime = jsonObject.getString("SchoolServiceTime");
				this.retireServiceTime = jsonObject.getString("RetireServiceTime");
				this.isAuth = jsonObject.getString("IsAuth");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Null input blanks the profile and removes the stored copy through clearUser.
			clearUser();
		}
	}

	/**
	 * 清理User
	 */
	public void clearUser() {
		// Only the profile key is removed. "token_key" stays in storage while the in-memory token
		// becomes "", so a later initUserToken restores the token; cleanUserToken removes both.
		SharedUtils.removeData(context, "user_info_key");
		this.token = "";
		// Fields are set to "" rather than null, so after clearing the getters return empty
		// strings.
		this.userId = "";
		this.userName = "";
		this.name = "";
		this.areaId = "";
		this.areaName = "";
		this.mobile = "";
		this.email = "";
		this.score = "";
		this.headImg = "";
		this.userType = "";
		this.userCode = "";
		this.idNum = "";
		this.workServiceTime = "";
		this.schoolServiceTime = "";
		this.retireServiceTime = "";
		this.isAuth = "";
	}

	/**
	 * 更新Cache中的User信息
	 * 
	 * @param key
	 * @param value
	 */
	private void updateUserInfo(String key, String value) {
		// 缓存所有用户信息
		JSONObject jsonObject = SharedUtils.getJsonObject(context, "user_info_key");
		// Reads the stored JSON, overwrites one key and saves the whole object back, so the other
		// stored keys survive each setter call.
		try {
			jsonObject.put(key, value);
			SharedUtils.saveData(context, "user_info_key", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将用户Token从SharedPreference提取到内存
	 */
	public void initUserToken() {
		// Defaults to "" when nothing is stored, so after this call getToken returns "" rather
		// than null.
		this.token = (String) SharedUtils.getData(context, "token_key", "");
	}

	/**
	 * 清除用户Token
	 */
	public void cleanUserToken() {
		this.token = "";
		SharedUtils.removeData(context, "token_key");
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		// The token is written to storage immediately, unlike clearUser, which only blanks the
		// in-memory copy.
		SharedUtils.saveData(context, "token_key", token);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		// Each setter writes the field and then the stored JSON under the server's key name, so
		// memory and cache stay in step; for example, setIdNum stores under "IdentityNumber".
		updateUserInfo("UserId", userId);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		updateUserInfo("UserName", userName);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		updateUserInfo("Name", name);
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
		updateUserInfo("AreaId", areaId);
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
		updateUserInfo("AreaName", areaName);
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
		updateUserInfo("Mobile", mobile);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		updateUserInfo("Email", email);
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
		updateUserInfo("Score", score);
	}

	public String getWorkServiceTime() {
		return workServiceTime;
	}

	public void setWorkServiceTime(String workServiceTime) {
		this.workServiceTime = workServiceTime;
		updateUserInfo("WorkServiceTime", workServiceTime);
	}

	public String getSchoolServiceTime() {
		return schoolServiceTime;
	}

	public void setSchoolServiceTime(String schoolServiceTime) {
		this.schoolServiceTime = schoolServiceTime;
		updateUserInfo("SchoolServiceTime", schoolServiceTime);
	}

	public String getRetireServiceTime() {
		return retireServiceTime;
	}

	public void setRetireServiceTime(String retireServiceTime) {
		this.retireServiceTime = retireServiceTime;
		updateUserInfo("RetireServiceTime", retireServiceTime);
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
		updateUserInfo("HeadImg", headImg);
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
		updateUserInfo("UserType", userType);
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
		updateUserInfo("UserCode", userCode);
	}

	public String getIdNum() {
		return idNum;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
		updateUserInfo("IdentityNumber", idNum);
	}

	public void setAuth(String isAuth) {
		this.isAuth = isAuth;
		updateUserInfo("IsAuth", isAuth);
	}

	public String getAuth() {
		return isAuth;
	}

}
