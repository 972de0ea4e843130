/*
 * Holds one team record with every value kept as a string, filled through the setters or from a
 * server JSON object by setOrganizationModel. The server keys differ from the field names:
 * organizationId comes from "TeamId", organizationName from "TeamName", organizationAddress from
 * "Address" and serviceDuration from "ServiceTimeLength".
 */
package com.quaviza.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织Model
 * 
 */
public class OrganizationModel {

	private String organizationId;
	private String organizationName;
	private String memberCount;
	private String activityCount;
	private String imgUrl;
	private String serviceDuration;
	private String organizationAddress;

	/**
	 * Reads seven keys in order, with "Address" read before "ServiceTimeLength". A missing key
	 * makes getString throw JSONException, which is only printed, so earlier fields are updated
	 * and later ones keep their previous values (null on a fresh object).
	 */
	public void setOrganizationModel(JSONObject jsonObject) {
		// Null input returns at once without changing any field.
		if (jsonObject == null || jsonObject.toString().isEmpty()) return;
		try {
			this.organizationId = jsonObject.getString("TeamId");
			this.organizationName = jsonObject.getString("TeamName");
			this.memberCount = jsonObject.getString("MemberCount");
			this.activityCount = jsonObject.getString("ActivityCount");
			this.imgUrl = jsonObject.getString("ImgUrl");
			this.organizationAddress = jsonObject.getString("Address");
			this.serviceDuration = jsonObject.getString("ServiceTimeLength");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public String getActivityCount() {
		return activityCount;
	}

	public void setActivityCount(String activityCount) {
		this.activityCount = activityCount;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getServiceDuration() {
		return serviceDuration;
	}

	public void setServiceDuration(String serviceDuration) {
		this.serviceDuration = serviceDuration;
	}

	public String getOrganizationAddress() {
		return organizationAddress;
	}

	public void setOrganizationAddress(String organizationAddress) {
		this.organizationAddress = organizationAddress;
	}

}
