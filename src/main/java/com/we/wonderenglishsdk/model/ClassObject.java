/*
 * Builds a class record from a server JSON object. The constructor copies each scalar key through
 * its setter and fills a list of top users from a nested array. Missing keys don't fail: numbers
 * become 0 and strings become empty. The class is marked Serializable, so serializing it also
 * serializes the UserObject entries held in the list.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.common.Global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassObject implements Serializable {
	public int id;
	public String name;
	public String username;
	public String created_time;
	public int follower_count;
	public int school_user_count;
	public int home_user_count;
	public String start_date;
	public String end_date;
	public int livenessClass;
	public int livenessHome;
	public String block;
	public int grade_id;
	public String enteryear;
	public String schoolName;
	public String class_charts_url;
	public int per_day_study_user_count;
	public String nickname;
	/**
	 * Initialised at declaration, so the list is empty rather than null when the JSON has no
	 * "per_day_study_top_user" key. The setter can still replace it with null.
	 */
	public List<UserObject> per_day_study_top_user = new ArrayList<>();

	/**
	 * optInt falls back to 0 and optString to "" when a key is absent. A class JSON with only
	 * {"id": 3} therefore yields id 3, every count 0 and every text field empty.
	 */
	public ClassObject(JSONObject jsonObject) {
		setId(jsonObject.optInt("id"));
		setName(jsonObject.optString("name", ""));
		setUsername(jsonObject.optString("username", ""));
		setCreated_time(jsonObject.optString("created_time", ""));
		setFollower_count(jsonObject.optInt("follower_count"));
		setSchool_user_count(jsonObject.optInt("school_user_count"));
		setHome_user_count(jsonObject.optInt("home_user_count"));
		setStart_date(jsonObject.optString("start_date", ""));
		setEnd_date(jsonObject.optString("end_date", ""));
		setLivenessClass(jsonObject.optInt("livenessClass"));
		setLivenessHome(jsonObject.optInt("livenessHome"));
		setBlock(jsonObject.optString("block", ""));
		setGrade_id(jsonObject.optInt("grade_id"));
		setEnteryear(jsonObject.optString("enteryear", ""));
		setSchoolName(jsonObject.optString("schoolName", ""));
		setClass_charts_url(jsonObject.optString("class_charts_url", ""));
		setPer_day_study_user_count(jsonObject.optInt("per_day_study_user_count"));
		setNickname(jsonObject.optString("nickname", ""));

		// The has check skips the array parsing entirely when the key is missing, leaving the list
		// empty instead of raising and logging an exception.
		if (jsonObject.has("per_day_study_top_user")) {
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("per_day_study_top_user");
				if (jsonArray != null) {
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject dObj = jsonArray.getJSONObject(i);
						UserObject obj = new UserObject(dObj);
						per_day_study_top_user.add(obj);
					}
				}
			} catch (Exception e) {
				Global.logException(e);
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public int getFollower_count() {
		return follower_count;
	}

	public void setFollower_count(int follower_count) {
		this.follower_count = follower_count;
	}

	public int getSchool_user_count() {
		return school_user_count;
	}

	public void setSchool_user_count(int school_user_count) {
		this.school_user_count = school_user_count;
	}

	public int getHome_user_count() {
		return home_user_count;
	}

	public void setHome_user_count(int home_user_count) {
		this.home_user_count = home_user_count;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public int getLivenessClass() {
		return livenessClass;
	}

	public void setLivenessClass(int livenessClass) {
		this.livenessClass = livenessClass;
	}

	public int getLivenessHome() {
		return livenessHome;
	}

	public void setLivenessHome(int livenessHome) {
		this.livenessHome = livenessHome;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public int getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(int grade_id) {
		this.grade_id = grade_id;
	}

	public String getEnteryear() {
		return enteryear;
	}

	public void setEnteryear(String enteryear) {
		this.enteryear = enteryear;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClass_charts_url() {
		return class_charts_url;
	}

	public void setClass_charts_url(String class_charts_url) {
		this.class_charts_url = class_charts_url;
	}

	public int getPer_day_study_user_count() {
		return per_day_study_user_count;
	}

	public void setPer_day_study_user_count(int per_day_study_user_count) {
		this.per_day_study_user_count = per_day_study_user_count;
	}

	/**
	 * Returns the live list, not a copy, so callers that add or remove entries change this object.
	 */
	public List<UserObject> getPer_day_study_top_user() {
		return per_day_study_top_user;
	}

	/**
	 * Replaces the list reference outright; the list filled by the constructor is no longer held
	 * by this object.
	 */
	public void setPer_day_study_top_user(List<UserObject> per_day_study_top_user) {
		this.per_day_study_top_user = per_day_study_top_user;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
