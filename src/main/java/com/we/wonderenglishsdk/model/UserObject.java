/*
 * Builds a user from server JSON and stores it through LitePal, keyed on user_id. The JSON
 * constructor fills every field it reads with a default when the key is missing, and saveUser
 * either inserts a new row or updates the rows that already hold that user_id. LitePal's update
 * skips fields that hold Java defaults, so saveUser marks each zero, false or null field with
 * setToDefault so that the stored row really takes that value. After an update the row is read
 * back, so callers get the stored record rather than the object they passed in.
 */
package com.we.wonderenglishsdk.model;

import java.io.Serializable;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * A user of the SDK: the signed-in account (kept in the ACCOUNT file and in LitePal), a class member
 * or a ranked student. user_id is its key.
 */
public class UserObject extends DataSupport implements Serializable {

    public int id;
    public int user_id;
    public String username = "";
    public String name = "";
    public String user_type = "";
    public String access_token;
    public String sr_provider = "";
    public String headUrl;
    public String my_valuation_url = "";
    /** Times in seconds: per click, per speech, before moving on, and for a mastery test. */
    public int click_time;
    public int sr_time;
    public int mt_time;
    public int wait_time;
    public int rank;
    public double studyTime;
    public int totalDay;
    public int totalScore;
    public double totalTodyTime;
    /**
     * Never read from JSON, so it is false unless set in code; saveUser then writes false to the
     * stored row.
     */
    public boolean is_selected;
    public boolean is_admin;
    public String group_nick = "";

    public UserObject() {
    }

    /**
     * Any missing key keeps the field's default; headUrl and access_token stay null when absent.
     */
    public UserObject(JSONObject object) {
        user_id = object.optInt("user_id");
        username = object.optString("username", "");
        name = object.optString("name", "");
        user_type = object.optString("user_type", "");
        // optString would give "" for a missing key, so has() is what lets an absent token stay
        // null.
        access_token = object.has("access_token") ? object.optString("access_token") : null;
        sr_provider = object.optString("sr_provider", "");
        headUrl = object.has("headUrl") ? object.optString("headUrl") : null;
        my_valuation_url = object.optString("my_valuation_url", "");
        // A missing key gives 0 here, and saveUser then writes 0 over any stored value.
        click_time = object.optInt("click_time");
        sr_time = object.optInt("sr_time");
        mt_time = object.optInt("mt_time");
        wait_time = object.optInt("wait_time");
        rank = object.optInt("rank");
        studyTime = object.optDouble("studyTime", 0);
        totalDay = object.optInt("totalDay");
        totalScore = object.optInt("totalScore");
        totalTodyTime = object.optDouble("totalTodyTime", 0);
    }

    /**
     * Stores the user, replacing the row with the same user_id, and returns the stored instance.
     */
    public static UserObject saveUser(UserObject user) {
        // Decides between update and insert; nothing else in the class checks for an existing row.
        if (DataSupport.isExist(UserObject.class, "user_id = ?", "" + user.user_id)) {
            // Without these calls an update would leave the old stored value in place whenever the
            // new one is 0, false or null.
            if (user.access_token == null) user.setToDefault("access_token");
            if (user.headUrl == null) user.setToDefault("headUrl");
            if (user.click_time == 0) user.setToDefault("click_time");
            if (user.sr_time == 0) user.setToDefault("sr_time");
            if (user.mt_time == 0) user.setToDefault("mt_time");
            if (user.wait_time == 0) user.setToDefault("wait_time");
            if (user.rank == 0) user.setToDefault("rank");
            if (user.studyTime == 0) user.setToDefault("studyTime");
            if (user.totalDay == 0) user.setToDefault("totalDay");
            if (user.totalScore == 0) user.setToDefault("totalScore");
            if (user.totalTodyTime == 0) user.setToDefault("totalTodyTime");
            if (!user.is_selected) user.setToDefault("is_selected");
            if (!user.is_admin) user.setToDefault("is_admin");
            // Writes to every row with this user_id, not only one.
            user.updateAll("user_id = ?", "" + user.user_id);
            // Returns the stored row, not the passed object, so the caller gets the row's own
            // LitePal identity.
            return DataSupport.where("user_id = ?", "" + user.user_id).findFirst(UserObject.class);
        }
        // Only reached for a new user_id; saveThrows raises an exception if the insert fails
        // instead of returning false.
        user.saveThrows();
        return user;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getSr_provider() {
        return sr_provider;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getMy_valuation_url() {
        return my_valuation_url;
    }
}
