/*
 * Holds one activity record as strings and ints, filled either through the setters or all at once
 * from a server JSON object by setActivityModel. The JSON keys are capitalized, and the field
 * allLegnthTime is read from "AllLengthTime". Beyond what org.json's typed getters enforce, no
 * value is checked.
 */
package com.quaviza.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动Model
 * 
 */
public class ActivityModel {

	private String activityId;
	private String startTime;
	private String name;
	private String recruitNumber;
	private String joinNumber;
	private int runStatus;
	private String imgUrl;
	private String countDown;
	private String lengthTime;
	private String score;
	private String allLegnthTime;
	private int type;

	/**
	 * Reads twelve keys in a fixed order. If a key is missing, or RunStatus or Type is not
	 * numeric, getString or getInt throws JSONException and the error is only printed. Fields
	 * assigned before the failing key keep their new values, and later ones keep their old values.
	 * For example, with "Score" absent, activityId through lengthTime are updated but score,
	 * allLegnthTime and type are not.
	 */
	public void setActivityModel(JSONObject jsonObject) {
		// A null argument returns at once and leaves every field untouched.
		if (jsonObject == null || jsonObject.toString().isEmpty()) return;
		try {
			this.activityId = jsonObject.getString("ActivityId");
			this.startTime = jsonObject.getString("StartTime");
			this.name = jsonObject.getString("Name");
			this.recruitNumber = jsonObject.getString("RecruitNumber");
			this.joinNumber = jsonObject.getString("JoinNumber");
			// RunStatus and Type are stored as ints, so if reading stops before them they keep
			// their previous value, which is 0 on a fresh object.
			this.runStatus = jsonObject.getInt("RunStatus");
			this.imgUrl = jsonObject.getString("ImgUrl");
			this.countDown = jsonObject.getString("CountDown");
			this.lengthTime = jsonObject.getString("LengthTime");
			this.score = jsonObject.getString("Score");
			this.allLegnthTime = jsonObject.getString("AllLengthTime");
			this.type = jsonObject.getInt("Type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecruitNumber() {
		return recruitNumber;
	}

	public void setRecruitNumber(String recruitNumber) {
		this.recruitNumber = recruitNumber;
	}

	public String getJoinNumber() {
		return joinNumber;
	}

	public void setJoinNumber(String joinNumber) {
		this.joinNumber = joinNumber;
	}

	public int getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(int runStatus) {
		this.runStatus = runStatus;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getCountDown() {
		return countDown;
	}

	public void setCountDown(String countDown) {
		this.countDown = countDown;
	}

	public String getLengthTime() {
		return lengthTime;
	}

	public void setLengthTime(String lengthTime) {
		this.lengthTime = lengthTime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAllLegnthTime() {
		return allLegnthTime;
	}

	public void setAllLegnthTime(String allLegnthTime) {
		this.allLegnthTime = allLegnthTime;
	}

}
