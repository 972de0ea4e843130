/*
 * Holds one home-page advert parsed from server JSON: id, title, target URL, image URL and an
 * integer type, read back through getters. Fields stay null or 0 until setAdvCollectModel fills
 * them.
 */
package com.quaviza.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页广告Model
 * 
 */
public class AdvCollectModel {

	private String id;
	private String title;
	private String url;
	private String imgUrl;
	private int type;

	/**
	 * Fills fields from server JSON in key order, as ActivityModel does: a missing key is only
	 * printed and later fields keep their old values. Null input leaves the object unchanged.
	 */
	public void setAdvCollectModel(JSONObject jsonObject) {
		if (jsonObject == null || jsonObject.toString().isEmpty()) return;
		try {
			this.id = jsonObject.getString("Id");
			this.title = jsonObject.getString("Title");
			this.url = jsonObject.getString("Url");
			this.imgUrl = jsonObject.getString("ImgUrl");
			// org.json's getInt also accepts a numeric string such as "2" and fails on other text.
			this.type = jsonObject.getInt("Type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getType() {
		return type;
	}

}
