/*
 * Represents a course unit as a tree node parsed from server JSON. It holds scalar fields with
 * defaults, lock flags and one UnlockLessonObject child per "lessons" entry. Each lesson gets the
 * lesson layout id, its array index and this unit's id. The unit's own layout falls back to the
 * unit list row layout when none has been set. isSelected holds selection state that never comes
 * from the JSON.
 */
package com.we.wonderenglishsdk.model;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.Global;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseUnitObject extends TreeAdapterItem implements Serializable {
    /**
     * Not set by the JSON constructor; the server's "id" goes to unitId instead.
     */
    public int id;
    public int unitId;
    public String name;
    public String title;
    public String description;
    public double accuracy;
    public double completion_rate;
    public int scores;
    public boolean unitLock;
    public boolean testLock;
    public String picture_url;
    public int mt_score;
    public boolean isSelected;


    /**
     * lessonLayoutId is used as the layout id of each lesson. The unit's own layout id is
     * set by the caller.
     */
    public CourseUnitObject(JSONObject jsonObject, int lessonLayoutId) {
        unitId = jsonObject.optInt("id");
        name = jsonObject.optString("name", "");
        title = jsonObject.optString("title", "");
        description = jsonObject.optString("description", "");
        // optDouble returns the 0 fallback when the key is missing or not numeric; optBoolean
        // below yields false for a missing flag.
        accuracy = jsonObject.optDouble("accuracy", 0);
        completion_rate = jsonObject.optDouble("completion_rate", 0);
        scores = jsonObject.optInt("scores", 0);
        unitLock = jsonObject.optBoolean("unitLock");
        testLock = jsonObject.optBoolean("testLock");
        picture_url = jsonObject.optString("picture_url", "");
        mt_score = jsonObject.optInt("mt_score", 0);
        childs = new ArrayList<>();
        // unitId is already parsed above, so each lesson is built with its parent's id. Moving
        // this block before the field reads would pass 0.
        if (jsonObject.has("lessons")) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("lessons");
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject courseInfo = jsonArray.getJSONObject(i);
                        UnlockLessonObject lessonObject = new UnlockLessonObject(courseInfo, unitId);
                        lessonObject.setLayoutId(lessonLayoutId);
                        // Position is the 0-based index in the JSON array, so the third lesson
                        // gets 2.
                        lessonObject.setPosition(i);
                        childs.add(lessonObject);
                    }

                }
            } catch (Exception e) {
                Global.logException(e);
            }

        }
    }

    public CourseUnitObject() {

    }

    @Override
    public int getLayoutId() {
        // An int field starts at 0, so 0 means unset. Calling setLayoutId(0) also yields
        // R.layout.item_score_unit_list.
        return layoutId == 0 ? R.layout.item_score_unit_list : layoutId;
    }

    @Override
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getCompletion_rate() {
        return completion_rate;
    }

    public void setCompletion_rate(double completion_rate) {
        this.completion_rate = completion_rate;
    }

    public int getScores() {
        return scores;
    }

    public void setScores(int scores) {
        this.scores = scores;
    }

    public boolean isUnitLock() {
        return unitLock;
    }

    public void setUnitLock(boolean unitLock) {
        this.unitLock = unitLock;
    }

    public boolean isTestLock() {
        return testLock;
    }

    public void setTestLock(boolean testLock) {
        this.testLock = testLock;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public int getMt_score() {
        return mt_score;
    }

    public void setMt_score(int mt_score) {
        this.mt_score = mt_score;
    }
}
